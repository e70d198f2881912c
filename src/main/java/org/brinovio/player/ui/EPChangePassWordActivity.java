/*
 * Lets a signed-in user change their password in two server round trips. changePwd checks the
 * three fields locally and stops at the first rule that fails, showing a toast. Only when every
 * rule passes does vertifyFirstPwd post the MD5 of the old password for checking.
 * CurrentPwdListener, on code 0, reads the confirmation field and calls changePwdConfirm, which
 * posts both hashes; ChangePassword then closes the screen on success. The loading overlay is
 * shown before the first request and hidden by whichever callback ends the chain, while first_pwd
 * and again_pwd carry the entered values from one step to the next.
 */
package org.brinovio.player.ui;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.brinovio.anplayer.R;
import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.BrinovioUtilsClass;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;
import org.brinovio.player.component.EPClearEditText;
import org.brinovio.player.core.EPApplication;
import org.brinovio.player.dao.ChangePasswordDao;
import org.brinovio.player.dao.PasswordDao;
import org.brinovio.player.dao.ResultTypeDao;
import org.brinovio.player.utility.EPCommonMethod;
import org.brinovio.player.utility.EPUtilsClass;
import org.brinovio.player.utility.ShowToast;

/**
 * 修改密码界面
 */
public class EPChangePassWordActivity extends BrinovioActivity {

    /**
     * ViewInject binds each field to its layout id. The fields are used straight after
     * setContentView, so they are filled by then. Views marked click = onClick send their taps to
     * onClick, which has no other listener set in this class.
     */
    @ViewInject(click = "onClick", id = R.id.ep_btn_change_password_ok)
    private Button btn_ok;
    @ViewInject(click = "onClick", id = R.id.ep_img_old_passwoed_see)
    private ImageView img_old_pwd_see;
    @ViewInject(click = "onClick", id = R.id.ep_img_new_passwoed_see)
    private ImageView img_new_pwd_see;
    @ViewInject(click = "onClick", id = R.id.ep_img_again_passwoed_see)
    private ImageView img_again_pwd_see;
    /**
     * Loading overlay, shown while either request is in flight.
     */
    @ViewInject(id = R.id.epl_loading_pwd)
    private RelativeLayout animateView;
    @ViewInject(click = "onClick", id = R.id.ep_lr_nav_local_back)
    private RelativeLayout img_back;
    @ViewInject(id = R.id.ep_btn_nav_share)
    private ImageButton imgbtn_share;

