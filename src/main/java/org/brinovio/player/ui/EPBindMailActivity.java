/*
 * Binds a new email address to the logged-in account in three chained server calls. sendVertify
 * posts the address and ResponseListener keeps the token returned on success. confirmEmailcode
 * then posts the entered code with that token, and ConfirmEmailVertifyListener calls bindEmail
 * only when the code checks out. BindMailListener finally updates the session, the token and the
 * stored user record, and returns RESULT_FIRST_USER with the address. The fields mail and token
 * carry state between the steps, so the confirm step depends on an earlier successful send. Every
 * error listener treats HTTP 401 as an expired login and forces a logout.
 */
package org.brinovio.player.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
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
import org.brinovio.player.dao.MailVertifyDao;
import org.brinovio.player.dao.ResultTypeDao;
import org.brinovio.player.dao.UserInfoDao;
import org.brinovio.player.dao.VertifyCurrentEmailDao;
import org.brinovio.player.utility.EPCommonMethod;
import org.brinovio.player.utility.EPUtilsClass;
import org.brinovio.player.utility.SendCountDownTimer;
import org.brinovio.player.utility.ShowToast;
import org.brinovio.player.utility.utils.EPNoFastClickUtils;

/**
 * 绑定新邮箱界面
 */
public class EPBindMailActivity extends BrinovioActivity{

    @ViewInject(click = "onClick",id = R.id.ep_lr_nav_local_back)
    private RelativeLayout lr_local_back;

    @ViewInject(id = R.id.ep_btn_nav_share)
    private ImageButton img_share;

    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView tx_title;

    @ViewInject(id = R.id.ep_edit_bind_mail)
    private EPClearEditText ep_et_mail;

    @ViewInject(id = R.id.ep_mail_vertify_code)
    private EPClearEditText ep_et_vertify;

    @ViewInject(id = R.id.ep_tx_main_last_send_time)
    private TextView tx_send_time;

    @ViewInject(click = "onClick",id = R.id.ep_btn_mail_vertify_send)
    private Button btn_send;

    @ViewInject(click = "onClick",id = R.id.ep_btn_bind_mail_ok)
    private Button btn_ok;


    /**
     * Countdown that replaces the send button after a successful send. Each new send cancels it
     * and replaces it.
     */
    private SendCountDownTimer timer;

    /**
     * Address captured when the code is sent. bindEmail and the saved record use this value, so
     * editing the field afterwards does not change the address that gets bound.
     */
    private String mail;

    /**
     * Token from a successful send response, used as the Authorization header of the confirm step.
     * It stays null until a send succeeds.
     */
    private String token;

    /**
     * Request body of the bind step, rebuilt on every bindEmail call.
     */
    private ConfirmEmailCodeDao confirmEmailCode;//绑定邮箱请求

