/*
 * Walks the user through moving the account's bound phone number from the current one to a new
 * one, as a chain of network requests in which each response starts the next step. Pressing send
 * checks both numbers locally and starts a 60-second countdown. It then asks the server to check
 * the current number and, if that is accepted, requests a code for the new number; that response
 * supplies tempToken. Pressing OK sends the typed code with tempToken as Authorization, and on
 * success the returned token replaces tempToken and the bind request follows. A successful bind
 * stores the new number and returns it to the caller under the "new_phone" extra; until then
 * newPhone stays null, so leaving early reports RESULT_CANCELED.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.DialogInterface;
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
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.component.EPClearEditText;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.ChangeUserNameDao;
import com.brinovio.eapilpanorama.dao.EPChangePhoneDao;
import com.brinovio.eapilpanorama.dao.PhoneNumberDao;
import com.brinovio.eapilpanorama.dao.PhoneVertifyDao;
import com.brinovio.eapilpanorama.dao.UserInfoDao;
import com.brinovio.eapilpanorama.dao.VertifyCodeDao;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.SendCountDownTimer;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.dialog.EPDeviceLoadingDialog;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;

public class EPActivityChangeBindPhone extends BrinovioActivity
{

    @ViewInject(id = R.id.ep_edit_first_phone)
    private EPClearEditText edit_first_phone;

    @ViewInject(id = R.id.ep_edit_new_phone)
    private EPClearEditText edit_new_phone;

    @ViewInject(id = R.id.ep_btn_new_phone_vertify_send,click = "onClick")
    private Button btn_send_vertify;

    @ViewInject(id = R.id.ep_new_phone_vertify_code)
    private EPClearEditText edit_vertify;

    @ViewInject(id = R.id.ep_btn_change_bind_phone_ok,click = "onClick")
    private Button btn_ok;
    @ViewInject(id = R.id.ep_tx_change_phone_last_send_time)
    private TextView tx_send_time;
    @ViewInject(click = "onClick",id = R.id.ep_lr_nav_local_back)
    private RelativeLayout img_back;
    @ViewInject(id = R.id.ep_btn_nav_share)
    private ImageButton imgbtn_share;
    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView tx_title;

    /**
     * Countdown shown after a send. sendVertify cancels and replaces any earlier instance, and the
     * failure path for the current-number check cancels it.
     */
    private SendCountDownTimer timer;

    /**
     * Token from the applyverifycode response, sent as the Authorization value when confirming the
     * code. It stays null until a code request succeeds, and confirmVertifyCode refuses to send
     * while it is null; the confirm response later overwrites it.
     */
    private String tempToken;
    /**
     * New number captured when send is pressed; both the code request and the bind request use
     * this snapshot rather than the field's current text.
     */
    private String new_phone;
    /**
     * Set only after the bind succeeds. Both back paths return RESULT_OK with this value when it
     * is non-null, and RESULT_CANCELED otherwise.
     */
    private String newPhone = null;

    /**
     * Created lazily by switchLoadingDialog and then reused; cancelling it finishes the activity.
     */
    private EPDeviceLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_bind_phone);

        imgbtn_share.setVisibility(View.GONE);
        tx_title.setText(R.string.ep_tx_change_bind_phone);

    }

    /**
     * Dispatches the three bound clicks. Before any request, send requires each number to be
     * non-empty, at most 11 characters after trimming and accepted by isNumeric. A 12-digit entry
     * is therefore rejected with a toast and nothing is sent, while a 10-digit entry passes. OK
     * leaves all of its checks to confirmVertify.
     */
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ep_lr_nav_local_back:
                // Same result logic as onKeyDown: a completed bind reports the new number, and
                // anything else reports cancellation.
                if (newPhone == null)
                {
                    setResult(RESULT_CANCELED);
                }
                else
                {
                    Intent intent = new Intent();
                    intent.putExtra("new_phone", newPhone);
                    setResult(RESULT_OK, intent);
                }

                finish();
                break;
            case R.id.ep_btn_new_phone_vertify_send:
                // The current number gets the same error text whether it is empty, too long or
                // non-numeric.
                if (edit_first_phone.getText().toString().trim().length() == 0)
                {
                    ShowToast.makeTextAnim(EPActivityChangeBindPhone.this,
                            R.string.ep_tx_orgin_phone_number_fformat_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    return;
                }
                else if (edit_first_phone.getText().toString().trim().length() > 11
                        || !EPCommonMethod.isNumeric(edit_first_phone.getText().toString().trim()))
                {
                    ShowToast.makeTextAnim(EPActivityChangeBindPhone.this,
                            R.string.ep_tx_orgin_phone_number_fformat_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    return;
                }
                // The new number uses a different error text; its empty and too-long cases share
                // one branch.
                if (edit_new_phone.getText().toString().trim().length() > 11
                        || edit_new_phone.getText().toString().trim().length() == 0)
                {
                    ShowToast.makeTextAnim(EPActivityChangeBindPhone.this,
                            R.string.ep_tx_phone_format_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    return;
                }
                else if (!EPCommonMethod.isNumeric(edit_new_phone.getText().toString().trim()))
                {
                    ShowToast.makeTextAnim(EPActivityChangeBindPhone.this,
                            R.string.ep_tx_phone_format_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    return;
                }
                // Reached only when both numbers pass; the countdown starts before the server has
                // seen either of them.
                sendVertify();
                break;
            case R.id.ep_btn_change_bind_phone_ok:
                confirmVertify();
                break;
        }
    }

    /**
     * Checks run in order, and the first failure shows a toast and returns: both phone fields
     * non-empty, then the code non-empty, then the current phone numeric. The last branch is taken
     * whenever the earlier ones pass, so any code reaching confirmVertifyCode is non-empty.
     */
    private void confirmVertify()
    {
        if (edit_first_phone.getText().toString().trim().isEmpty()
                || edit_new_phone.getText().toString().trim().isEmpty())
        {
            ShowToast.makeTextAnim(EPActivityChangeBindPhone.this,
                    R.string.ep_tx_phone_error, 2000,
                    R.style.anim_view, R.drawable.ep_shape_toast__bg);
            return;
        }
        else if (edit_vertify.getText().toString().trim().isEmpty())
        {
            ShowToast.makeTextAnim(EPActivityChangeBindPhone.this,
                    R.string.ep_tx_vertify_error, 2000,
                    R.style.anim_view, R.drawable.ep_shape_toast__bg);
            return;
        }
        else if (!EPCommonMethod.isNumeric(edit_first_phone.getText().toString()
                .trim()))
        {
            ShowToast.makeTextAnim(EPActivityChangeBindPhone.this,
                    R.string.ep_tx_phone_format_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            return;
        }
        else if (!edit_vertify.getText().toString().trim().isEmpty())
        {

            confirmVertifyCode();

        }


    }

    /**
     * Starts the send sequence. A running timer is cancelled first, so repeated sends do not leave
     * two countdowns driving the same views. The new timer runs 60 * 1000 ms in 1000 ms steps,
     * giving 60 ticks over tx_send_time. The send button stays hidden and the countdown text
     * visible until a failure path restores them.
     */
    private void sendVertify()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
        //显示发送时间 倒计时
        timer = new SendCountDownTimer(60 * 1000, 1000, tx_send_time, btn_send_vertify,
                getResources().getString(R.string.ep_time_last));
        timer.start();
        //不显示发送button
        btn_send_vertify.setVisibility(View.GONE);
        //显示发送时间
        tx_send_time.setVisibility(View.VISIBLE);

        //获取发送的两个手机号

        String phone = edit_first_phone.getText().toString().trim();
        // Snapshot used later by SendVertifyPhone and sendChangePhone.
        new_phone = edit_new_phone.getText().toString().trim();

        // Only the current number is checked here. The code request for the new number starts from
        // VertifyOrginPhoneListener once this check returns code 0.
        verifyOrginPhone(phone);


    }

    /**
     * Posts the current number to verifyCurrentPhone, authorised with the encoded login token
     * rather than tempToken.
     */
    private void verifyOrginPhone(String phone)
    {
        PhoneNumberDao phoneNumberDao = new PhoneNumberDao();
        phoneNumberDao.setCurrentPhone(phone);
        String vertifyPhone = EPUtilsClass.ObjectToJson(phoneNumberDao);
        String url = EPConstantValue.EP_BASE_URL + "/user/verifyCurrentPhone";

        Map<String, String> header = new HashMap<>();

        try
        {
            header.put("Authorization", EPUtilsClass.getEncodeToken());
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        BrinovioGsonRequest<PhoneVertifyDao> send = new BrinovioGsonRequest<>(Request.Method.POST, url, vertifyPhone, PhoneVertifyDao.class, new VertifyOrginPhoneListener(), header);
        EPApplication.getInstance().getRequestQueue().add(send);
    }


    /**
     * Wraps the new number with cmd "change" and passes the JSON on to verifyPhone.
     */
    private void SendVertifyPhone(String vertifyPhone)
    {
        PhoneNumberDao phoneNumberDao = new PhoneNumberDao();
        phoneNumberDao.setCmd("change");
        phoneNumberDao.setPhone(vertifyPhone);
        verifyPhone(EPUtilsClass.ObjectToJson(phoneNumberDao));
    }

    /**
     * Requests a code for the new number, passing null for the headers where the other requests
     * pass an Authorization map. The token in a code-0 response becomes tempToken.
     */
    private void verifyPhone(String send)
    {
        String url = EPConstantValue.EP_BASE_URL + "/user/applyverifycode";

        BrinovioGsonRequest<PhoneVertifyDao> send1 = new BrinovioGsonRequest<>(Request.Method.POST, url, send, PhoneVertifyDao.class, new VertifyPhoneListener(), null);
        EPApplication.getInstance().getRequestQueue().add(send1);
    }

    /**
     * Sends the typed code only if a code request has succeeded, which tempToken being non-null
     * signals. Otherwise it shows the verification-error toast and makes sure no loading dialog is
     * left up.
     */
    private void confirmVertifyCode()
    {

        String code = edit_vertify.getText().toString().trim();


        if (tempToken == null)
        {
            ShowToast.makeTextAnim(EPActivityChangeBindPhone.this,
                    R.string.ep_mail_vertify_error, 2000,
                    R.style.anim_view, R.drawable.ep_shape_toast__bg);
            switchLoadingDialog(false);

            return;
        }

        try
        {
            VertifyCodeDao vertifyCodeDao = new VertifyCodeDao();
            vertifyCodeDao.setVerifycode(code);
            sendConfirm(EPUtilsClass.ObjectToJson(vertifyCodeDao));
            // The dialog is shown after the request is queued. It stays up until
            // ConfirmResponseListener or ChangeResponseListener hides it, or until onDestroy runs.
            switchLoadingDialog(true);

        }
        catch (Exception e)
        {
            // Any exception while building or queuing the request shows the send-error toast and
            // hides the dialog.
            ShowToast.makeTextAnim(EPActivityChangeBindPhone.this,
                    R.string.ep_confirm_send_code_error, 2000,
                    R.style.anim_view, R.drawable.ep_shape_toast__bg);
            switchLoadingDialog(false);

        }
    }

    /**
     * Final step, run from ConfirmResponseListener after the code is accepted. The current number
     * is read again from the field, while the new one comes from the new_phone snapshot. The
     * header carries the encoded login token, not tempToken.
     */
    private void sendChangePhone()
    {
        String account = edit_first_phone.getText().toString().trim();

        EPChangePhoneDao changePhoneDao = new EPChangePhoneDao();
        changePhoneDao.setCurrentPhoneNum(account);
        changePhoneDao.setNewPhoneNum(new_phone);
        changePhoneDao.setCmd("change");

        try
        {
            Map<String, String> header = new HashMap<>();
            header.put("Authorization", EPUtilsClass.getEncodeToken());
            String json = EPUtilsClass.ObjectToJson(changePhoneDao);
            String url = EPConstantValue.EP_BASE_URL + "/user/bindPhoneNum";
            BrinovioGsonRequest<ChangeUserNameDao> send = new BrinovioGsonRequest<>(Request.Method.POST, url, json, ChangeUserNameDao.class, new ChangeResponseListener(), header);
            EPApplication.getInstance().getRequestQueue().add(send);
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Uses tempToken as the raw Authorization value, unlike the other authorised requests, which
     * use getEncodeToken.
     */
    private void sendConfirm(String confirmStr)
    {

        Map<String, String> header = new HashMap<>();
        header.put("Authorization", tempToken);
        String url = EPConstantValue.EP_BASE_URL + "/user/confirmverifycode";
        BrinovioGsonRequest<PhoneVertifyDao> send = new BrinovioGsonRequest<>(Request.Method.POST, url, confirmStr, PhoneVertifyDao.class, new ConfirmResponseListener(), header);
        EPApplication.getInstance().getRequestQueue().add(send);
    }

    /**
     * Sets the same result as the navigation back button before the key goes on to the default
     * handling; other keys pass straight through.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (newPhone == null)
            {
                setResult(RESULT_CANCELED);
            }
            else
            {
                Intent intent = new Intent();
                intent.putExtra("new_phone", newPhone);
                setResult(RESULT_OK, intent);
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles the current-number check. Code 0 leads straight into the code request for new_phone.
     * Any other code shows the original-number error, cancels the countdown and puts the send
     * button back.
     */
    private class VertifyOrginPhoneListener implements BrinovioUIDataListener<PhoneVertifyDao>
    {
        @Override
        public void onResponse(PhoneVertifyDao baseResponse)
        {
            int status = baseResponse.getCode();

            if (status == 0)
            {
                SendVertifyPhone(new_phone);
            }
            else
            {
                ShowToast.makeTextAnim(EPActivityChangeBindPhone.this.getApplicationContext(), R.string.ep_tx_orgin_phone_number_fformat_error,
                        0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                // timer is non-null here, because sendVertify creates it before this request is
                // queued.
                timer.cancel();
                btn_send_vertify.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
            }
        }

        @Override
        public void onErrorResponse(VolleyError volleyError)
        {

        }
    }

    /**
     * Handles the code request for the new number. Only code 0 stores tempToken. Every other code,
     * and every network error except a 401, shows a toast and restores the send button with the
     * countdown text hidden, so the user can send again.
     */
    private class VertifyPhoneListener implements BrinovioUIDataListener<PhoneVertifyDao>
    {

        @Override
        public void onErrorResponse(VolleyError volleyError)
        {
            // Logout is forced only for an HTTP 401 that has a network response; failures without
            // a response, such as timeouts, fall to the toast branch.
            if (volleyError != null
                    && volleyError.networkResponse != null
                    && (volleyError.networkResponse.statusCode == 401))
            {
                EPUtilsClass.forceToLogout();
            }
            else
            {
                ShowToast.makeTextAnim(EPActivityChangeBindPhone.this,
                        R.string.ep_tx_error_network, 2000,
                        R.style.anim_view, R.drawable.ep_shape_toast__bg);
                btn_send_vertify.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
            }
        }

        @Override
        public void onResponse(PhoneVertifyDao baseResponse)
        {
            int responseCode = baseResponse.getCode();
            if (responseCode == 0)
            {
                // sendConfirm later sends this token as the Authorization value.
                tempToken = baseResponse.getToken();
                ShowToast.makeTextAnim(EPActivityChangeBindPhone.this,
                        R.string.ep_confirm_send_code_success, 2000,
                        R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
            }
            else if (responseCode == 100035)
            {
                ShowToast.makeTextAnim(EPActivityChangeBindPhone.this,
                        R.string.ep_tx_phone_format_error, 2000,
                        R.style.anim_view, R.drawable.ep_shape_toast__bg);
                btn_send_vertify.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
            }
            else if (responseCode == 100004)
            {
                // 100004 shows the phone-exists text instead of the generic send error.
                ShowToast.makeTextAnim(EPActivityChangeBindPhone.this,
                        R.string.ep_tx_phone_exits, 2000,
                        R.style.anim_view, R.drawable.ep_shape_toast__bg);
                btn_send_vertify.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
            }
            else if (responseCode == 102008)
            {
                // 102008 shows the same send-error text as the final branch.
                ShowToast.makeTextAnim(EPActivityChangeBindPhone.this,
                        R.string.ep_confirm_send_code_error, 2000,
                        R.style.anim_view, R.drawable.ep_shape_toast__bg);
                btn_send_vertify.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
            }
            else
            {
                ShowToast.makeTextAnim(EPActivityChangeBindPhone.this,
                        R.string.ep_confirm_send_code_error, 2000,
                        R.style.anim_view, R.drawable.ep_shape_toast__bg);
                btn_send_vertify.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Handles the code check. On code 0 the returned token replaces tempToken and the bind request
     * is sent with the loading dialog still up. Any other code, 100007 included, shows the
     * verification-error toast and hides the dialog.
     */
    private class ConfirmResponseListener implements BrinovioUIDataListener<PhoneVertifyDao>
    {

        @Override
        public void onErrorResponse(VolleyError volleyError)
        {
            if (volleyError != null
                    && volleyError.networkResponse != null
                    && (volleyError.networkResponse.statusCode == 401))
            {
                EPUtilsClass.forceToLogout();
            }
            else
            {
                ShowToast.makeTextAnim(EPActivityChangeBindPhone.this,
                        R.string.ep_tx_error_network, 2000,
                        R.style.anim_view, R.drawable.ep_shape_toast__bg);
                switchLoadingDialog(false);

            }
        }

        @Override
        public void onResponse(PhoneVertifyDao baseResponse)
        {
            int responseCode = baseResponse.getCode();
            if (responseCode == 0)
            {
                // A later confirm after a failed bind sends this replaced value, because
                // sendConfirm reads tempToken.
                tempToken = baseResponse.getToken();
                sendChangePhone();
            }
            else if (responseCode == 100007)
            {
                ShowToast.makeTextAnim(EPActivityChangeBindPhone.this,
                        R.string.ep_mail_vertify_error, 2000,
                        R.style.anim_view, R.drawable.ep_shape_toast__bg);
                switchLoadingDialog(false);

            }
            else
            {
                ShowToast.makeTextAnim(EPActivityChangeBindPhone.this,
                        R.string.ep_mail_vertify_error, 2000,
                        R.style.anim_view, R.drawable.ep_shape_toast__bg);
                switchLoadingDialog(false);

            }
        }
    }

    /**
     * Handles the bind result. On success it updates the session phone and the stored token,
     * writes the new number into the first stored UserInfoDao row and finishes with RESULT_OK. On
     * failure it shows a toast and hides the dialog, leaving the screen open for another try.
     */
    private class ChangeResponseListener implements BrinovioUIDataListener<ChangeUserNameDao>
    {

        @Override
        public void onErrorResponse(VolleyError volleyError)
        {
            if (volleyError != null
                    && volleyError.networkResponse != null
                    && (volleyError.networkResponse.statusCode == 401))
            {
                EPUtilsClass.forceToLogout();
            }
            else
            {
                ShowToast.makeTextAnim(EPActivityChangeBindPhone.this,
                        R.string.ep_tx_error_network, 2000,
                        R.style.anim_view, R.drawable.ep_shape_toast__bg);
                switchLoadingDialog(false);

            }
        }

        @Override
        public void onResponse(ChangeUserNameDao baseResponse)
        {


            if (baseResponse.getCode() == 0)
            {
                ShowToast.makeTextAnim(EPActivityChangeBindPhone.this,
                        R.string.change_success, 2000,
                        R.style.anim_view, R.drawable.ep_shape_toast_green_bg);


                switchLoadingDialog(false);

                // newPhone and the input session both come from new_phone, the value captured when
                // the code was requested, even if the field was edited in between.
                newPhone = new_phone;
                EPUtilsClass.setInputSession(new_phone);
                // The token from the bind response replaces the stored login token.
                EPUtilsClass.setToken(baseResponse.getToken());

                //更新数据库的信息
                UserInfoDao user = EPUtilsClass.getDb().findAll(UserInfoDao.class).get(0);
                // The first stored UserInfoDao row, which must exist for get(0) to succeed,
                // receives the new number and is written back with update and then save.
                user.setPhone(newPhone);
                EPUtilsClass.getDb().update(user);
                EPUtilsClass.getDb().save(user);

                // Matches what the back paths would now report, since newPhone has just been set.
                Intent intent = new Intent();
                intent.putExtra("new_phone", newPhone);
                setResult(RESULT_OK, intent);
                finish();
            }


            else
            {
                ShowToast.makeTextAnim(EPActivityChangeBindPhone.this,
                        R.string.change_failed, 2000,
                        R.style.anim_view, R.drawable.ep_shape_toast__bg);
                switchLoadingDialog(false);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Dismisses the dialog if it is still showing, so it is not left attached to a destroyed
        // activity.
        switchLoadingDialog(false);

    }

    /**
     * Shows or hides the single loading dialog. Showing creates it on first use, with outside
     * touches ignored and a cancel listener that finishes the activity. It is shown only if it is
     * not already showing and the activity is not finishing. Hiding does nothing when the dialog
     * was never created or is already hidden.
     */
    private void switchLoadingDialog(boolean show)
    {
        if (show == true)
        {
            if (loadingDialog == null)
            {
                loadingDialog = new EPDeviceLoadingDialog(this);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        finish();
                    }
                });
            }

            if (loadingDialog != null && !loadingDialog.isShowing() && !this.isFinishing())
            {
                loadingDialog.show();
            }
        }
        else
        {
            if (loadingDialog != null && loadingDialog.isShowing())
            {
                loadingDialog.dismiss();
            }

        }
    }
}