    @ViewInject(id = R.id.ep_edit_first_pwd)
    private EPClearEditText edit_first_pwd;
    @ViewInject(id = R.id.ep_edit_new_pwd)
    private EPClearEditText edit_new_pwd;
    @ViewInject(id = R.id.ep_edit_again_pwd)
    private EPClearEditText edit_again_pwd;
    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView tx_title;
    /**
     * Old password as read in vertifyFirstPwd; changePwdConfirm hashes it again, so it must be set
     * before that method runs.
     */
    private String first_pwd;
    /**
     * Confirmation password, set in CurrentPwdListener.onResponse just before changePwdConfirm.
     * changePwd already required it to equal the new password, so it is the value sent as the new
     * one.
     */
    private String again_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epchange_pass_word);
        tx_title.setText(R.string.change_password);
        imgbtn_share.setVisibility(View.GONE);

        // The same EPCommonMethod filter is applied to all three fields, so every value read later
        // has already passed it while being typed.
        edit_again_pwd.setFilters(new InputFilter[]{EPCommonMethod.addFilter()});
        edit_new_pwd.setFilters(new InputFilter[]{EPCommonMethod.addFilter()});
        edit_first_pwd.setFilters(new InputFilter[]{EPCommonMethod.addFilter()});
    }


    /**
     * Single dispatcher for every injected click. The three eye icons toggle visibility of their
     * own field, the OK button starts validation, and the back area closes the screen. Any id not
     * listed falls through with no effect.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ep_img_old_passwoed_see:
                EPCommonMethod.getPasswordVisiliblty(edit_first_pwd);
                break;
            case R.id.ep_img_new_passwoed_see:
                EPCommonMethod.getPasswordVisiliblty(edit_new_pwd);
                break;
            case R.id.ep_img_again_passwoed_see:
                EPCommonMethod.getPasswordVisiliblty(edit_again_pwd);
                break;
            case R.id.ep_btn_change_password_ok:
                changePwd();
                break;
            case R.id.ep_lr_nav_local_back:
                this.finish();
                break;
        }
    }

    /**
     * 改密码请求
     */
    private void changePwd() {
        // All three values are trimmed, so leading or trailing spaces never count toward length or
        // matching.
        String oldPwd = edit_first_pwd.getText().toString().trim();
        String newPwd = edit_new_pwd.getText().toString().trim();
        String againPwd = edit_again_pwd.getText().toString().trim();

        if (oldPwd.isEmpty()) {
            ShowToast.makeTextAnim(EPChangePassWordActivity.this, R.string.first_password_error, 0, R.style.anim_view,false);
            return;
        }
        if (newPwd.isEmpty() || againPwd.isEmpty()) {
            ShowToast.makeTextAnim(EPChangePassWordActivity.this, R.string.ep_new_pwd_error, 0, R.style.anim_view,false);
            return;
        }
        // The checks run in this order and only the first failure is reported. For example, a
        // 20-character all-digit password gets the ep_tx_pwd_no_number toast, not the length one.
        if (EPCommonMethod.checkPwdAllNumic(newPwd)) {
            ShowToast.makeTextAnim(EPChangePassWordActivity.this, R.string.ep_tx_pwd_no_number, 0, R.style.anim_view,false);
            return;
        }
        if (EPCommonMethod.isLetter(newPwd)) {
            ShowToast.makeTextAnim(EPChangePassWordActivity.this, R.string.ep_tx_pwd_no_letter, 0, R.style.anim_view,false);
            return;
        }
        // An underscore, hyphen or at sign anywhere in the new password rejects it.
        if (newPwd.contains("_") || newPwd.contains("-") || newPwd.contains("@")) {
            ShowToast.makeTextAnim(EPChangePassWordActivity.this, R.string.ep_tx_pwd_illegal, 0, R.style.anim_view,false);
            return;
        }
        // Length is 8 to 16 inclusive: abcd1234 (8 characters) passes, while a 17-character value
        // fails.
        if (newPwd.length() < 8 || newPwd.length() > 16) {
            ShowToast.makeTextAnim(EPChangePassWordActivity.this, R.string.ep_tx_pwd_over_length, 0, R.style.anim_view,false);
            return;
        }
        // The match test comes last, so a typo in the confirmation is reported only once the new
        // password itself is acceptable.
        if (!newPwd.equals(againPwd)) {
            ShowToast.makeTextAnim(EPChangePassWordActivity.this, R.string.ep_pwd_not_same, 0, R.style.anim_view,false);
            return;
        }
        // Validation only; nothing is sent until the server confirms the old password.
        vertifyFirstPwd();

    }

    /**
     * 开始改密码
     */
    private void changePwdConfirm() {
        // Both passwords are sent as MD5 digests from BrinovioUtilsClass.getMD5. If hashing throws
        // NoSuchAlgorithmException, the trace is printed and that setter is skipped, but the
        // request is still sent.
        ChangePasswordDao change_password = new ChangePasswordDao();
        try {
            change_password.setPassword(BrinovioUtilsClass.getMD5(first_pwd));
            change_password.setPasswordnew(BrinovioUtilsClass.getMD5(again_pwd));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        String jsonStr = EPUtilsClass.ObjectToJson(change_password);
        // Header map for the request. If building the encoded token throws, the map stays empty
        // and the request goes out without Authorization.
        Map<String, String> token = new HashMap<>();
        try {
            token.put("Authorization", EPUtilsClass.getEncodeToken());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The reply is parsed into ResultTypeDao and handed to ChangePassword. The overlay raised
        // in vertifyFirstPwd stays visible until that callback runs.
        BrinovioGsonRequest<ResultTypeDao> request = new BrinovioGsonRequest<ResultTypeDao>(Request.Method.POST, "http://203.0.113.10:8800/user/updatepasswd", jsonStr, ResultTypeDao.class, new ChangePassword(), token);
        EPApplication.getInstance().getRequestQueue().add(request);
    }


    /**
     * 验证原来的密码
     */
    private void vertifyFirstPwd() {
        // The overlay goes up before the request. Each CurrentPwdListener path hides it, except
        // the one that moves on to changePwdConfirm, whose callback hides it instead.
        animateView.setVisibility(View.VISIBLE);
        first_pwd = edit_first_pwd.getText().toString().trim();
        PasswordDao passwordDao = new PasswordDao();
        // changePwd has already rejected an empty old password, so the else branch is reached only
        // when this method is called some other way.
        if (!first_pwd.isEmpty()) {
            try {
                passwordDao.setPassword(BrinovioUtilsClass.getMD5(first_pwd));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            String jsonStr = EPUtilsClass.ObjectToJson(passwordDao);
            Map<String, String> token = new HashMap<>();
            try {
                token.put("Authorization", EPUtilsClass.getEncodeToken());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            // Posts the hashed old password; CurrentPwdListener decides whether the change goes
            // ahead.
            BrinovioGsonRequest<ResultTypeDao> request = new BrinovioGsonRequest<ResultTypeDao>(Request.Method.POST, "http://203.0.113.10:8800/user/queryCurrentPwd", jsonStr, ResultTypeDao.class, new CurrentPwdListener(), token);
            EPApplication.getInstance().getRequestQueue().add(request);

        } else {
            ShowToast.makeTextAnim(EPChangePassWordActivity.this, R.string.first_password_error, 0, R.style.anim_view, false);
        }
    }

    /**
     * 请求后的监听
     */
    private class CurrentPwdListener implements BrinovioUIDataListener<ResultTypeDao> {

        /**
         * The overlay is hidden first in every case. A 401 status shows the login error toast and
         * forces logout. Any other status, or an error with no HTTP response at all, shows the
         * generic network toast.
         */
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            animateView.setVisibility(View.GONE);
            if (volleyError != null && volleyError.networkResponse != null) {
                if (volleyError.networkResponse.statusCode == 401) {
                    ShowToast.makeTextAnim(EPChangePassWordActivity.this, R.string.ep_tx_account_login_error, 3000, R.style.anim_view, false);
                    EPUtilsClass.forceToLogout();
                } else {
                    ShowToast.makeTextAnim(EPChangePassWordActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, false);
                }
            } else {
                ShowToast.makeTextAnim(EPChangePassWordActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, false);
            }

        }

        /**
         * Code 0 means the old password was accepted, and the chain continues to changePwdConfirm
         * with the overlay still showing. Any other code hides the overlay and shows
         * ep_old_pwd_vertify_error.
         */
        @Override
        public void onResponse(ResultTypeDao resultTypeDao) {
            int code = resultTypeDao.getCode();
            if (code == 0) {
                again_pwd = edit_again_pwd.getText().toString().trim();
                changePwdConfirm();
            } else {
                animateView.setVisibility(View.GONE);
                ShowToast.makeTextAnim(EPChangePassWordActivity.this, R.string.ep_old_pwd_vertify_error, 0, R.style.anim_view,false);

            }
        }
    }

    /**
     * 改密码的回调
     */
    private class ChangePassword implements BrinovioUIDataListener<ResultTypeDao> {

        /**
         * Handles errors the same way as CurrentPwdListener: 401 forces logout, and everything
         * else shows the network toast.
         */
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            animateView.setVisibility(View.GONE);
            if (volleyError != null && volleyError.networkResponse != null) {
                if (volleyError.networkResponse.statusCode == 401) {
                    ShowToast.makeTextAnim(EPChangePassWordActivity.this, R.string.ep_tx_account_login_error, 3000, R.style.anim_view, false);
                    EPUtilsClass.forceToLogout();
                } else {
                    ShowToast.makeTextAnim(EPChangePassWordActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, false);
                }
            } else {
                ShowToast.makeTextAnim(EPChangePassWordActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, false);
            }
        }

        /**
         * The overlay is hidden for every reply code. Code 0 shows the success toast and closes
         * the screen. Other codes leave the screen open, so the fields can be edited and the
         * change tried again.
         */
        @Override
        public void onResponse(ResultTypeDao resultTypeDao) {
            animateView.setVisibility(View.GONE);
            int code = resultTypeDao.getCode();

            if (code == 0) {
                ShowToast.makeTextAnim(EPChangePassWordActivity.this, R.string.change_success, 0, R.style.anim_view, true);
                EPChangePassWordActivity.this.finish();
            } else if (code == 100018) {//请不要使用已经使用的密码
                ShowToast.makeTextAnim(EPChangePassWordActivity.this, R.string.ep_pwd_is_seem, 0, R.style.anim_view, false);
            } else {
                ShowToast.makeTextAnim(EPChangePassWordActivity.this, R.string.change_failed, 0, R.style.anim_view, false);
            }

        }
    }
}
