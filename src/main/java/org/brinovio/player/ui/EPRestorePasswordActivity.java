/*
 * Runs a two-step password reset screen. The user enters a phone number or email and asks the
 * server to send a verification code, then submits that code to get a reset token and move to the
 * password edit screen. The send step checks what kind of input it is, starts a 60-second
 * countdown that hides the send button, and posts a request whose listener stores the returned
 * token in tempToken. The confirm step needs that token as its Authorization header and picks its
 * path from the last address sent, so a send must succeed before confirm can run. On success the
 * confirm listeners put the server's token in EPUtilsClass.vertify_token and open
 * EPEditPasswordActivity; failures restore the buttons and show a toast, and an HTTP 401 also
 * forces a logout.
 */
package org.brinovio.player.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.brinovio.anplayer.R;
import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;
import org.brinovio.master.ui.EPPercentRelativeLayout;
import org.brinovio.player.component.EPClearEditText;
import org.brinovio.player.core.EPApplication;
import org.brinovio.player.dao.MailVertifyDao;
import org.brinovio.player.dao.PhoneNumberDao;
import org.brinovio.player.dao.PhoneVertifyDao;
import org.brinovio.player.dao.VertifyCodeDao;
import org.brinovio.player.utility.EPCommonMethod;
import org.brinovio.player.utility.EPUtilsClass;
import org.brinovio.player.utility.ShowToast;
import org.brinovio.player.utility.utils.EPNavHelpUtils;

public class EPRestorePasswordActivity extends BrinovioActivity {
    @ViewInject(id = R.id.ep_lr_user_info_back)
    RelativeLayout tx_btn_back;
    @ViewInject(id = R.id.ep_btn_reset_account)
    Button btn_register_send;
    @ViewInject(id = R.id.ep_btn_reset_send)
    Button btn_code_send;
    @ViewInject(id = R.id.ep_edit_reset_number)
    EPClearEditText edit_phone_number;
    @ViewInject(id = R.id.ep_edit_reset_code)
    EPClearEditText edit_vertify_code;
    @ViewInject(id = R.id.epr_reset_loading)
    EPPercentRelativeLayout epr_loading;
    @ViewInject(id = R.id.ep_tx_last_reset_time)
    TextView tx_send_time;


