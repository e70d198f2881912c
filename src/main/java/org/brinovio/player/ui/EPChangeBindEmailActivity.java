/*
 * Changes the account's bound email through a chain of server requests. Tapping send checks both
 * addresses and posts the current email for verification. On code 0 it posts the new email for a
 * code, and that reply supplies confirmToken and starts a 60-second countdown. Tapping OK posts
 * the entered code with confirmToken. On code 0 the bind request sends both addresses, and its
 * success updates the session, the stored token and the local user row, then returns the new email
 * to the caller. Every error handler hides the loading overlay and forces a logout on HTTP 401.
 */
package org.brinovio.player.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brinovio.anplayer.R;
import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;
import org.brinovio.player.component.EPClearEditText;
import org.brinovio.player.core.EPApplication;
import org.brinovio.player.dao.ChangeUserNameDao;
import org.brinovio.player.dao.ConfirmEmailCodeDao;
import org.brinovio.player.dao.EPCurrentVerifyDao;
import org.brinovio.player.dao.MailVertifyDao;
import org.brinovio.player.dao.ResultTypeDao;
import org.brinovio.player.dao.UserInfoDao;
import org.brinovio.player.dao.VertifyCodeDao;
import org.brinovio.player.utility.EPCommonMethod;
import org.brinovio.player.utility.EPUtilsClass;
import org.brinovio.player.utility.SendCountDownTimer;
import org.brinovio.player.utility.ShowToast;

