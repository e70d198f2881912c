/*
 * Binds a phone number to the signed-in account in three chained server calls. sendPhoneCode
 * validates the entered number, starts a 60-second countdown and asks the server to send a code;
 * VertifyResponse keeps the token from a successful reply. confirmVertifyCode posts the typed code
 * with that token, and only a zero result code in ConfirmCodeResponse goes on to bindPhone.
 * PhoneResponse then stores the number in the local user record and returns it to the caller. The
 * fields phoneNum and responseToken carry state between steps, so a code must be requested before
 * it can be confirmed.
 */
package org.brinovio.player.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.brinovio.anplayer.R;
import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;
import org.brinovio.player.component.EPClearEditText;
import org.brinovio.player.core.EPApplication;
import org.brinovio.player.dao.EPChangePhoneDao;
import org.brinovio.player.dao.PhoneNumberDao;
import org.brinovio.player.dao.PhoneVertifyDao;
import org.brinovio.player.dao.ResultTypeDao;
import org.brinovio.player.dao.UserInfoDao;
import org.brinovio.player.dao.VertifyCodeDao;
import org.brinovio.player.utility.EPCommonMethod;
import org.brinovio.player.utility.EPUtilsClass;
import org.brinovio.player.utility.SendCountDownTimer;
import org.brinovio.player.utility.ShowToast;

public class EPActivityBindPhone extends BrinovioActivity {
    @ViewInject(id=R.id.ep_btn_nav_share)
    private ImageButton imgbtn_share;
    @ViewInject(click = "onClick", id = R.id.ep_lr_nav_local_back)
    private RelativeLayout img_back;
    @ViewInject(id =R.id.ep_local_nav_title )
    private TextView tx_title;
    @ViewInject(click = "onClick", id = R.id.ep_btn_phone_vertify_send)
    private Button btn_send_phone_code;
    @ViewInject(id = R.id.ep_tx_phone_last_send_time)
    private TextView tx_send_time;

    @ViewInject( id = R.id.ep_edit_bind_phone)
    private EPClearEditText et_phone;
    @ViewInject( id = R.id.ep_phone_vertify_code)
    private EPClearEditText et_vertify_code;
    @ViewInject( click ="onClick",id = R.id.ep_btn_bind_phone_ok)
    private Button btn_ok;