    /**
     * Set only by SendVertifyPhone from the trimmed input. The reset button branches on this
     * stored value, so editing the field after sending does not change which confirm path runs.
     */
    private String phoneNumber;
    /**
     * Trimmed code text, read by checkVertifyCode just before each confirm request body is built.
     */
    private String vertifyCode;
    /**
     * At most one countdown is kept here: SendVertifyPhone cancels and drops any previous one
     * before starting a new one, and the send listeners cancel it when a request fails.
     */
    private SendCountDownTimer timer;
    /**
     * Address the current code request was sent for. The email path reads it for the request body,
     * and a transport error in either send listener sets it back to null.
     */
    private String tempPhone = null;
    /**
     * Token returned by a successful send. It is cleared at the start of each send request so a
     * confirm cannot reuse a token from an earlier one, and checkVertifyCode refuses to confirm
     * while it is null or empty.
     */
    private String tempToken;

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
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_rest_password);
        EPNavHelpUtils.initState(this);
        // One shared listener handles all three buttons and switches on the clicked view's id.
        tx_btn_back.setOnClickListener(OnClickListener);
        btn_register_send.setOnClickListener(OnClickListener);
        btn_code_send.setOnClickListener(OnClickListener);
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
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ep_lr_user_info_back: {
                    finish();
                    break;
                }
                case R.id.ep_btn_reset_send: {
                    SendVertifyPhone();
                    break;
                }
                // Numeric is tested before email, so an all-digit value is always treated as a
                // phone number. A null or empty stored value, meaning no valid send has happened
                // yet, gets the code-error toast; anything else gets the phone-or-mail error.
                case R.id.ep_btn_reset_account: {
                    if (EPCommonMethod.isNumeric(phoneNumber)) {
                        confirmVertifyCode();
                    } else if (EPCommonMethod.checkEmail(phoneNumber)) {
                        confirmEmailVertifyCode();
                    } else if (phoneNumber == null || phoneNumber.length() == 0) {
                        ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_confirm_code_error, 0, R.style.anim_view, false);
                    } else {
                        ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_tx_phone_or_mail_error, 0, R.style.anim_view, false);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Builds the same body as confirmVertifyCode but posts it to the email confirm endpoint. If
     * building or queuing throws, it hides the loading overlay and re-enables the buttons that
     * checkVertifyCode had just disabled.
     */
    private void confirmEmailVertifyCode() {
        if (checkVertifyCode()) {
            try {
                VertifyCodeDao vertifyCodeDao = new VertifyCodeDao();
                vertifyCodeDao.setVerifycode(vertifyCode);
                String jsonLogin = EPUtilsClass.ObjectToJson(vertifyCodeDao);
                sendEmailConfirm(jsonLogin);
            } catch (Exception ex) {
                System.out.print(ex.getMessage());
                epr_loading.setVisibility(View.GONE);
                disableClick(true);
            }
        }
    }

    /**
     * The Authorization header carries the token from the send step, which checkVertifyCode has
     * already checked is non-empty. The listener runs later, when Volley delivers the reply.
     */
    private void sendEmailConfirm(String jsonLogin) {
        Map<String, String> header = new HashMap<>();
        header.put("Authorization", tempToken);
        BrinovioGsonRequest<PhoneVertifyDao> request = new BrinovioGsonRequest<>(Request.Method.POST, "http://203.0.113.1:8800/user/confirmEmailcode", jsonLogin, PhoneVertifyDao.class, new ConfirmEmailCodeListener(),
                header);
        EPApplication.getInstance().getRequestQueue().add(request);
    }

    public void onOKClick(View v) {

    }

    /**
     * Reads and classifies the input, restarts the countdown, then sends a phone or email code
     * request. Empty or unrecognised input returns early with the send button shown and no request
     * sent, so the timer, tempPhone and tempToken keep their earlier values. Example: input "
     * 12345 " trims to "12345", passes isNumeric, and a PhoneNumberDao with cmd "reset" is
     * serialised and passed to verifyPhone.
     */
    private void SendVertifyPhone() {
        phoneNumber = edit_phone_number.getText().toString().trim();
        if (phoneNumber.isEmpty()) {
            ShowToast.makeTextAnim(this.getApplicationContext(), R.string.ep_tx_phone_or_mail_error, 0, R.style.anim_view, false);
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);
            return;
        } else if (EPCommonMethod.isNumeric(phoneNumber)) {

        } else if (EPCommonMethod.checkEmail(phoneNumber)) {

        } else {
            ShowToast.makeTextAnim(this.getApplicationContext(), R.string.ep_tx_phone_or_mail_error, 0, R.style.anim_view, false);
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);
            return;
        }
        // Cancel before replacing, so two timers never write to tx_send_time at the same time.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // 60000 ms in total with 1000 ms ticks gives roughly one label update per second for a
        // minute.
        timer = new SendCountDownTimer(60000, 1000);
        timer.start();
        tempPhone = phoneNumber;
        if (EPCommonMethod.isNumeric(phoneNumber)) {
            PhoneNumberDao phoneNumberDao = new PhoneNumberDao();
            phoneNumberDao.setCmd("reset");
            phoneNumberDao.setPhone(phoneNumber);
            String jsonPhone = EPUtilsClass.ObjectToJson(phoneNumberDao);
            verifyPhone(jsonPhone);
        } else if (EPCommonMethod.checkEmail(phoneNumber)) {
            MailVertifyDao mailVertifyDao = new MailVertifyDao();
            mailVertifyDao.setCmd("reset");
            mailVertifyDao.setEmail(tempPhone);
            String jsonEmail = EPUtilsClass.ObjectToJson(mailVertifyDao);
            vertifyEmail(jsonEmail);
        }

    }

    /**
     * Clears tempToken so only this request's reply can supply one, queues the request with no
     * extra headers, and swaps the send button for the countdown label without waiting for the
     * reply.
     */
    private void vertifyEmail(String jsonEmail) {
        tempToken = null;
        BrinovioGsonRequest<PhoneVertifyDao> request = new BrinovioGsonRequest<>(Request.Method.POST, "http://203.0.113.1:8800/user/sendCodeToEmail", jsonEmail, PhoneVertifyDao.class, new VertifyEmailListener(),
                null);
        EPApplication.getInstance().getRequestQueue().add(request);
        btn_code_send.setVisibility(View.GONE);
        tx_send_time.setVisibility(View.VISIBLE);
    }

    /**
     * Same as vertifyEmail but for the phone endpoint. The button swap happens before any reply,
     * and the listener reverses it if the request fails.
     */
    private void verifyPhone(String jsonStr) {
        tempToken = null;
        BrinovioGsonRequest<PhoneVertifyDao> request = new BrinovioGsonRequest<>(Request.Method.POST, "http://203.0.113.1:8800/user/applyverifycode", jsonStr, PhoneVertifyDao.class, new VertifyPhoneListener(),
                null);
        EPApplication.getInstance().getRequestQueue().add(request);
        btn_code_send.setVisibility(View.GONE);
        tx_send_time.setVisibility(View.VISIBLE);
    }

    /**
     * Gate for both confirm paths. It returns false with a toast and re-enabled buttons when the
     * code is empty or no token has arrived from a send yet, and both cases show the same message.
     * Otherwise it shows the loading overlay and disables both buttons until a listener or the
     * caller's catch block turns them back on.
     */
    private boolean checkVertifyCode() {
        vertifyCode = edit_vertify_code.getText().toString().trim();
        if (vertifyCode.isEmpty()) {
            ShowToast.makeTextAnim(this.getApplicationContext(), R.string.ep_confirm_code_error_or_format, 0, R.style.anim_view, false);
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);
            disableClick(true);
            return false;
        }
        if (tempToken == null || tempToken.isEmpty()) {
            ShowToast.makeTextAnim(this.getApplicationContext(), R.string.ep_confirm_code_error_or_format, 0, R.style.anim_view, false);
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);
            disableClick(true);
            return false;
        }
        epr_loading.setVisibility(View.VISIBLE);
        disableClick(false);
        return true;
    }

    /**
     * Phone path of the confirm step. It has the same shape as confirmEmailVertifyCode but a
     * different send method and listener.
     */
    private void confirmVertifyCode() {
        if (checkVertifyCode()) {
            try {
                VertifyCodeDao vertifyCodeDao = new VertifyCodeDao();
                vertifyCodeDao.setVerifycode(vertifyCode);
                String jsonLogin = EPUtilsClass.ObjectToJson(vertifyCodeDao);
                sendConfirm(jsonLogin);
            } catch (Exception ex) {
                System.out.print(ex.getMessage());
                epr_loading.setVisibility(View.GONE);
                disableClick(true);
            }
        }
    }

    private void sendConfirm(String jsonStr) {
        Map<String, String> header = new HashMap<>();
        header.put("Authorization", tempToken);
        BrinovioGsonRequest<PhoneVertifyDao> request = new BrinovioGsonRequest<>(Request.Method.POST, "http://203.0.113.1:8800/user/confirmverifycode", jsonStr, PhoneVertifyDao.class, new ConfirmResponseListener(),
                header);
        EPApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Handles the phone confirm reply. Every outcome hides the overlay and re-enables the buttons.
     * Code 0 stores the returned token in a shared static for the next screen and starts
     * EPEditPasswordActivity without finishing this one, so pressing back returns here.
     */
    private class ConfirmResponseListener implements BrinovioUIDataListener<PhoneVertifyDao> {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            epr_loading.setVisibility(View.GONE);
            disableClick(true);
            // A 401 is read from the raw network response. Any other failure, including one with
            // no network response at all, gets the generic network toast.
            if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_tx_account_login_error, 3000, R.style.anim_view, false);
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, false);
            }
        }

        @Override
        public void onResponse(PhoneVertifyDao response) {
            int isSuccess = response.getCode();
            if (isSuccess == 0) {
                epr_loading.setVisibility(View.GONE);
                disableClick(true);
                EPUtilsClass.vertify_token = response.getToken();
                Intent intent = new Intent(EPRestorePasswordActivity.this, EPEditPasswordActivity.class);
                EPRestorePasswordActivity.this.startActivity(intent);
            } else {
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this.getApplicationContext(), R.string.ep_confirm_code_error, 0, R.style.anim_view, false);
                disableClick(true);
            }
            epr_loading.setVisibility(View.GONE);
        }
    }

    /**
     * The argument is the new clickable state, so false blocks both buttons and true allows them
     * again. This stops a second send or confirm from starting while a confirm request is in
     * flight.
     */
    public void disableClick(boolean isClickable) {
        btn_register_send.setClickable(isClickable);
        btn_code_send.setClickable(isClickable);
    }

    /**
     * Handles the reply to a phone code request. Code 0 leaves the countdown running and stores
     * the token that confirm needs. Every other code stops the timer and shows the send button
     * again, so the user can retry at once.
     */
    private class VertifyPhoneListener implements BrinovioUIDataListener<PhoneVertifyDao> {
        public VertifyPhoneListener() {
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // On a transport failure the countdown stops early and tempPhone is forgotten, but
            // tempToken stays null from verifyPhone, so confirm remains blocked.
            timer.cancel();
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);
            tempPhone = null;
            if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_tx_account_login_error, 3000, R.style.anim_view, false);
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, false);
            }
        }

        @Override
        public void onResponse(PhoneVertifyDao response) {
            int isSuccess = response.getCode();
            if (isSuccess == 0) {
                tempToken = response.getToken();
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this.getApplicationContext(), R.string.ep_confirm_send_code_success, 0, R.style.anim_view, true);
                return;
            } else if (isSuccess == 100043) {
                timer.cancel();
                btn_code_send.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this.getApplicationContext(), R.string.ep_tx_email_or_phone_no_exist, 0, R.style.anim_view, false);
            } else {
                timer.cancel();
                btn_code_send.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this.getApplicationContext(), R.string.ep_confirm_send_code_error, 0, R.style.anim_view, false);
            }

        }
    }

    /**
     * Email counterpart of VertifyPhoneListener. Here every non-zero code gets the same
     * send-failure toast, with no special case.
     */
    private class VertifyEmailListener implements BrinovioUIDataListener<PhoneVertifyDao> {
        public VertifyEmailListener() {
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            timer.cancel();
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);
            tempPhone = null;
            if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_tx_account_login_error, 3000, R.style.anim_view, false);
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, false);
            }
        }

        @Override
        public void onResponse(PhoneVertifyDao response) {
            int isSuccess = response.getCode();
            if (isSuccess == 0) {
                tempToken = response.getToken();
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this.getApplicationContext(), R.string.ep_confirm_send_code_success, 0, R.style.anim_view, true);
            } else {
                timer.cancel();
                btn_code_send.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this.getApplicationContext(), R.string.ep_confirm_send_code_error, 0, R.style.anim_view, false);
            }
        }
    }

    /**
     * Mirrors ConfirmResponseListener for the email path. A non-zero code shows the
     * code-error-or-format message instead of the plain code-error one.
     */
    private class ConfirmEmailCodeListener implements BrinovioUIDataListener<PhoneVertifyDao> {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            epr_loading.setVisibility(View.GONE);
            disableClick(true);
            if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_tx_account_login_error, 3000, R.style.anim_view, false);
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, false);
            }
        }

        @Override
        public void onResponse(PhoneVertifyDao response) {
            // The overlay is hidden at the end of this method in both branches, so only the button
            // state differs between success and failure.
            int isSuccess = response.getCode();
            if (isSuccess == 0) {
                disableClick(true);
                EPUtilsClass.vertify_token = response.getToken();
                Intent intent = new Intent(EPRestorePasswordActivity.this, EPEditPasswordActivity.class);
                EPRestorePasswordActivity.this.startActivity(intent);
            } else {
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this.getApplicationContext(), R.string.ep_confirm_code_error_or_format, 0, R.style.anim_view, false);
                disableClick(true);
            }
            epr_loading.setVisibility(View.GONE);
        }
    }


    /**
     * Drives the resend label while a code request is pending. Each tick fills the ep_time_last
     * format string with the whole seconds left.
     */
    private class SendCountDownTimer extends CountDownTimer {
        SendCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            String sAgeFormat = EPRestorePasswordActivity.this.getResources().getString(R.string.ep_time_last);
            // Integer division truncates, so 59999 ms left shows as 59 and the label never shows a
            // fraction.
            int last = (int) (millisUntilFinished / 1000);
            String sFinalAge = String.format(sAgeFormat, last);
            tx_send_time.setText(sFinalAge);
        }

        @Override
        public void onFinish() {
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);
        }
    }
}