public class EPChangeBindEmailActivity extends BrinovioActivity {
    @ViewInject(id = R.id.ep_btn_nav_share)
    private ImageButton imgbtn_share;
    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView tx_title;
    @ViewInject(id = R.id.ep_edit_first_mail)
    private EPClearEditText edit_first_mail;
    @ViewInject(id = R.id.ep_edit_new_mail)
    private EPClearEditText edit_new_mail;
    @ViewInject(id = R.id.ep_btn_new_mail_vertify_send,click = "onClick")
    private Button btn_send_vertify;
    @ViewInject(id = R.id.ep_new_mail_vertify_code)
    private EPClearEditText edit_vertify;
    @ViewInject(id = R.id.ep_btn_changge_bind_mail_ok,click = "onClick")
    private Button btn_ok;
    @ViewInject(id = R.id.ep_tx_change_main_last_send_time)
    private TextView tx_send_time;
    /**
     * Only one countdown exists at a time; each successful send replaces it.
     */
    private SendCountDownTimer timer;
    /**
     * Token from the send-code reply, used as Authorization on the confirm-code request. It stays
     * null until a send succeeds.
     */
    private String confirmToken;
    /**
     * Captured when send is tapped. The bind request and the saved user row use this value, so
     * edits to the new-mail field after sending do not reach them.
     */
    private String new_mail;
    @ViewInject(id = R.id.ep_lr_nav_local_back,click = "onClick")
    private RelativeLayout img_back;
    /**
     * Loading overlay shown by confirmVertify and hidden by every listener callback.
     */
    @ViewInject(id = R.id.epl_loading_mail)
    private RelativeLayout animateView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epchange_bind_email);
        imgbtn_share.setVisibility(View.GONE);
        tx_title.setText(R.string.change_bing_mail);
    }
    public void onClick(View v){
        switch (v.getId()){
            case  R.id.ep_btn_new_mail_vertify_send:
                // The current address must be non-empty and pass checkEmail, and then the new
                // address must pass checkEmail, before any request is made. Each failed check
                // shows a toast and sends nothing.
                if (edit_first_mail.getText().toString().trim().length()==0){
                    ShowToast.makeTextAnim(this,R.string.ep_old_mail_error,0,R.style.anim_view,false);
                }else if (!EPCommonMethod.checkEmail(edit_first_mail.getText().toString().trim())){
                    ShowToast.makeTextAnim(this,R.string.ep_old_mail_error,0,R.style.anim_view,false);
                }else {
                    if (edit_first_mail.getText().toString().trim().length()==0){
                        ShowToast.makeTextAnim(this,R.string.mail_error,0,R.style.anim_view,false);
                    }else {
                        if (!EPCommonMethod.checkEmail(edit_new_mail.getText().toString().trim())){
                            ShowToast.makeTextAnim(this,R.string.mail_error,0,R.style.anim_view,false);
                        }else {
                            sendVertify();
                        }
                    }
                }
                break;
            case R.id.ep_btn_changge_bind_mail_ok:
                confirmVertify();
                break;
            // Finishes without setting a result, so the caller receives RESULT_CANCELED.
            case R.id.ep_lr_nav_local_back:
                finish();
        }
    }

    private void confirmVertify(){
        // All three fields must be filled and both addresses valid before the overlay appears and
        // the code is posted.
        if (edit_first_mail.getText().toString().trim().isEmpty() || edit_new_mail.getText().toString().trim().isEmpty() || edit_vertify.getText().toString().trim().isEmpty()){
            ShowToast.makeTextAnim(this,R.string.ep_mail_code_empty,0,R.style.anim_view,false);
        }else if (!EPCommonMethod.checkEmail(edit_first_mail.getText().toString().trim())){
            ShowToast.makeTextAnim(this,R.string.ep_old_mail_error,0,R.style.anim_view,false);
        }else if (!EPCommonMethod.checkEmail(edit_new_mail.getText().toString().trim())){
            ShowToast.makeTextAnim(this,R.string.ep_new_mail_error,0,R.style.anim_view,false);
        }else {
            animateView.setVisibility(View.VISIBLE);
            String vertify = edit_vertify.getText().toString().trim();
            if (!vertify.isEmpty()){
                VertifyCodeDao vertifyCurrentEmailDao = new VertifyCodeDao();
                vertifyCurrentEmailDao.setVerifycode(vertify);
                String jsonStr = EPUtilsClass.ObjectToJson(vertifyCurrentEmailDao);
                Map<String, String> tokenvertify = new HashMap<>();
                // Authorization here is confirmToken from the send-code reply, not the encoded
                // session token the other requests use.
                tokenvertify.put("Authorization",confirmToken);

                BrinovioGsonRequest<ChangeUserNameDao> request = new BrinovioGsonRequest<>(Request.Method.POST, "http://203.0.113.10:8800/user/confirmEmailcode",
                        jsonStr,ChangeUserNameDao.class,new ConfirmEmailVertifyListener(),tokenvertify);
                EPApplication.getInstance().getRequestQueue().add(request);
            }
        }
    }



    /**
     * Reached only after the code was confirmed with code 0. It sends cmd "change", the current
     * address re-read from the field, and new_mail as captured at send time.
     */
    private void changBindEmail(){
        ConfirmEmailCodeDao confirmEmailCodeDao  = new ConfirmEmailCodeDao();
        confirmEmailCodeDao.setCmd("change");
        String current_mail = edit_first_mail.getText().toString().trim();
        confirmEmailCodeDao.setCurrentEmail(current_mail);
        confirmEmailCodeDao.setNewEmail(new_mail);
        String confirmEmailcodeJson = EPUtilsClass.ObjectToJson(confirmEmailCodeDao);
        Map<String, String> token  = new HashMap<>();
        // If no token can be built, the bind step stops here: it shows an error toast and hides
        // the overlay rather than posting.
        try {
            token.put("Authorization", EPUtilsClass.getEncodeToken());
        }  catch (NoSuchAlgorithmException e) {
            ShowToast.makeTextAnim(this,R.string.ep_chang_bind_email_error,0,R.style.anim_view,false);
            animateView.setVisibility(View.GONE);
            return;
        }
        BrinovioGsonRequest<ChangeUserNameDao> request = new BrinovioGsonRequest<>(Request.Method.POST, "http://203.0.113.10:8800/user/bindEmail",
                confirmEmailcodeJson,ChangeUserNameDao.class,new ChangeBindMailListener(),token);
        EPApplication.getInstance().getRequestQueue().add(request);

    }



    private void sendVertify(){
        // Disabled so repeated taps cannot queue duplicate request chains; the listener that ends
        // the chain makes it clickable again.
        btn_send_vertify.setClickable(false);


        String first_mail = edit_first_mail.getText().toString().trim();
        new_mail = edit_new_mail.getText().toString().trim();
        vertifyCurrentEmail(first_mail);

    }
    /**
     * First step of the send chain: posts the current address, and VertifyMaileListener decides
     * whether to go on.
     */
    private void vertifyCurrentEmail(String first_mail){
        EPCurrentVerifyDao vertifyCurrentEmail = new EPCurrentVerifyDao();
        vertifyCurrentEmail.setCurrentEmail(first_mail);
        String jsonStr = EPUtilsClass.ObjectToJson(vertifyCurrentEmail);
        Map<String, String> token = new HashMap<>();

        try {
            token.put("Authorization", EPUtilsClass.getEncodeToken());
        }  catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            btn_send_vertify.setClickable(true);
        }
        BrinovioGsonRequest<ResultTypeDao> request = new BrinovioGsonRequest<>(Request.Method.POST,
                "http://203.0.113.10:8800/user/verifyCurrentEmail",
                jsonStr,ResultTypeDao.class,
                new VertifyMaileListener(),token);

        EPApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * The server's success code is 0. For example, 0 gives true, while 100031 or any other value
     * gives false.
     */
    private boolean getIsSuccess(int code){
        if (code==0){
            return true;
        }else {

            return  false;
        }
    }
    /**
     * Handles the confirm-code reply. On success it leaves the overlay visible and chains into
     * changBindEmail, whose listener hides it.
     */
    private class ConfirmEmailVertifyListener implements BrinovioUIDataListener<ChangeUserNameDao>{
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            animateView.setVisibility(View.GONE);
            // A 401 shows the login error for 3000 ms and forces a logout. Any other failure,
            // including one with no networkResponse such as a timeout, shows the network error for
            // 2000 ms.
            if (volleyError!=null && volleyError.networkResponse!=null && volleyError.networkResponse.statusCode == 401){
                ShowToast.makeTextAnim(EPChangeBindEmailActivity.this,R.string.ep_tx_account_login_error,3000,R.style.anim_view,false);
                EPUtilsClass.forceToLogout();
            }else {
                ShowToast.makeTextAnim(EPChangeBindEmailActivity.this,R.string.ep_tx_error_network,2000,R.style.anim_view,false);
            }
        }

        @Override
        public void onResponse(ChangeUserNameDao resultTypeDao) {
            int code = resultTypeDao.getCode();
            boolean isSuccess = getIsSuccess(code);
            if (isSuccess){
                changBindEmail();

            }else {
                ShowToast.makeTextAnim(EPChangeBindEmailActivity.this,R.string.ep_mail_vertify_error,0,R.style.anim_view,false);
                animateView.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Final step: applies a successful bind to local state and closes the screen with the new
     * address.
     */
    private class ChangeBindMailListener implements BrinovioUIDataListener<ChangeUserNameDao>{
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            animateView.setVisibility(View.GONE);
            if (volleyError!=null && volleyError.networkResponse!=null && volleyError.networkResponse.statusCode == 401){
                ShowToast.makeTextAnim(EPChangeBindEmailActivity.this,R.string.ep_tx_account_login_error,3000,R.style.anim_view,false);
                //Logout user

                EPUtilsClass.forceToLogout();
            }else {
                ShowToast.makeTextAnim(EPChangeBindEmailActivity.this,R.string.ep_tx_error_network,2000,R.style.anim_view,false);
            }
        }

        @Override
        public void onResponse(ChangeUserNameDao resultTypeDao) {
            animateView.setVisibility(View.GONE);
            int code = resultTypeDao.getCode();
            if (code==0){
                // The session and stored token are updated first, so later requests use the new
                // email and the token returned by the bind call.
                EPUtilsClass.setInputSession(new_mail);
                EPUtilsClass.setToken(resultTypeDao.getToken());
                ShowToast.makeTextAnim(EPChangeBindEmailActivity.this,R.string.change_success,0,R.style.anim_view,true);
                // Expects at least one stored UserInfoDao, since get(0) throws on an empty list.
                // Only the first row's username, password, phone and picture URL are carried over.
                List<UserInfoDao> userInfo = EPUtilsClass.getDb().findAll(UserInfoDao.class);
                UserInfoDao userInfoDao  = userInfo.get(0);
                String username = userInfoDao.getUsername();
                String password = userInfoDao.getPassword();
                String phone = userInfoDao.getPhone();
                String picUrl = userInfoDao.getPicUrl();

                // deleteAll followed by save leaves exactly one row, whose email is new_mail.
                EPUtilsClass.getDb().deleteAll(UserInfoDao.class);
                UserInfoDao new_userInfo = new UserInfoDao();
                new_userInfo.setUsername(username);
                new_userInfo.setPassword(password);
                new_userInfo.setPhone(phone);
                new_userInfo.setPicUrl(picUrl);
                new_userInfo.setEmail(new_mail);
                EPUtilsClass.getDb().save(new_userInfo);
                Intent intent = new Intent();
                //设置要返回的数据
                intent.putExtra("email",new_mail);
                //设置返回码和返回携带的数据
                setResult(Activity.RESULT_OK,intent);
                finish();
            }else {
                // A non-zero code keeps the screen open, so the user can tap OK again.
                ShowToast.makeTextAnim(EPChangeBindEmailActivity.this,R.string.change_bing_mail_failed,0,R.style.anim_view,false);
            }
        }
    }

    /**
     * Handles the send-code reply, the second request of the send chain.
     */
    private class SendVertifyLinstener implements BrinovioUIDataListener<ConfirmEmailCodeDao>{

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            animateView.setVisibility(View.GONE);
            btn_send_vertify.setClickable(true);
            if (volleyError!=null && volleyError.networkResponse!=null && volleyError.networkResponse.statusCode == 401){
                ShowToast.makeTextAnim(EPChangeBindEmailActivity.this,R.string.ep_tx_account_login_error,3000,R.style.anim_view,false);
                EPUtilsClass.forceToLogout();
            }else {
                ShowToast.makeTextAnim(EPChangeBindEmailActivity.this,R.string.ep_tx_error_network,2000,R.style.anim_view,false);
            }
        }

        @Override
        public void onResponse(ConfirmEmailCodeDao confirmEmailCodeDao) {
            animateView.setVisibility(View.GONE);
            int code = confirmEmailCodeDao.getCode();
            if (code == 0){
                ShowToast.makeTextAnim(EPChangeBindEmailActivity.this,R.string.ep_confirm_send_code_success,0,R.style.anim_view,true);
                // Replaced on every successful send, so confirmVertify always sends the token from
                // the latest code.
                confirmToken = confirmEmailCodeDao.getToken();
                btn_send_vertify.setVisibility(View.GONE);
                tx_send_time.setVisibility(View.VISIBLE);
                // The old timer is cancelled before a new one is built, so two countdowns never
                // update tx_send_time at once.
                if (timer!=null){
                    timer.cancel();
                    timer = null;
                }
                // 1000*60 = 60000 ms in total, ticking every 1000 ms, which gives 60 ticks. The
                // timer is handed the label, the send button and the ep_time_last text.
                timer = new SendCountDownTimer(1000*60, 1000,tx_send_time,btn_send_vertify,getResources().getString(R.string.ep_time_last));
                timer.start();
            }else if (code==100027){
                ShowToast.makeTextAnim(EPChangeBindEmailActivity.this,R.string.ep_new_email_has_register,0,R.style.anim_view,false);
            }else if (code == 100031){
                ShowToast.makeTextAnim(EPChangeBindEmailActivity.this,R.string.ep_confirm_send_code_error,0,R.style.anim_view,false);
            }
            // Runs after every reply, success or not, which ends the send chain's disabled state.
            btn_send_vertify.setClickable(true);
        }
    }

    /**
     * Handles the current-address check. Only code 0 goes on to request a code for the new
     * address.
     */
    private class VertifyMaileListener implements BrinovioUIDataListener<ResultTypeDao>{
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            animateView.setVisibility(View.GONE);
            btn_send_vertify.setClickable(true);
            if (volleyError!=null && volleyError.networkResponse!=null && volleyError.networkResponse.statusCode == 401){
                ShowToast.makeTextAnim(EPChangeBindEmailActivity.this,R.string.ep_tx_account_login_error,3000,R.style.anim_view,false);
                EPUtilsClass.forceToLogout();
            }else {
                ShowToast.makeTextAnim(EPChangeBindEmailActivity.this,R.string.ep_tx_error_network,2000,R.style.anim_view,false);
            }
        }



        @Override
        public void onResponse(ResultTypeDao resultTypeDao) {
            animateView.setVisibility(View.GONE);
            int code = resultTypeDao.getCode();
            boolean isCreate = getIsSuccess(code);
            if (isCreate){
                MailVertifyDao mailVertifyDao =  new MailVertifyDao();
                // The code request carries cmd "change" and new_mail as captured in sendVertify.
                mailVertifyDao.setCmd("change");
                mailVertifyDao.setEmail(new_mail);
                String jsonStr = EPUtilsClass.ObjectToJson(mailVertifyDao);
                Map<String, String> token = new HashMap<>();
                try {
                    token.put("Authorization",EPUtilsClass.getEncodeToken());
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                BrinovioGsonRequest<ConfirmEmailCodeDao> request = new BrinovioGsonRequest<>(Request.Method.POST, "http://203.0.113.10:8800/user/sendCodeToEmail",
                        jsonStr,ConfirmEmailCodeDao.class,new SendVertifyLinstener(),token);
                EPApplication.getInstance().getRequestQueue().add(request);
            }else {
                // The current address was rejected, so the button is re-enabled and no code is
                // requested.
                btn_send_vertify.setClickable(true);
                ShowToast.makeTextAnim(EPChangeBindEmailActivity.this,R.string.first_maile_error,0,R.style.anim_view,false);
            }
        }
    }


}