    /**
     * Set only when VertifyResponse gets result code 0. It is sent as the Authorization header of
     * the confirm request, so it stays null until a send has succeeded.
     */
    private String responseToken;
    /**
     * Assigned from the input on every send press, before validation. bindPhone and PhoneResponse
     * read this field, so the bound number is the field's text at the last send press, not its
     * text at confirm time.
     */
    private String phoneNum;
    /**
     * At most one countdown runs at a time. A new send cancels and replaces the previous timer.
     */
    private SendCountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epbind_phone);
        // This screen reuses the shared navigation bar, so the share button is hidden and the
        // bar's title is set to this screen's name.
        imgbtn_share.setVisibility(View.GONE);
        tx_title.setText(R.string.ep_tx_bing_phone);
    }

    /**
     * Any other id falls through the switch and does nothing.
     */
    public void onClick(View view){
        switch (view.getId()){
            case R.id.ep_btn_phone_vertify_send:
                sendPhoneCode();
                break;
            case R.id.ep_btn_bind_phone_ok:
                confirmVertifyCode();
                break;
            case R.id.ep_lr_nav_local_back:
                finish();
                break;
        }
    }

    private void confirmVertifyCode(){
        // trim() makes input made only of spaces count as empty, so it gets the error toast and no
        // request is sent.
        String vertify_code = et_vertify_code.getText().toString().trim();
        if (vertify_code == null || vertify_code.equals("")){
            ShowToast.makeTextAnim(this, R.string.ep_confirm_code_error,  2000, R.style.anim_view,false);
            return;
        }

        VertifyCodeDao codeDao = new VertifyCodeDao();
        codeDao.setVerifycode(vertify_code);
        String json = EPUtilsClass.ObjectToJson(codeDao);

        Map<String,String> head = new HashMap<>();
        // Unlike the other two requests, this one is authorised with the token returned by the
        // apply step, not with EPUtilsClass.getEncodeToken().
        head.put("Authorization",responseToken);

        BrinovioGsonRequest<ResultTypeDao> request = new BrinovioGsonRequest<ResultTypeDao>(Request.Method.POST, "http://203.0.113.10:8800/user/confirmverifycode", json, ResultTypeDao.class, new ConfirmCodeResponse(), head);
        EPApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * A 401 shows the login error and forces a logout. Every other failure shows a generic network
     * message. The reply's code decides whether the flow goes on to binding.
     */
    class ConfirmCodeResponse implements BrinovioUIDataListener<ResultTypeDao>{
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (null != volleyError && null != volleyError.networkResponse
                    && volleyError.networkResponse.statusCode == 401) {
                ShowToast.makeTextAnim(EPActivityBindPhone.this, R.string.ep_tx_account_login_error, 3000, R.style.anim_view, false);
                EPUtilsClass.forceToLogout();
            }else {
                ShowToast.makeTextAnim(EPActivityBindPhone.this, R.string.ep_tx_network_error, 2000, R.style.anim_view, false);
            }
        }

        @Override
        public void onResponse(ResultTypeDao resultTypeDao) {
            int code = resultTypeDao.getCode();
            if (code == 0){
                // Binding is sent only after the server has accepted the code.
                bindPhone();
            }else {
                ShowToast.makeTextAnim(EPActivityBindPhone.this, R.string.ep_confirm_code_error, 2000, R.style.anim_view, false);
            }
        }
    }

    private void bindPhone(){
        EPChangePhoneDao changePhoneDao = new EPChangePhoneDao();
        // The same EPChangePhoneDao shape carries the command name "bind" and the number saved at
        // the last send.
        changePhoneDao.setCmd("bind");
        changePhoneDao.setNewPhoneNum(phoneNum);
        String json = EPUtilsClass.ObjectToJson(changePhoneDao);

        Map<String,String> head = new HashMap<>();
        // If getEncodeToken throws NoSuchAlgorithmException, the stack trace is printed and the
        // request is still sent, without an Authorization header.
        try {
            head.put("Authorization",EPUtilsClass.getEncodeToken());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        BrinovioGsonRequest<ResultTypeDao> request = new BrinovioGsonRequest<ResultTypeDao>(Request.Method.POST, "http://203.0.113.10:8800/user/bindPhoneNum", json, ResultTypeDao.class, new PhoneResponse(), head);
        EPApplication.getInstance().getRequestQueue().add(request);
    }

    class PhoneResponse implements BrinovioUIDataListener<ResultTypeDao>{
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (null != volleyError && null != volleyError.networkResponse
                    && volleyError.networkResponse.statusCode == 401) {
                ShowToast.makeTextAnim(EPActivityBindPhone.this, R.string.ep_tx_account_login_error, 3000, R.style.anim_view, false);
                EPUtilsClass.forceToLogout();
            }else {
                // This branch uses ep_tx_error_network, while ConfirmCodeResponse uses
                // ep_tx_network_error.
                ShowToast.makeTextAnim(EPActivityBindPhone.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, false);
            }
        }

        @Override
        public void onResponse(ResultTypeDao resultTypeDao) {
            int code = resultTypeDao.getCode();
            if (code == 0){
                ShowToast.makeTextAnim(EPActivityBindPhone.this,R.string.ep_tx_phone_bind_success,2000,R.style.anim_view,true);

                // Takes the first UserInfoDao row from the local database as the current user and
                // writes the new number into it, so the local profile matches the server.
                UserInfoDao userInfoDao = (UserInfoDao) EPUtilsClass.getDb().findAll(UserInfoDao.class).get(0);
                userInfoDao.setPhone(phoneNum);
                EPUtilsClass.getDb().update(userInfoDao);
                EPUtilsClass.getDb().save(userInfoDao);

                // The caller receives RESULT_OK with the bound number under the "new_phone" extra.
                // Back navigation finishes without setting a result.
                Intent intent = new Intent();
                intent.putExtra("new_phone",phoneNum);
                setResult(RESULT_OK, intent);
                finish();
            }else {
                // Any nonzero result from the bind call reuses the wrong-code message.
                ShowToast.makeTextAnim(EPActivityBindPhone.this, R.string.ep_confirm_code_error, 2000, R.style.anim_view, false);
            }

        }
    }

    private void sendPhoneCode(){
        phoneNum = et_phone.getText().toString().trim();
        // Blank input is rejected before any view or timer changes.
        if (phoneNum == null || phoneNum.equals("")){
            ShowToast.makeTextAnim(this, R.string.ep_tx_phone_format_error,  2000, R.style.anim_view,false);
            return;
        }
        // Only an upper length bound is checked. A 12-digit string is rejected, while an 11-digit
        // string passes if isNumeric accepts it.
        if (!EPCommonMethod.isNumeric(phoneNum)  ||phoneNum.length() > 11){
            ShowToast.makeTextAnim(this, R.string.ep_tx_phone_format_error,  2000, R.style.anim_view,false);
            return;
        }

        // The send button is hidden before the request goes out, so it cannot be pressed again
        // while the countdown runs.
        btn_send_phone_code.setVisibility(View.GONE);
        tx_send_time.setVisibility(View.VISIBLE);

        // Cancelling the old timer first stops two timers from driving the same TextView and
        // button.
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        // Runs 1000 * 60 = 60000 ms, ticking every 1000 ms, which gives 60 ticks of the countdown
        // text.
        timer = new SendCountDownTimer(1000 * 60,1000,tx_send_time,btn_send_phone_code,getResources().getString(R.string.ep_time_last));
        timer.start();

        PhoneNumberDao numberDao = new PhoneNumberDao();
        // The code request uses the command "register" and the same encoded token as bindPhone.
        numberDao.setCmd("register");
        numberDao.setPhone(phoneNum);

        String json = EPUtilsClass.ObjectToJson(numberDao);

        Map<String,String> head = new HashMap<>();
        try {
            head.put("Authorization",EPUtilsClass.getEncodeToken());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        BrinovioGsonRequest<PhoneVertifyDao> request = new BrinovioGsonRequest<PhoneVertifyDao>(Request.Method.POST, "http://203.0.113.10:8800/user/applyverifycode", json, PhoneVertifyDao.class, new VertifyResponse(), head);
        EPApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Every failure except a 401 cancels the countdown and brings back the send button, so the
     * user can request again at once. A 401 leaves the countdown running and logs out.
     */
    class VertifyResponse implements BrinovioUIDataListener<PhoneVertifyDao>{
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (null != volleyError && null != volleyError.networkResponse
                    && volleyError.networkResponse.statusCode == 401) {
                ShowToast.makeTextAnim(EPActivityBindPhone.this, R.string.ep_tx_account_login_error, 3000, R.style.anim_view, false);
                EPUtilsClass.forceToLogout();
            }else {
                timer.cancel();
                btn_send_phone_code.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
                ShowToast.makeTextAnim(EPActivityBindPhone.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, false);
            }

        }

        @Override
        public void onResponse(PhoneVertifyDao phoneVertifyDao) {
            int code = phoneVertifyDao.getCode();
            if (code == 0) {
                // The token is kept for confirmVertifyCode. The success toast uses
                // Toast.LENGTH_SHORT as its duration, where the other toasts here use millisecond
                // values.
                responseToken = phoneVertifyDao.getToken();
                ShowToast.makeTextAnim(EPActivityBindPhone.this, R.string.ep_confirm_send_code_success, Toast.LENGTH_SHORT, R.style.anim_view, true);
            }else if(code == 100004){
                ShowToast.makeTextAnim(EPActivityBindPhone.this, R.string.ep_tx_phone_exits,  2000, R.style.anim_view,false);
                timer.cancel();
                btn_send_phone_code.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
            }else if(code == 100035){
                ShowToast.makeTextAnim(EPActivityBindPhone.this, R.string.ep_tx_phone_exits,  2000, R.style.anim_view,false);
                timer.cancel();
                btn_send_phone_code.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
            }else{
                timer.cancel();
                btn_send_phone_code.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
                ShowToast.makeTextAnim(EPActivityBindPhone.this, R.string.ep_confirm_send_code_error, Toast.LENGTH_SHORT, R.style.anim_view, false);
            }
        }
    }
}