    /**
     * When this is non-null, leaving by back reports RESULT_OK with it as the new_email extra.
     */
    private String new_mail = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epbind_mail);
        tx_title.setText(R.string.ep_bind_mail);
        img_share.setVisibility(View.GONE);


    }


    public void onClick(View v){
        switch(v.getId()){
            case R.id.ep_lr_nav_local_back://返回
                // Back returns RESULT_OK with new_email when new_mail is set, and RESULT_CANCELED
                // otherwise.
                if (new_mail != null) {
                    Intent intent = new Intent();
                    intent.putExtra("new_email",new_mail);
                    setResult(RESULT_OK,intent);
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
                break;
            case R.id.ep_btn_mail_vertify_send://发送验证码
                // Taps that come too quickly after the previous one are dropped before any
                // validation.
                if (EPNoFastClickUtils.isFastClick()){
                    return;
                }
                // An empty field and a malformed address get the same toast. sendVertify rechecks
                // the format after reading the field again.
                if (ep_et_mail.getText().toString().trim().length() < 1) {
                    ShowToast.makeTextAnim(this, R.string.new_maile_error, 0, R.style.anim_view, false);
                    break;
                }

                if (!EPCommonMethod.checkEmail(ep_et_mail.getText().toString().trim())) {
                    ShowToast.makeTextAnim(this, R.string.new_maile_error, 0, R.style.anim_view, false);
                    break;
                }
                sendVertify();


                break;
            case R.id.ep_btn_bind_mail_ok://绑定邮箱
                // No check of the address happens here. Only the code's length is checked in
                // confirmEmailcode.
                confirmEmailcode();
                break;
        }


    }
    /**
     * 绑定邮箱
     */
    private void bindEmail(){
        confirmEmailCode = new ConfirmEmailCodeDao();
        confirmEmailCode.setCmd("bind");
        confirmEmailCode.setNewEmail(mail);
        String confirmEmailcodeJson = EPUtilsClass.ObjectToJson(confirmEmailCode);
        // This local map shadows the token field. The header holds a freshly encoded token, not
        // the one from the send response. If encoding throws NoSuchAlgorithmException the header
        // is left out and the request is still sent.
        Map<String,String> token = new HashMap<>();
        try {
            token.put("Authorization",EPUtilsClass.getEncodeToken());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        BrinovioGsonRequest<ChangeUserNameDao> request = new BrinovioGsonRequest<ChangeUserNameDao>(
                Request.Method.POST,
                "http://203.0.113.10:8800/user/bindEmail",
                confirmEmailcodeJson,
                ChangeUserNameDao.class,
                new BindMailListener(),token

        );
            // Sent asynchronously through the shared request queue. The outcome arrives in
            // BindMailListener.
            EPApplication.getInstance().getRequestQueue().add(request);

    }

    /**
     * 发送验证码是否成功
     */
    private class ResponseListener implements BrinovioUIDataListener<ConfirmEmailCodeDao> {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // sendVertify disabled the button, so every error makes it clickable again.
            btn_send.setClickable(true);
            // Only a 401 forces a logout. Any other failure, including one with no network
            // response, gets the network error toast.
            if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                //token过期，强制跳转到重新登陆界面
                ShowToast.makeTextAnim(EPBindMailActivity.this, R.string.ep_tx_account_login_error, 3000, R.style.anim_view, false);
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPBindMailActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, false);
            }

        }

        @Override
        public void onResponse(ConfirmEmailCodeDao confirmEmailCodeDao) {

            // Response code 100027 shows the address-already-registered message, 0 starts the
            // countdown, and any other value shows the send-failed toast.
            int code_send = confirmEmailCodeDao.getCode();

            if(code_send == 100027){
                ShowToast.makeTextAnim(EPBindMailActivity.this,R.string.ep_new_email_has_register,0,R.style.anim_view,false);
            }else if(code_send == 0){
                //发送验证码成功,设置60S倒计时
                ShowToast.makeTextAnim(EPBindMailActivity.this,R.string.ep_confirm_send_code_success,0,R.style.anim_view,true);
                // A total of 60*1000 ms in 1000 ms steps gives 60 ticks, which update tx_send_time
                // while btn_send is hidden.
                timer = new SendCountDownTimer(60*1000,1000,tx_send_time,btn_send, EPBindMailActivity.this.getResources().getString(R.string.ep_time_last));
                timer.start();
                btn_send.setVisibility(View.GONE);
                tx_send_time.setVisibility(View.VISIBLE);
                // Kept for the confirm step's Authorization header.
                token = confirmEmailCodeDao.getToken();

            }else {
                ShowToast.makeTextAnim(EPBindMailActivity.this,R.string.ep_confirm_send_code_error, 0,R.style.anim_view,false);
            }

            // Reached for every response code, so the button can be pressed again in all cases.
            btn_send.setClickable(true);


        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 验证当前邮箱
     */
    private void confirmEmailcode() {
        String vertify = ep_et_vertify.getText().toString().trim();//获取验证码
        // Accepts 1 to 6 characters with no digit check. For example, "12345" is sent and
        // "1234567" is rejected.
        if(vertify.isEmpty()||(vertify.length()>6)){
            ShowToast.makeTextAnim(EPBindMailActivity.this,R.string.ep_confirm_code_error, 0,R.style.anim_view,false);
        }else{

            VertifyCurrentEmailDao vertifyCurrentEmailDao = new VertifyCurrentEmailDao();
            vertifyCurrentEmailDao.setVerifycode(vertify);
            String jsonStr = EPUtilsClass.ObjectToJson(vertifyCurrentEmailDao);
            Map<String,String> tokenvertify = new HashMap<>();
            // Uses the field token, so the header value is null if no send has succeeded yet.
            tokenvertify.put("Authorization",token);
            BrinovioGsonRequest<ResultTypeDao> request = new BrinovioGsonRequest<ResultTypeDao>(
                    Request.Method.POST,
                    "http://203.0.113.10:8800/user/confirmEmailcode",
                    jsonStr,
                    ResultTypeDao.class,
                    new ConfirmEmailVertifyListener(),tokenvertify
            );
            EPApplication.getInstance().getRequestQueue().add(request);

            }


    }
    /**
     * 验证邮箱验证码是否正确
     */
    private class ConfirmEmailVertifyListener implements BrinovioUIDataListener<ResultTypeDao> {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                //token过期，强制跳转到重新登陆界面
                ShowToast.makeTextAnim(EPBindMailActivity.this, R.string.ep_tx_account_login_error, 3000, R.style.anim_view, false);
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPBindMailActivity.this,R.string.ep_tx_error_network, 2000,R.style.anim_view,false);
            }
        }

        @Override
        public void onResponse(ResultTypeDao resultTypeDao) {
            int code_veity = resultTypeDao.getCode();
            // The bind request is issued only from here, which means binding always follows a
            // confirmed code.
            if(code_veity == 0){
                //验证成功，绑定邮箱
                bindEmail();
            }else{
                //验证码错误
                ShowToast.makeTextAnim(EPBindMailActivity.this,R.string.ep_mail_vertify_error, 0,R.style.anim_view,false);
            }

        }
    }




    /**
     * 发送验证码
     */
    private void sendVertify() {
        // Stops a running countdown before a new request so that two timers never drive
        // tx_send_time.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        mail = ep_et_mail.getText().toString().trim();
        // Checked again because mail has just been re-read from the field.
        if (!EPCommonMethod.checkEmail(mail)) {
            ShowToast.makeTextAnim(this, R.string.new_maile_error, 0, R.style.anim_view, false);

        } else {
            MailVertifyDao mail_vertify = new MailVertifyDao();
            mail_vertify.setEmail(mail);
            mail_vertify.setCmd("bind");
            String jsonStr = EPUtilsClass.ObjectToJson(mail_vertify);
            Map<String, String> token = new HashMap<>();
            try {
                token.put("Authorization", EPUtilsClass.getEncodeToken());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            BrinovioGsonRequest<ConfirmEmailCodeDao> request = new BrinovioGsonRequest<ConfirmEmailCodeDao>(
                    Request.Method.POST,
                    "http://203.0.113.10:8800/user/sendCodeToEmail",
                    jsonStr,
                    ConfirmEmailCodeDao.class,
                    new ResponseListener(), token
            );
            // Disabled before the request is queued, so duplicate sends are blocked until
            // ResponseListener enables it again.
            btn_send.setClickable(false);
            EPApplication.getInstance().getRequestQueue().add(request);

        }


    }

    private class BindMailListener implements BrinovioUIDataListener<ChangeUserNameDao>{
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if(volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401 ){
                ShowToast.makeTextAnim(EPBindMailActivity.this,R.string.ep_tx_account_login_error,
                        3000, R.style.anim_view, false);
                EPUtilsClass.forceToLogout();
            }else {
                ShowToast.makeTextAnim(EPBindMailActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, false);
            }
        }

        @Override
        public void onResponse(ChangeUserNameDao resultTypeDao) {
                int code = resultTypeDao.getCode();
                if(code == 0){
                    //绑定邮箱成功
                    ShowToast.makeTextAnim(EPBindMailActivity.this,R.string.bind_success,0,R.style.anim_view,true);
                    // The session and token are switched to the new address before the stored user
                    // record is rewritten.
                    EPUtilsClass.setInputSession(mail);//更改input session;
                    EPUtilsClass.setToken(resultTypeDao.getToken());//更改token
                    // Reads the first stored user record. get(0) throws IndexOutOfBoundsException
                    // if the table is empty.
                    List<UserInfoDao> userInfo = EPUtilsClass.getDb().findAll(UserInfoDao.class);
                    UserInfoDao userInfoDao = userInfo.get(0);
                    String username = userInfoDao.getUsername();
                    String password = userInfoDao.getPassword();
                    String phone = userInfoDao.getPhone();
                    String picUrl = userInfoDao.getPicUrl();
                    // The old record is deleted and a new one is saved. Only username, password,
                    // phone and picUrl are carried over, and the email is replaced with mail.
                    EPUtilsClass.getDb().deleteAll(UserInfoDao.class);

                    UserInfoDao new_userInfo = new UserInfoDao();
                    new_userInfo.setUsername(username);
                    new_userInfo.setPassword(password);
                    new_userInfo.setPhone(phone);
                    new_userInfo.setPicUrl(picUrl);
                    new_userInfo.setEmail(mail);

                    EPUtilsClass.getDb().save(new_userInfo);

                    Intent intent = new Intent();
                    intent.putExtra("email",mail);
                    // RESULT_FIRST_USER with the "email" extra keeps success apart from the back
                    // path's RESULT_OK with "new_email".
                    setResult(RESULT_FIRST_USER,intent);
                    finish();
                }else {
                    // Any non-zero code shows the verification error toast and leaves the screen
                    // open.
                    ShowToast.makeTextAnim(EPBindMailActivity.this,R.string.ep_mail_vertify_error,0,R.style.anim_view,false);
                }

        }
    }
    public static final int CHANGE_NEW_MAIL_SUCCESS = 3;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets the same result as the back button, but for every key press. Handling of the key
        // itself is then left to the superclass.
        if (new_mail != null) {
            Intent intent = new Intent();
            intent.putExtra("new_email",new_mail);
            setResult(RESULT_OK,intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        return super.onKeyDown(keyCode,event);
    }
}
