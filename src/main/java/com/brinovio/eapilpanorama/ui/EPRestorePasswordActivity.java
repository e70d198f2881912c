/*
 * Resets a forgotten password in three server round trips driven by the screen's two buttons. The
 * send button checks a phone number or email, starts a 60-second countdown and asks the server to
 * send a code; the token from that reply is kept in tempToken. The reset button checks both
 * password fields, then posts the typed code with tempToken to a phone or email confirm endpoint.
 * When that succeeds, the token from the confirm reply goes into the shared
 * EPUtilsClass.vertify_token, and an MD5 of the new password is posted with it. Every listener
 * restores the buttons and the loading dialog on failure, and calls EPUtilsClass.forceToLogout on
 * an HTTP 401.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PersistableBundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.component.EPClearEditText;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.MailVertifyDao;
import com.brinovio.eapilpanorama.dao.PasswordDao;
import com.brinovio.eapilpanorama.dao.PhoneNumberDao;
import com.brinovio.eapilpanorama.dao.PhoneVertifyDao;
import com.brinovio.eapilpanorama.dao.ResultTypeDao;
import com.brinovio.eapilpanorama.dao.VertifyCodeDao;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.dialog.EPDeviceLoadingDialog;
import com.brinovio.eapilpanorama.utility.utils.EPNavHelpUtils;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.BrinovioUtilsClass;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.core.EPActivityManager;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;

public class EPRestorePasswordActivity extends BrinovioActivity {


    @ViewInject(id = R.id.ep_edit_password_number)
    private EPClearEditText ep_password_first;
    @ViewInject(id = R.id.ep_edit_password_number_again)
    private EPClearEditText ep_password_second;
    @ViewInject(id = R.id.ep_tx_common_title)
    TextView txTitle;
    @ViewInject(id = R.id.ep_img_first_passwoed_see)
    private CheckBox img_first_see;
    @ViewInject(id = R.id.ep_img_again_passwoed_see)
    private CheckBox img_secend_see;
    /**
     * Created lazily by switchLoading and reused for every later show.
     */
    private EPDeviceLoadingDialog loadingDialog;
    @ViewInject(id = R.id.ep_lr_user_info_back)
    RelativeLayout tx_btn_back;
    @ViewInject(id = R.id.ep_btn_reset_send)
    Button btn_code_send;
    @ViewInject(id = R.id.ep_btn_reset_account)
    Button btn_register_send;
    @ViewInject(id = R.id.ep_edit_reset_number)
    EPClearEditText edit_phone_number;
    @ViewInject(id = R.id.ep_edit_reset_code)
    EPClearEditText edit_vertify_code;
    @ViewInject(id = R.id.ep_tx_last_reset_time)
    TextView tx_send_time;

    /**
     * phoneNumber is read when the send button is tapped, not when reset is tapped. So the reset
     * flow picks its path from the address the code was sent to, even if the field was edited
     * afterwards. vertifyCode is refilled by checkVertifyCode on every reset attempt.
     */
    private String vertifyCode, phoneNumber;
    /**
     * Only one countdown exists at a time, because SendVertifyPhone cancels the old one before
     * replacing it.
     */
    private SendCountDownTimer timer;
    /**
     * Token from a successful send-code reply. It is cleared to null as each new send request goes
     * out, and it becomes the Authorization header when the code is confirmed. A reset attempt is
     * refused while it is null or empty.
     */
    private String tempToken;
    /**
     * Address the last send request was made for. It is set just before that request and reset to
     * null when the request fails without a usable reply.
     */
    private String tempPhone = null;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the loading dialog before the window goes away, because a reset that succeeds
        // finishes the activity without hiding the dialog first.
        switchLoading(false);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_rest_password);
        EPNavHelpUtils.initState(this);
        // One listener object serves all five clickable views and dispatches on the view id.
        tx_btn_back.setOnClickListener(OnClickListener);
        btn_register_send.setOnClickListener(OnClickListener);
        btn_code_send.setOnClickListener(OnClickListener);
        txTitle.setText(R.string.ep_btn_restore_password_text);
        img_first_see.setOnClickListener(OnClickListener);
        img_secend_see.setOnClickListener(OnClickListener);

        // setFilters replaces any filters the field already has, so each password field ends up
        // with only the one that EPCommonMethod.addFilter returns. Each field gets its own
        // instance.
        ep_password_first.setFilters(new InputFilter[]{EPCommonMethod.addFilter()});
        ep_password_second.setFilters(new InputFilter[]{EPCommonMethod.addFilter()});
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private View.OnClickListener OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ep_lr_user_info_back:
                    finish();
                    break;
                case R.id.ep_img_first_passwoed_see:
                    EPCommonMethod.getPasswordVisiliblty(ep_password_first);
                    break;
                case R.id.ep_img_again_passwoed_see:
                    EPCommonMethod.getPasswordVisiliblty(ep_password_second);
                    break;
                case R.id.ep_btn_reset_send:
                    // When isFastClick reports true the tap is dropped, so a quick double tap
                    // queues at most one request.
                    if (EPNoFastClickUtils.isFastClick()) {
                        return;
                    }
                    SendVertifyPhone();
                    break;
                case R.id.ep_btn_reset_account:
                    if (EPNoFastClickUtils.isFastClick()) {
                        return;
                    }
                    // Both fields are trimmed before checking, so leading or trailing spaces never
                    // count toward the length or the comparison.
                    String pwd_first = ep_password_first.getText().toString().trim();
                    String pwd_secend = ep_password_second.getText().toString().trim();
                    // Accepted lengths are 8 to 16 inclusive for both fields. For example, a
                    // 7-character or a 17-character entry shows the length toast and stops here.
                    // The checks run in order, and the first one that fails decides which toast
                    // appears.
                    if (pwd_first.length() > 16 || pwd_secend.length() > 16 || pwd_first.length() < 8 || pwd_secend.length() < 8) {
                        ShowToast.makeTextAnim(getApplicationContext(), R.string.ep_tx_pwd_over_length, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                        return;
                    }
                    if (!pwd_first.equals(pwd_secend)) {
                        ShowToast.makeTextAnim(getApplicationContext(), R.string.ep_pwd_not_same, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                        return;
                    }
                    // Each helper is applied to both fields; the first one that returns true shows
                    // its toast and ends the tap.
                    if (EPCommonMethod.checkPwdAllNumic(pwd_first) || EPCommonMethod.checkPwdAllNumic(pwd_secend)) {
                        ShowToast.makeTextAnim(getApplicationContext(), R.string.ep_tx_pwd_no_number, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                        return;
                    }
                    if (EPCommonMethod.isLetter(pwd_first) || EPCommonMethod.isLetter(pwd_secend)) {
                        ShowToast.makeTextAnim(getApplicationContext(), R.string.ep_tx_pwd_no_letter, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                        return;
                    }
                    // Passing only the first field is enough, because the equality check above has
                    // already required both fields to match.
                    if (!EPCommonMethod.checkPwdSure(pwd_first)) {
                        ShowToast.makeTextAnim(getApplicationContext(), R.string.ep_tx_pwd_illegal, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                        return;
                    }
                    if (!EPCommonMethod.isNumeric(phoneNumber) && !EPCommonMethod.checkEmail(phoneNumber)) {
                        ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_tx_phone_or_mail_error, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                        return;
                    }
                    // A value that passes both tests takes the phone path, because isNumeric is
                    // tested first.
                    if (EPCommonMethod.isNumeric(phoneNumber)) {
                        confirmVertifyCode();
                    } else if (EPCommonMethod.checkEmail(phoneNumber)) {
                        confirmEmailVertifyCode();
                    } else {
                        ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_confirm_code_error, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    }
                    break;

            }
        }
    };

    /**
     * Email counterpart of confirmVertifyCode: same check and same payload, but it posts to the
     * email confirm endpoint. checkVertifyCode has already shown the loading dialog and locked the
     * buttons. So the catch block must undo both, or the screen would stay blocked after a failure
     * while building the JSON.
     */
    private void confirmEmailVertifyCode() {
        if (!checkVertifyCode()) {
            return;
        }
        try {
            VertifyCodeDao convertDao = new VertifyCodeDao();
            convertDao.setVerifycode(vertifyCode);
            String data = EPUtilsClass.ObjectToJson(convertDao);
            sendEmailConfirm(data);
        } catch (Exception e) {
            System.out.print(e.getMessage());
            switchLoading(false);
            disableClick(true);
        }
    }

    /**
     * The Authorization header carries tempToken from the send-code reply, which ties this confirm
     * to that send.
     */
    private void sendEmailConfirm(String data) {
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Authorization", tempToken);
        BrinovioGsonRequest request = new BrinovioGsonRequest<>(Request.Method.POST, EPConstantValue.EP_BASE_URL + "/user/confirmEmailcode", data,
                PhoneVertifyDao.class, new ConfirmEmailCodeListener(), headerMap);
        EPApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Handles the reply to the email confirm. Any nonzero code is reported with one toast. Code 0
     * chains straight into the password reset without hiding the loading dialog, which stays up
     * until the reset reply arrives.
     */
    private class ConfirmEmailCodeListener implements BrinovioUIDataListener<PhoneVertifyDao> {

        @Override
        public void onErrorResponse(VolleyError error) {
            switchLoading(false);
            disableClick(true);
            // error and its networkResponse are both null-checked, because a failure without an
            // HTTP reply, such as a timeout, carries no status code.
            if (null != error && null != error.networkResponse && error.networkResponse.statusCode == 401) {
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }

        @Override
        public void onResponse(PhoneVertifyDao response) {
            int errorCode = response.getCode();
            if (errorCode == 0) {//验证成功
                // Stored in a static field shared through EPUtilsClass, which
                // sendResetPasswordRequest reads back for its Authorization header.
                EPUtilsClass.vertify_token = response.getToken();
                sendResetAccount();
            } else {
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_confirm_code_error_or_format, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                disableClick(true);
                switchLoading(false);
            }
        }
    }

    /**
     * Reads and checks the address, then starts the countdown before the request is queued, so the
     * countdown runs from the tap. Empty or unrecognized input shows the send button again and
     * returns without touching the timer or tempPhone.
     */
    private void SendVertifyPhone() {
        phoneNumber = edit_phone_number.getText().toString().trim();
        if (phoneNumber.isEmpty()) {
            ShowToast.makeTextAnim(this, R.string.ep_tx_phone_or_mail_error, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);
            return;
        }
        if (!EPCommonMethod.isNumeric(phoneNumber) && !EPCommonMethod.checkEmail(phoneNumber)) {
            ShowToast.makeTextAnim(this, R.string.ep_tx_phone_or_mail_error, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);
            return;
        }

        // A running countdown must be cancelled first. Otherwise its ticks would keep rewriting
        // tx_send_time, and its onFinish would bring the send button back early.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // 60,000 ms in total, with a tick every 1,000 ms.
        timer = new SendCountDownTimer(60 * 1000, 1000);
        timer.start();
        tempPhone = phoneNumber;
        // Numeric input goes to the phone endpoint with cmd "reset". Anything that passes
        // checkEmail goes to the email endpoint with the same cmd.
        if (EPCommonMethod.isNumeric(tempPhone)) {
            PhoneNumberDao dao = new PhoneNumberDao();
            dao.setCmd("reset");
            dao.setPhone(phoneNumber);
            verifyPhone(EPUtilsClass.ObjectToJson(dao));
        } else if (EPCommonMethod.checkEmail(phoneNumber)) {
            MailVertifyDao dao = new MailVertifyDao();
            dao.setCmd("reset");
            dao.setEmail(tempPhone);
            String lang_str = null;
            // The country test runs first, so a device whose language-country string contains CN
            // gets "zh" whatever its language. Otherwise "en" or "ja" is picked by language, and
            // any other language leaves lang_str null.
            if (EPCommonMethod.getlanguageCountry(this).contains("CN")) {
                lang_str = "zh";
            } else if (EPCommonMethod.getlanguage(this).contains("en")) {
                lang_str = "en";
            } else if (EPCommonMethod.getlanguage(this).contains("ja")) {
                lang_str = "ja";
            }
            dao.setLanguage(lang_str);
            vertifyEmail(EPUtilsClass.ObjectToJson(dao));
        }
    }

    /**
     * Handles the send-code reply for email. On code 0 the timer keeps running, so the send button
     * stays hidden until onFinish. Every other outcome cancels the timer and restores the button
     * by hand, because CountDownTimer.cancel does not call onFinish.
     */
    private class VertifyEmailListener implements BrinovioUIDataListener<PhoneVertifyDao> {
        @Override
        public void onErrorResponse(VolleyError error) {
            // No code went out, so besides the restore, tempPhone is cleared.
            timer.cancel();
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);
            tempPhone = null;
            if (null != error && null != error.networkResponse && error.networkResponse.statusCode == 401) {
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }

        @Override
        public void onResponse(final PhoneVertifyDao response) {
            int errorCode = response.getCode();
            if (errorCode == 0) {//发送验证码成功
                // This token must be present for the later confirm step; checkVertifyCode rejects
                // a reset attempt without it.
                tempToken = response.getToken();
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_confirm_send_code_success, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
            } else if (errorCode == 100033) {//邮箱未注册
                // The nonzero branches differ only in their toast: 100033 shows
                // ep_tx_email_or_phone_no_exist, 100007 shows ep_confirm_code_error, and any other
                // code shows ep_confirm_send_code_error.
                timer.cancel();
                btn_code_send.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_tx_email_or_phone_no_exist, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            } else if (errorCode == 100007) {
                timer.cancel();
                btn_code_send.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_confirm_code_error, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            } else {
                timer.cancel();
                btn_code_send.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_confirm_send_code_error, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }
    }


    /**
     * Clears tempToken before queuing. A confirm tried while this request is in flight then fails
     * checkVertifyCode instead of reusing the token from an earlier send. The send button is
     * swapped for the countdown text at once, and the listener swaps them back on failure. No
     * extra headers go with this request.
     */
    private void vertifyEmail(String data) {
        tempToken = null;
        BrinovioGsonRequest request = new BrinovioGsonRequest<>(Request.Method.POST, EPConstantValue.EP_BASE_URL + "/user/sendCodeToEmail", data,
                PhoneVertifyDao.class, new VertifyEmailListener(), null);
        EPApplication.getInstance().getRequestQueue().add(request);
        btn_code_send.setVisibility(View.GONE);
        tx_send_time.setVisibility(View.VISIBLE);
    }

    /**
     * Phone counterpart of vertifyEmail, with the same token reset and button swap, but it posts
     * to the phone send-code endpoint with VertifyPhoneListener.
     */
    private void verifyPhone(String data) {
        tempToken = null;
        BrinovioGsonRequest request = new BrinovioGsonRequest<>(Request.Method.POST, EPConstantValue.EP_BASE_URL + "/user/applyverifycode", data,
                PhoneVertifyDao.class, new VertifyPhoneListener(), null);
        EPApplication.getInstance().getRequestQueue().add(request);
        btn_code_send.setVisibility(View.GONE);
        tx_send_time.setVisibility(View.VISIBLE);
    }

    /**
     * Same outcome handling as VertifyEmailListener, but with different code values. 100043 and
     * 100035 each pick their own toast, and any other nonzero code shows
     * ep_confirm_send_code_error.
     */
    private class VertifyPhoneListener implements BrinovioUIDataListener<PhoneVertifyDao> {
        @Override
        public void onErrorResponse(VolleyError error) {
            timer.cancel();
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);
            tempPhone = null;
            if (null != error && null != error.networkResponse && error.networkResponse.statusCode == 401) {
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }

        @Override
        public void onResponse(final PhoneVertifyDao response) {
            int errorCode = response.getCode();
            if (errorCode == 0) {//发送验证码成功
                tempToken = response.getToken();
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_confirm_send_code_success, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
            } else if (errorCode == 100043) {//手机号未注册
                timer.cancel();
                btn_code_send.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_tx_email_or_phone_no_exist, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            } else if (errorCode == 100035) {
                timer.cancel();
                btn_code_send.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_tx_phone_or_mail_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            } else {
                timer.cancel();
                btn_code_send.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_confirm_send_code_error, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }
    }

    /**
     * Gatekeeper shared by both confirm paths. It refills vertifyCode from the field and fails on
     * an empty code or a missing tempToken; in that case it shows the send button again and leaves
     * both buttons clickable. On success it shows the loading dialog and makes both buttons
     * unclickable, so every later failure path must call switchLoading(false) and
     * disableClick(true).
     */
    private boolean checkVertifyCode() {
        vertifyCode = edit_vertify_code.getText().toString().trim();
        if (vertifyCode.isEmpty()) {
            ShowToast.makeTextAnim(this, R.string.ep_confirm_code_error_or_format, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);
            disableClick(true);
            return false;
        }
        // tempToken stays null until a send-code reply arrives with code 0. Tapping reset before
        // that, or while a send is in flight, ends here.
        if (tempToken == null || tempToken.isEmpty()) {
            ShowToast.makeTextAnim(this, R.string.ep_confirm_code_error_or_format, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);
            disableClick(true);
            return false;
        }
        switchLoading(true);
        disableClick(false);
        return true;
    }

    //填写验证吗的时候判断
    private void confirmVertifyCode() {
        if (!checkVertifyCode()) {
            return;
        }
        // Phone path: same payload as the email path, posted to the phone confirm endpoint. The
        // catch undoes the loading dialog and button lock set by checkVertifyCode.
        try {
            VertifyCodeDao convertDao = new VertifyCodeDao();
            convertDao.setVerifycode(vertifyCode);
            String data = EPUtilsClass.ObjectToJson(convertDao);
            sendConfirm(data);
        } catch (Exception e) {
            System.out.print(e.getMessage());
            switchLoading(false);
            disableClick(true);
        }
    }

    /**
     * Sends the code with tempToken as Authorization; the reply goes to ConfirmResponseListener.
     */
    private void sendConfirm(String data) {
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Authorization", tempToken);
        BrinovioGsonRequest request = new BrinovioGsonRequest<>(Request.Method.POST, EPConstantValue.EP_BASE_URL + "/user/confirmverifycode", data,
                PhoneVertifyDao.class, new ConfirmResponseListener(), headerMap);
        EPApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * On code 0 the new token replaces EPUtilsClass.vertify_token and the reset request follows at
     * once, leaving the dialog shown. Code 100035 and other nonzero codes unlock the screen and
     * differ only in their toast.
     */
    private class ConfirmResponseListener implements BrinovioUIDataListener<PhoneVertifyDao> {

        @Override
        public void onErrorResponse(VolleyError error) {
            switchLoading(false);
            disableClick(true);
            if (null != error && null != error.networkResponse && error.networkResponse.statusCode == 401) {
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }

        @Override
        public void onResponse(PhoneVertifyDao response) {
            int errorCode = response.getCode();
            if (errorCode == 0) {//验证成功
                EPUtilsClass.vertify_token = response.getToken();
                sendResetAccount();
            } else if (errorCode == 100035) {//验证未成功
                disableClick(true);
                switchLoading(false);
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_tx_phone_or_mail_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            } else {//验证未成功
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_confirm_code_error, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                disableClick(true);
                switchLoading(false);
            }
        }
    }

    /**
     * true makes both the reset and send buttons clickable, and false blocks clicks on both.
     */
    public void disableClick(boolean z) {
        btn_register_send.setClickable(z);
        btn_code_send.setClickable(z);
    }

    /**
     * true shows the dialog and false hides it; calling either when the dialog is already in that
     * state does nothing. The dialog is built once and cannot be dismissed with back or an outside
     * tap. If it is ever cancelled, the activity finishes.
     */
    private void switchLoading(boolean flag) {
        if (flag) {
            if (null == loadingDialog) {
                loadingDialog = new EPDeviceLoadingDialog(this);
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
            }
            // Skipped while the activity is finishing, so no dialog is attached to a window that
            // is going away.
            if (!loadingDialog.isShowing() && !isFinishing()) {
                loadingDialog.show();
            }
        } else {
            if (null != loadingDialog && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Drives the countdown text that stands in for the hidden send button, and brings the button
     * back when time runs out.
     */
    private class SendCountDownTimer extends CountDownTimer {
        public SendCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds come from integer division, so a tick with 59,400 ms left shows 59.
            // The ep_time_last string resource supplies the format.
            String mes_str = String.format(getResources().getString(R.string.ep_time_last), (int) (millisUntilFinished / 1000));
            tx_send_time.setText(mes_str);
        }

        @Override
        public void onFinish() {
            // Only natural expiry lands here. cancel() does not call onFinish, which is why each
            // listener restores these views itself.
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the first password field again at reset time; it was already checked to equal the
     * second. The value sent is the result of BrinovioUtilsClass.getMD5, wrapped in a PasswordDao.
     * If MD5 is not available, the catch unlocks the screen and nothing is sent.
     */
    private void sendResetAccount() {
        String pwd = ep_password_first.getText().toString().trim();
        try {
            PasswordDao convertDao = new PasswordDao();
            convertDao.setPassword(BrinovioUtilsClass.getMD5(pwd.trim()));
            String data = EPUtilsClass.ObjectToJson(convertDao);
            sendResetPasswordRequest(data);
        } catch (NoSuchAlgorithmException e) {
            switchLoading(false);
            disableClick(true);
        }
    }


    /**
     * Authorization uses the shared EPUtilsClass.vertify_token set by a confirm listener, not
     * tempToken. So this must run only after a confirm reply with code 0.
     */
    private void sendResetPasswordRequest(String data) {
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Authorization", EPUtilsClass.vertify_token);
        BrinovioGsonRequest request = new BrinovioGsonRequest<>(Request.Method.POST, EPConstantValue.EP_BASE_URL + "/user/verifyresetpasswd", data,
                ResultTypeDao.class, new ResponseListener(), headerMap);
        EPApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Final step. On success the activity is removed from EPActivityManager's stack and finished,
     * and the loading dialog is left to onDestroy. On a nonzero code the buttons and the dialog
     * are restored. Tapping reset again then starts over from the confirm step with the same
     * tempToken.
     */
    private class ResponseListener implements BrinovioUIDataListener<ResultTypeDao> {

        @Override
        public void onErrorResponse(VolleyError error) {
            switchLoading(false);
            disableClick(true);
            if (null != error && null != error.networkResponse && error.networkResponse.statusCode == 401) {
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }

        @Override
        public void onResponse(ResultTypeDao response) {
            int errorCode = response.getCode();
            if (errorCode == 0) {
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_reset_success, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
                EPActivityManager.getActivityManager().popActivityByClass(EPRestorePasswordActivity.class);
                finish();
            } else {
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_confirm_error, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                disableClick(true);
                switchLoading(false);
            }
        }
    }

}
