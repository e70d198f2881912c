/*
 * Binds an email address to the signed-in account in three chained network steps. A send-code
 * request uses the encoded token, and a success reply (code 0) starts a 60-second countdown and
 * keeps the returned token. The confirm step posts the typed code with that token, and a code-0
 * reply calls bindEmail. A code-0 reply to bindEmail rewrites the local user record with the new
 * address and finishes with result 1. The fields mail and token carry state between the steps, so
 * confirming only works after a successful send.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.component.EPClearEditText;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.ChangeUserNameDao;
import com.brinovio.eapilpanorama.dao.ConfirmEmailCodeDao;
import com.brinovio.eapilpanorama.dao.MailVertifyDao;
import com.brinovio.eapilpanorama.dao.ResultTypeDao;
import com.brinovio.eapilpanorama.dao.UserInfoDao;
import com.brinovio.eapilpanorama.dao.VertifyCurrentEmailDao;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.SendCountDownTimer;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;

public class EPBindMailActivity extends BrinovioActivity {
    @ViewInject(id = R.id.ep_edit_bind_mail)
    private EPClearEditText ep_et_mail;

    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView tx_title;

    @ViewInject(id = R.id.ep_mail_vertify_code)
    private EPClearEditText ep_et_vertify;

    @ViewInject(id = R.id.ep_btn_nav_share)
    private ImageButton img_share;

    @ViewInject(id = R.id.ep_tx_main_last_send_time)
    private TextView tx_send_time;

    @ViewInject(click = "onClick", id = R.id.ep_btn_mail_vertify_send)
    private Button btn_send;
    /**
     * Only one countdown runs at a time: sendVertify cancels and clears the previous one before a
     * new request.
     */
    private SendCountDownTimer timer;

    @ViewInject(click = "onClick", id = R.id.ep_btn_bind_mail_ok)
    private Button btn_ok;

    @ViewInject(click = "onClick", id = R.id.ep_lr_nav_local_back)
    private RelativeLayout lr_local_back;

    /**
     * Set only by a successful send-code reply and sent as the Authorization header of the confirm
     * request; until then it is null.
     */
    private String token;
    /**
     * Holds the address as it was when the code was sent; bindEmail binds this value even if the
     * text field was edited afterwards.
     */
    private String mail;
    /**
     * Decides the result given on back navigation: RESULT_OK with "new_email" when set,
     * RESULT_CANCELED when null.
     */
    private String new_mail = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epbind_mail);
        tx_title.setText(R.string.ep_bind_mail);
        img_share.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ep_btn_bind_mail_ok:
                confirmEmailcode();
                break;
            case R.id.ep_btn_mail_vertify_send:
                // Rapid repeat taps are dropped before any validation or request.
                if (EPNoFastClickUtils.isFastClick())
                    return;
                // An empty field and a malformed address show the same error toast; the trimmed
                // text is checked both times.
                if(ep_et_mail.getText().toString().trim().length()<1){
                    ShowToast.makeTextAnim(this,R.string.new_maile_error,Toast.LENGTH_SHORT,R.style.anim_view,R.drawable.ep_shape_toast__bg);
                    return;
                }
                if(!EPCommonMethod.checkEmail(ep_et_mail.getText().toString().trim())){
                    ShowToast.makeTextAnim(this,R.string.new_maile_error,Toast.LENGTH_SHORT,R.style.anim_view,R.drawable.ep_shape_toast__bg);
                    return ;
                }
                sendVertify();
                break;
            case R.id.ep_lr_nav_local_back:
                // Back navigation uses "new_email" with RESULT_OK, while a finished bind uses key
                // "email" with result code 1, so a caller has to handle both forms.
                if (new_mail != null) {
                    Intent intent = new Intent();
                    intent.putExtra("new_email", new_mail);
                    setResult(RESULT_OK, intent);
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
                break;
            default:
                break;
        }
    }

    //确认邮箱验证码
    private void confirmEmailcode() {
        String vertify_code = ep_et_vertify.getText().toString().trim();
        // Only the length is checked locally: "" and "1234567" are rejected, while "12" is sent
        // and left for the server to judge.
        if (vertify_code.isEmpty() || vertify_code.length() > 6) {
            ShowToast.makeTextAnim(this, R.string.ep_confirm_code_error, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            return;
        }
        VertifyCurrentEmailDao vertifyCurrentEmailDao = new VertifyCurrentEmailDao();
        vertifyCurrentEmailDao.setVerifycode(vertify_code);
        String content = EPUtilsClass.ObjectToJson(vertifyCurrentEmailDao);
        Map<String, String> headMap = new HashMap<>();
        // Uses the token from the send-code reply, not the encoded token that the other two
        // requests use.
        headMap.put("Authorization", token);

        BrinovioGsonRequest gsonPostReq = new BrinovioGsonRequest(Request.Method.POST, EPConstantValue.EP_BASE_URL + "/user/confirmEmailcode", content,
                ResultTypeDao.class, new ConfirmEmailVertifyListener(), headMap);

        EPApplication.getInstance().getRequestQueue().add(gsonPostReq);
    }

    //发送验证码
    private void sendVertify() {

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        mail = ep_et_mail.getText().toString().trim();
        // Checks the format again because sendVertify reads the field itself; if the check fails,
        // no request is sent and the send button stays clickable.
        if (!EPCommonMethod.checkEmail(mail)) {
            ShowToast.makeTextAnim(this, R.string.new_maile_error, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
        } else {
            MailVertifyDao getVertifyDao = new MailVertifyDao();
            getVertifyDao.setEmail(mail);
            getVertifyDao.setCmd("bind");

            // Checked in order, so the country test wins: a locale with language "en" and country
            // "CN" sends "zh". A locale that matches none of the three sends a null language.
            String conuntry = null;
            if (EPCommonMethod.getlanguageCountry(this).contains("CN")) {
                conuntry = "zh";
            } else if (EPCommonMethod.getlanguage(this).contains("en")) {
                conuntry = "en";
            } else if (EPCommonMethod.getlanguage(this).contains("ja")) {
                conuntry = "ja";
            }
            getVertifyDao.setLanguage(conuntry);

            String content = EPUtilsClass.ObjectToJson(getVertifyDao);
            Map<String, String> headMap = new HashMap<>();
            try {
                // If encoding throws NoSuchAlgorithmException, the stack trace is printed and the
                // request goes out with no Authorization header.
                headMap.put("Authorization", EPUtilsClass.getEncodeToken());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            BrinovioGsonRequest gsonPostReq = new BrinovioGsonRequest(Request.Method.POST, EPConstantValue.EP_BASE_URL + "/user/sendCodeToEmail", content,
                    ConfirmEmailCodeDao.class, new ResponseListener(), headMap);
            // Disabled while the request is in flight; both the error and response paths of
            // ResponseListener turn it back on.
            btn_send.setClickable(false);
            EPApplication.getInstance().getRequestQueue().add(gsonPostReq);
        }

    }

    private class ResponseListener implements BrinovioUIDataListener<ConfirmEmailCodeDao> {

        public void onErrorResponse(VolleyError error) {
            btn_send.setClickable(true);
            // An HTTP 401 forces a logout; any other failure, including one with no network
            // response, only shows the network toast.
            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPBindMailActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }

        @Override
        public void onResponse(ConfirmEmailCodeDao response) {
            //请求数据成功
            int code = response.getCode();
            switch (code) {
                case 0:
                    ShowToast.makeTextAnim(EPBindMailActivity.this, R.string.ep_confirm_send_code_success, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
                    long time = 60000;
                    // 60000 ms with a 1000 ms tick gives 60 updates of tx_send_time; the send
                    // button is handed to the timer and swapped out for the countdown text below.
                    timer = new SendCountDownTimer(time, 1000, tx_send_time, btn_send, getResources().getString(R.string.ep_time_last));
                    timer.start();
                    btn_send.setVisibility(View.GONE);
                    tx_send_time.setVisibility(View.VISIBLE);
                    // Kept for the confirm step; a failed send leaves the previous value in place.
                    token = response.getToken();
                    break;
                // Server code 100027 gets its own toast saying the address is already registered;
                // every other nonzero code gets the generic send-failure toast.
                case 100027:
                    ShowToast.makeTextAnim(EPBindMailActivity.this, R.string.ep_new_email_has_register, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    break;
                default:
                    ShowToast.makeTextAnim(EPBindMailActivity.this, R.string.ep_confirm_send_code_error, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    break;
            }

            // Runs after every branch, so the button is clickable again even though the success
            // branch has just hidden it.
            btn_send.setClickable(true);
        }
    }

    private class ConfirmEmailVertifyListener implements BrinovioUIDataListener<ResultTypeDao> {

        public void onErrorResponse(VolleyError error) {
            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPBindMailActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }

        @Override
        public void onResponse(ResultTypeDao response) {
            //请求数据成功
            int code = response.getCode();
            switch (code) {
                case 0:
                    // Only a code-0 confirmation moves on to the bind request; the address used
                    // there is the field mail, not the current text.
                    bindEmail();
                    break;
                default:
                    ShowToast.makeTextAnim(EPBindMailActivity.this, R.string.ep_mail_vertify_error, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    break;
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs for every key press, not only back; the result is set before super so that a back
        // press which finishes the activity returns it.
        if (new_mail != null) {
            Intent intent = new Intent();
            intent.putExtra("new_email", new_mail);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void bindEmail() {
        ConfirmEmailCodeDao getNewVertifyDao = new ConfirmEmailCodeDao();
        getNewVertifyDao.setCmd("bind");
        // Sends the address saved at send time together with the fixed command "bind".
        getNewVertifyDao.setNewEmail(mail);
        String content = EPUtilsClass.ObjectToJson(getNewVertifyDao);
        Map<String, String> headMap = new HashMap<>();
        try {
            headMap.put("Authorization", EPUtilsClass.getEncodeToken());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        BrinovioGsonRequest gsonPostReq = new BrinovioGsonRequest(Request.Method.POST, EPConstantValue.EP_BASE_URL + "/user/bindEmail", content,
                ChangeUserNameDao.class, new BindMailListener(), headMap);

        EPApplication.getInstance().getRequestQueue().add(gsonPostReq);
    }

    private class BindMailListener implements BrinovioUIDataListener<ChangeUserNameDao> {

        public void onErrorResponse(VolleyError error) {
            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPBindMailActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }

        @Override
        public void onResponse(ChangeUserNameDao response) {
            //请求数据成功 已更新邮箱
            int code = response.getCode();
            switch (code) {
                case 0:
                    ShowToast.makeTextAnim(EPBindMailActivity.this, R.string.bind_success, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
                    // Stores the new address and the token returned by the bind reply before the
                    // local database is updated.
                    EPUtilsClass.setInputSession(mail);
                    EPUtilsClass.setToken(response.getToken());
                    //更改本地数据库中的邮箱
                    UserInfoDao query = EPUtilsClass.getDb().findAll(UserInfoDao.class).get(0);
                    String username = query.getUsername();
                    String password = query.getPassword();
                    String phone = query.getPhone();
                    String url = query.getPicUrl();

                    // Replaces the record rather than updating it: every stored row is deleted and
                    // one new row is saved, so only username, password, phone, picture URL and the
                    // new email carry over.
                    EPUtilsClass.getDb().deleteAll(UserInfoDao.class);
                    UserInfoDao userInfoDao = new UserInfoDao();
                    userInfoDao.setUsername(username);
                    userInfoDao.setPassword(password);
                    userInfoDao.setPhone(phone);
                    userInfoDao.setPicUrl(url);
                    userInfoDao.setEmail(mail);//只改动了邮箱项
                    EPUtilsClass.getDb().save(userInfoDao);
                    // 设置返回码和返回携带的数据
                    Intent intent = new Intent();
                    intent.putExtra("email", mail);
                    // Result code 1 carries the bound address under "email", so a caller checking
                    // for RESULT_OK will not see this outcome.
                    setResult(1, intent);
                    // A nonzero code goes to the default branch, which shows an error toast.
                    finish();
                    break;
                default:
                    ShowToast.makeTextAnim(EPBindMailActivity.this, R.string.ep_mail_vertify_error, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    break;
            }
        }
    }
}
