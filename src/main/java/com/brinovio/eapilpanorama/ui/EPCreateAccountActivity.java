/*
 * Runs a sign-up screen where the user enters a phone number or an email, asks the server for a
 * verification code, then submits that code with a password to create an account. Requesting a
 * code checks the address, starts a 60-second countdown, records the address in tempPhone and
 * posts it to applyverifycode for an all-digit entry or to sendCodeToEmail otherwise; a successful
 * reply leaves its token in tempToken. Creating the account checks the code and token, checks the
 * address and password again, then posts the code with the token as the Authorization header to a
 * confirm endpoint, whose reply token authorises the final registration call. The click listener
 * and the asynchronous Volley listeners share phoneNumber, tempPhone, tempToken, timer and the
 * loading overlay, and every failure path restores the send button, hides the overlay or
 * re-enables clicks so the user can retry.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.component.EPClearEditText;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.LoginDao;
import com.brinovio.eapilpanorama.dao.MailVertifyDao;
import com.brinovio.eapilpanorama.dao.PhoneNumberDao;
import com.brinovio.eapilpanorama.dao.PhoneVertifyDao;
import com.brinovio.eapilpanorama.dao.ResultTypeDao;
import com.brinovio.eapilpanorama.dao.VertifyCodeDao;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.utils.EPNavHelpUtils;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.BrinovioUtilsClass;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;
import org.brinovio.master.ui.EPPercentRelativeLayout;

public class EPCreateAccountActivity extends BrinovioActivity {
    @ViewInject(id = R.id.ep_lr_user_info_back)
    RelativeLayout tx_btn_back;
    @ViewInject(id = R.id.ep_tx_common_title)
    TextView tx_title;
    @ViewInject(id = R.id.ep_edit_vertify_code)
    EPClearEditText edit_vertify_code;
    @ViewInject(id= R.id.ep_edit_phone_number)
    EPClearEditText edit_phone_number;
    @ViewInject(id = R.id.ep_btn_vertift_send)
    Button btn_code_send;
    @ViewInject(id = R.id.ep_tx_last_send_time)
    TextView tx_send_time;
    @ViewInject(id = R.id.ep_btn_create_account)
    Button btn_register_send;
    @ViewInject(id = R.id.ep_tx_account_exist)
    TextView tx_btn_exists;
    @ViewInject(id = R.id.ep_edit_vertify_password)
    EPClearEditText eidti_vertify_password;

    @ViewInject(id = R.id.epr_create_loading)
    EPPercentRelativeLayout epr_loading;
    @ViewInject(id = R.id.ep_img_create_password_see)
    private CheckBox img_pwd_see;
@ViewInject(id = R.id.ep_check_user_rights)
      CheckBox check_user_rights;

    /**
     * Set only when the send-code button is tapped, so the create flow works on the address from
     * the last send attempt, not on whatever is in the edit box now.
     */
    private String phoneNumber;
    /**
     * vertifyCode is filled by checkVertifyCode and vertifyPassword by checkEmailPassWordorPhone,
     * each time one of them runs.
     */
    private String vertifyCode;
    private String vertifyPassword;
    /**
     * At most one countdown runs at a time; SendVertifyPhone cancels the old one before making a
     * new one.
     */
    private SendCountDownTimer timer;
    /**
     * Address for which the last code request was sent; it is set only after local checks pass and
     * is cleared when that request fails on the network, so account creation is refused until a
     * new request goes out.
     */
    private String tempPhone=null;
    /**
     * Null until a code request succeeds; each new code request clears it, and the confirm reply
     * replaces it with the token used for registration. It is always sent as the Authorization
     * header.
     */
    private String tempToken =null;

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
        setContentView(R.layout.ep_activity_create_account);
        EPNavHelpUtils.initState(this);
        tx_title.setText(getString(R.string.ep_register));
        // All six clickable views share the one listener, which picks its action from the view id.
        btn_code_send.setOnClickListener(OnClickListener);
        btn_register_send.setOnClickListener(OnClickListener);
        tx_btn_back.setOnClickListener(OnClickListener);
        tx_btn_exists.setOnClickListener(OnClickListener);
        img_pwd_see.setOnClickListener(OnClickListener);
        check_user_rights.setOnClickListener(OnClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);


    }

    /**
     * The flag goes straight to setClickable, so true makes both buttons clickable again and false
     * blocks them while a request is in flight.
     */
    public  void disableClick(boolean is){
        btn_register_send.setClickable(is);
        btn_code_send.setClickable(is);

    }

    private View.OnClickListener OnClickListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.ep_btn_vertift_send:
                    // Repeated taps inside the fast-click window are dropped so only one code
                    // request is sent.
                    if (EPNoFastClickUtils.isFastClick()){
                        return;
                    }
                    // The button is swapped for the countdown text before any check;
                    // SendVertifyPhone swaps it back if the entry is rejected.
                    btn_code_send.setVisibility(View.GONE);
                    tx_send_time.setVisibility(View.VISIBLE);
                    SendVertifyPhone();
                    break;
                case R.id.ep_btn_create_account:
                    if (EPNoFastClickUtils.isFastClick()){
                        return;
                    }
                    // hasAllowCheck starts true and follows the terms checkbox on every tap, so an
                    // unchecked box stops the flow here with a toast.
                    if(hasAllowCheck){
                        // Uses phoneNumber from the last send tap: an all-digit entry goes to the
                        // phone confirm path, an entry passing checkEmail goes to the email path,
                        // and anything else is refused before any request.
                        if (!EPCommonMethod.isNumeric(phoneNumber) && !EPCommonMethod.checkEmail(phoneNumber)){
                            ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_phone_or_mail_error,2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                            return;
                         }
                            if ( EPCommonMethod.isNumeric(phoneNumber)){
                                confirmVertifyCode();
                            } else if(EPCommonMethod.checkEmail(phoneNumber)){
                                confirmEmailVertifyCode();
                            }else {
                                ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_confirm_code_error,2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                            }

                    }else {
                        ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_not_agree_user_rights,2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    }

                    break;
                case R.id.ep_img_create_password_see:
                    if (EPNoFastClickUtils.isFastClick()){
                        return;
                    }
                    // Toggles whether the password field shows its text.
                    EPCommonMethod.getPasswordVisiliblty(eidti_vertify_password);
                    break;
                case R.id.ep_lr_user_info_back:
                    EPCreateAccountActivity.this.finish();
                    break;

                case R.id.ep_tx_account_exist:
                    if (EPNoFastClickUtils.isFastClick()){
                        return;
                    }
                    // This link opens EPActivityUserRights rather than a login screen.
                    Intent intent =new Intent(EPCreateAccountActivity.this,EPActivityUserRights.class);
                    EPCreateAccountActivity.this.startActivity(intent);
                    break;
                case R.id.ep_check_user_rights:
                    // The checkbox state is read after Android has already toggled it on this
                    // click.
                    hasAllowCheck=check_user_rights.isChecked();
                    break;

                default:
                    break;
            }
        }
    };
    private boolean hasAllowCheck =true;





    /**
     * Reads the code box and needs both a non-empty code and a token from a successful code
     * request. On failure it restores the send button and re-enables clicks; on success it shows
     * the loading overlay and blocks the buttons, so every later failure must hide the overlay
     * again.
     */
    private boolean checkVertifyCode() {
        vertifyCode = edit_vertify_code.getText().toString().trim();
        if (vertifyCode.isEmpty()) {
            ShowToast.makeTextAnim(this, R.string.ep_confirm_code_error_or_format,2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);
            disableClick(true);
            return false;
        }else if(tempToken==null ||tempToken.isEmpty()){
            ShowToast.makeTextAnim(this, R.string.ep_confirm_code_error_or_format,2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);
            disableClick(true);
            return false;
        }else {
            epr_loading.setVisibility(View.VISIBLE);
            disableClick(false);
        }
        return true;
    }

    /**
     * Phone path: the code/token check runs first because it turns the overlay on, and
     * checkEmailPassWordorPhone turns it off again if the address or password is rejected.
     */
    private void confirmVertifyCode() {

        if (!checkVertifyCode()) {
            return;
        }
        if (!checkEmailPassWordorPhone()){
            return;
        }
        // If serialising the code fails, the overlay is hidden and buttons re-enabled so the
        // screen does not stay locked.
        try {
            VertifyCodeDao codeDao =new VertifyCodeDao();
            codeDao.setVerifycode(vertifyCode);
            String json = EPUtilsClass.ObjectToJson(codeDao);
            sendConfirm(json);

        }catch (Exception ne){
            System.out.print(ne.getMessage());
            epr_loading.setVisibility(View.GONE);
            disableClick(true);
        }


    }

    /**
     * Posts the code to confirmverifycode with the token from applyverifycode;
     * ConfirmResponseListener decides whether to go on to registration.
     */
    private void sendConfirm(String json) {
        Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("Authorization",tempToken);
        BrinovioGsonRequest<PhoneVertifyDao> mGsonRequest = new BrinovioGsonRequest<PhoneVertifyDao>(Request.Method.POST, EPConstantValue.EP_BASE_URL+"/user/confirmverifycode", json, PhoneVertifyDao.class,
                new ConfirmResponseListener(),headMap);
        EPApplication.getInstance().getRequestQueue().add(mGsonRequest);
    }


    /**
     * Starts a code request for the trimmed entry; on any local rejection it only restores the
     * send button, leaving tempPhone and tempToken as they were.
     */
    private void SendVertifyPhone() {
        phoneNumber = edit_phone_number.getText().toString().trim();

        if (phoneNumber.isEmpty()) {
            ShowToast.makeTextAnim(this, R.string.ep_tx_phone_or_mail_error,2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);
           return;
        }
        // Accepts an all-digit entry or one passing checkEmail; the same test later decides which
        // endpoint is used.
        if (!EPCommonMethod.isNumeric(phoneNumber) && !EPCommonMethod.checkEmail(phoneNumber)){
            ShowToast.makeTextAnim(this, R.string.ep_tx_phone_or_mail_error,2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);
            return;
        }
       // The previous countdown is cancelled so two timers never write to the same text view.
       if (timer!=null){
           timer.cancel();
           timer =null;
       }
        // A 60000 ms countdown ticking every 1000 ms; onTick truncates, so 59999 ms left shows as
        // 59 seconds.
        timer = new SendCountDownTimer(60000,1000);
        timer.start();
        // Recorded only after local validation passes, so a rejected entry leaves phoneNumber and
        // tempPhone different and blocks the create step.
        tempPhone=phoneNumber;
        // Example: an entry of only digits builds a PhoneNumberDao with cmd register; an email
        // builds a MailVertifyDao with cmd bind.
        if (EPCommonMethod.isNumeric(phoneNumber)) {
            PhoneNumberDao phoneNumberDao =new PhoneNumberDao();
            phoneNumberDao.setCmd("register");
            phoneNumberDao.setPhone(phoneNumber);
            String json = EPUtilsClass.ObjectToJson(phoneNumberDao);
            verifyPhone(json);
        } else {
            MailVertifyDao mail =new MailVertifyDao();
            mail.setCmd("bind");
            mail.setEmail(phoneNumber);
            // The country is checked for CN before the language is checked for en or ja; any other
            // locale sends a null language.
            String language=null;
            if (EPCommonMethod.getlanguageCountry(this).contains("CN")){
                language="zh";
            }else if(EPCommonMethod.getlanguage(this).contains("en")){
                language="en";
            }else if(EPCommonMethod.getlanguage(this).contains("ja")){
                language="ja";
            }
            mail.setLanguage(language);
            String json = EPUtilsClass.ObjectToJson(mail);
            verifyEmail(json);
        }
    }

    /**
     * Clearing tempToken first means a token from an earlier address can never be paired with this
     * one; the request carries no headers.
     */
    private void verifyEmail(String json) {
        tempToken=null;
        BrinovioGsonRequest<PhoneVertifyDao> mGsonRequest = new BrinovioGsonRequest<PhoneVertifyDao>(Request.Method.POST, EPConstantValue.EP_BASE_URL+"/user/sendCodeToEmail", json, PhoneVertifyDao.class,
                new VertifyEmailListener(),null);
        EPApplication.getInstance().getRequestQueue().add(mGsonRequest);
    }


    /**
     * Handles the reply to the email code request; only a reply with code 0 leaves a token for the
     * create step.
     */
    class VertifyEmailListener implements BrinovioUIDataListener<PhoneVertifyDao> {
        /**
         * Callback method that an error has been occurred with the
         * provided error code and optional user-readable message.
         * @param error VolleyError
         */
        @Override
        public void onErrorResponse(VolleyError error) {
            ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_phone_error,2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            // A network error stops the countdown and clears tempPhone, so create is refused until
            // a new code request goes out.
            timer.cancel();
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);
            tempPhone=null;
        }

        @Override
        public void onResponse(PhoneVertifyDao data) {
            int code = data.getCode();
            // Any non-zero code leaves tempToken null (verifyEmail cleared it), so
            // checkVertifyCode will refuse a create attempt.
            if (code == 0) {
                 tempToken=data.getToken();
                ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_confirm_send_code_success,0, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);

            } else if (code == 100027) {
                ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.phone_or_email_is_exist,0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                timer.cancel();
                btn_code_send.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);

            }else if(code == 100007){//验证码错误
                ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_confirm_code_error,0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                timer.cancel();
                btn_code_send.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
            }else {//发送验证码不成功
                timer.cancel();
                btn_code_send.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
                ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_confirm_send_code_error,0, R.style.anim_view, R.drawable.ep_shape_toast__bg);

            }
        }
    }


    /**
     * On code 0 the confirm token replaces tempToken and registration starts at once, with the
     * overlay still shown; any other code keeps the old token so the user can fix the code and try
     * again.
     */
    class ConfirmEmailCodeListener implements BrinovioUIDataListener<PhoneVertifyDao> {
        @Override
        public void onErrorResponse(VolleyError error) {

            ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_error_network,2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            epr_loading.setVisibility(View.GONE);
            disableClick(true);
        }

        @Override
        public void onResponse(PhoneVertifyDao data) {
            int code = data.getCode();
            if (code == 0) {
                tempToken=data.getToken();
                sendCreateEmailAcount();
            } else{

                ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_confirm_code_error,2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                epr_loading.setVisibility(View.GONE);
                disableClick(true);
            }
        }

    }
    /**
     * Handles the emailReg reply; success ends the screen, and failure also stops the countdown so
     * a fresh code can be requested at once.
     */
    class ResponseEmailListener implements BrinovioUIDataListener<ResultTypeDao> {
        @Override
        public void onErrorResponse(VolleyError error) {

            ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_error_network,2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            epr_loading.setVisibility(View.GONE);
            timer.cancel();
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);
            disableClick(true);
        }

        @Override
        public void onResponse(ResultTypeDao data) {
            int code = data.getCode();
            if (code == 0) {

                ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_register_success,2000, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
                // Result code 5 tells the launching activity that an account was created.
                setResult(5);
                epr_loading.setVisibility(View.GONE);
                EPCreateAccountActivity.this.finish();

            } else {
                ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_register_error,2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                epr_loading.setVisibility(View.GONE);
                timer.cancel();
                btn_code_send.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
                disableClick(true);
            }
        }

    }


    /**
     * Email path with the same two checks as the phone path, but the code goes to confirmEmailcode
     * with the token from sendCodeToEmail; serialisation is not wrapped in a try here.
     */
    private void confirmEmailVertifyCode() {

        if (!checkVertifyCode()) {
            return;
        }
        if (!checkEmailPassWordorPhone()){
            return;
        }
        VertifyCodeDao codeDao =new VertifyCodeDao();
        codeDao.setVerifycode(vertifyCode);
        String json = EPUtilsClass.ObjectToJson(codeDao);
        Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("Authorization",tempToken);
        BrinovioGsonRequest<PhoneVertifyDao> mGsonRequest = new BrinovioGsonRequest<PhoneVertifyDao>(Request.Method.POST, EPConstantValue.EP_BASE_URL+"/user/confirmEmailcode", json, PhoneVertifyDao.class,
                new ConfirmEmailCodeListener(),headMap);
        EPApplication.getInstance().getRequestQueue().add(mGsonRequest);
    }
    /**
     * The address and password checks run again because the fields may have changed while the
     * confirm request was pending; on success the email and digest of the password are posted.
     */
    private void sendCreateEmailAcount() {

        if (!checkEmailPassWordorPhone()){
            return;
        }
            if (!checkEmailPassWordorPhone()) {
                return;
            }
        try {
            LoginDao loginDao = new LoginDao();
            loginDao.setEmail(phoneNumber);
            // The password is sent as the result of getMD5, never as typed; getMD5 may throw
            // NoSuchAlgorithmException, which is caught below.
            loginDao.setPassword(BrinovioUtilsClass.getMD5(vertifyPassword));
            String json = EPUtilsClass.ObjectToJson(loginDao);
            CreateEmaileAcount(json);

        } catch (NoSuchAlgorithmException e) {
            epr_loading.setVisibility(View.GONE);
            timer.cancel();
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);
            disableClick(true);
            e.printStackTrace();
        }
    }
    /**
     * Posts to emailReg using the token from the confirm reply, not the one from the code request.
     */
    private void CreateEmaileAcount(String json) {
        Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("Authorization", tempToken);
        BrinovioGsonRequest<ResultTypeDao> mGsonRequest = new BrinovioGsonRequest<ResultTypeDao>(Request.Method.POST, EPConstantValue.EP_BASE_URL + "/user/emailReg", json, ResultTypeDao.class,
                new ResponseEmailListener(), headMap);
        EPApplication.getInstance().getRequestQueue().add(mGsonRequest);
    }
    /**
     * Checks run in a fixed order and stop at the first failure, each showing its own toast,
     * hiding the overlay and re-enabling the buttons: address present, address matches tempPhone,
     * address form, password not all digits, password not all letters, length, then checkPwdSure.
     */
    private boolean checkEmailPassWordorPhone() {
        String phone=edit_phone_number.getText().toString().trim();
        vertifyPassword = eidti_vertify_password.getText().toString().trim();
        if (phone.isEmpty()||phone.isEmpty()) {
            ShowToast.makeTextAnim(this, R.string.ep_tx_phone_or_mail_error,0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            disableClick(true);
            epr_loading.setVisibility(View.GONE);
            return false;
        }
        // Example: the user requests a code for one number, then taps send with an invalid entry;
        // phoneNumber changes but tempPhone keeps the old number, so they differ and creation is
        // refused here.
        if (tempPhone==null ||!phoneNumber.equals(tempPhone)){
            ShowToast.makeTextAnim(this, R.string.ep_tx_phone_or_mail_error,0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            epr_loading.setVisibility(View.GONE);
            disableClick(true);
            return false;
        }
        // The empty branch is the accepted case; only when both tests are false does the method
        // reject.
        if (EPCommonMethod.isNumeric(tempPhone) ||EPCommonMethod.checkEmail(phoneNumber)){

        }else {
            ShowToast.makeTextAnim(this, R.string.ep_tx_phone_or_mail_error,0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            epr_loading.setVisibility(View.GONE);
            disableClick(true);
            return false;
        }
        // vertifyPassword was re-read above, so the checks always use the current field text.
        if (EPCommonMethod.checkPwdAllNumic(vertifyPassword)){
            ShowToast.makeTextAnim(this, R.string.ep_tx_pwd_no_number,0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            epr_loading.setVisibility(View.GONE);
            disableClick(true);
            return false;

        }
        if (EPCommonMethod.isLetter(vertifyPassword)){
            ShowToast.makeTextAnim(this, R.string.ep_tx_pwd_no_letter,0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            epr_loading.setVisibility(View.GONE);
            disableClick(true);
            return false;
        }
        // Bounds are inclusive: 8 and 16 characters pass to checkPwdSure, while 7 or 17 are
        // rejected here.
        if ( vertifyPassword.length()<8 ||vertifyPassword.length()>16 ) {
            ShowToast.makeTextAnim(this, R.string.ep_tx_pwd_over_length,2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            epr_loading.setVisibility(View.GONE);
            disableClick(true);
            return false;
        }else {
            if (!(EPCommonMethod.checkPwdSure(vertifyPassword))){
                ShowToast.makeTextAnim(this, R.string.ep_tx_pwd_illegal,0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                epr_loading.setVisibility(View.GONE);
                disableClick(true);
                return false;
            }
        }
       return true;
    }

    /**
     * Phone code request with the register command; clearing the token first means only this reply
     * can authorise the next step.
     */
    private void verifyPhone(String json) {
        tempToken=null;
        BrinovioGsonRequest<PhoneVertifyDao> mGsonRequest = new BrinovioGsonRequest<PhoneVertifyDao>(Request.Method.POST, EPConstantValue.EP_BASE_URL+"/user/applyverifycode", json, PhoneVertifyDao.class,
                new VertifyPhoneListener(),null);
        EPApplication.getInstance().getRequestQueue().add(mGsonRequest);
    }





    /**
     * Phone registration sends the number as username together with the password digest;
     * validation is repeated because the fields may have changed since the confirm step.
     */
    private void sendCreateAccount() {
        if (!checkEmailPassWordorPhone()){
            return;
        }
        if (!checkEmailPassWordorPhone()){
            return;
        }
        try {
            LoginDao loginDao =new LoginDao();
            loginDao.setUsername(phoneNumber);
            loginDao.setPassword(BrinovioUtilsClass.getMD5(vertifyPassword));
            String json = EPUtilsClass.ObjectToJson(loginDao);
            createAccount(json);
        } catch (NoSuchAlgorithmException e) {
            epr_loading.setVisibility(View.GONE);
            timer.cancel();
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);
            disableClick(true);
            // Unlike the email path, this failure also shows a toast.
            ShowToast.makeTextAnim(this, R.string.ep_tx_vertify_error,2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
        }
    }

    /**
     * Posts to registerverify with the token returned by confirmverifycode.
     */
    private void createAccount(String json) {

        Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("Authorization",tempToken);
        BrinovioGsonRequest<ResultTypeDao> mGsonRequest = new BrinovioGsonRequest<ResultTypeDao>(Request.Method.POST, EPConstantValue.EP_BASE_URL+"/user/registerverify", json, ResultTypeDao.class,
                new ResponseListener(),headMap);
        EPApplication.getInstance().getRequestQueue().add(mGsonRequest);
        }



    /**
     * Handles the registerverify reply; on failure the countdown is stopped and the send button
     * shown so a new code can be requested.
     */
    private class ResponseListener implements BrinovioUIDataListener<ResultTypeDao> {
        @Override
        public void onErrorResponse(VolleyError error) {

            ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_register_error,2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            epr_loading.setVisibility(View.GONE);
            timer.cancel();
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);
            disableClick(true);
        }
        @Override
        public void onResponse(ResultTypeDao data) {
             // Only code 0 counts as success; every other code is treated as a failed
             // registration.
             if (data.getCode() == 0) {
                 ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_register_success,2000, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
                 setResult(5);
                 epr_loading.setVisibility(View.GONE);
                 EPCreateAccountActivity.this.finish();
             }else{
                 ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_register_error,2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                 epr_loading.setVisibility(View.GONE);
                 timer.cancel();
                 btn_code_send.setVisibility(View.VISIBLE);
                 tx_send_time.setVisibility(View.GONE);
                 disableClick(true);
             }


        }
    }
    /**
     * Handles the confirmverifycode reply; every non-zero code keeps tempToken and leaves the
     * countdown running, so the user can correct the code and tap create again.
     */
    private class ConfirmResponseListener implements BrinovioUIDataListener<PhoneVertifyDao> {

        @Override
        public void onErrorResponse(VolleyError error) {

            ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_error_network,2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            epr_loading.setVisibility(View.GONE);
            disableClick(true);
        }

        @Override
        public void onResponse(PhoneVertifyDao data) {
            int code = data.getCode();
            if (code == 0) {
                // The confirm token replaces the code-request token before sendCreateAccount uses
                // it.
                tempToken=data.getToken();
                sendCreateAccount();
            } else if (code == 100007) {//验证码错误
                ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_confirm_code_error_or_format,0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                epr_loading.setVisibility(View.GONE);
                disableClick(true);
            }else if(code == 100035){
                ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_phone_or_mail_error,2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                epr_loading.setVisibility(View.GONE);
                disableClick(true);
            } else {//其他验证码错误
                ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_confirm_code_error_or_format,0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                epr_loading.setVisibility(View.GONE);
                disableClick(true);
            }
        }


    }
    /**
     * Handles the applyverifycode reply; every non-zero code stops the countdown and shows the
     * send button so the user can try again at once.
     */
    private class VertifyPhoneListener implements BrinovioUIDataListener<PhoneVertifyDao> {
        /**
         * Callback method that an error has been occurred with the
         * provided error code and optional user-readable message.
         * @param error VolleyError
         */
        @Override
        public void onErrorResponse(VolleyError error) {
            ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_phone_error,2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            timer.cancel();
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);
            // Clearing tempPhone makes checkEmailPassWordorPhone refuse creation until a new code
            // request succeeds.
            tempPhone=null;

        }

        @Override
        public void onResponse(PhoneVertifyDao data) {
            int code = data.getCode();
            if (code == 0) {
                // Only this branch sets tempToken; after the other branches it stays null from
                // verifyPhone.
                tempToken=data.getToken();
                ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_confirm_send_code_success,0, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
            } else if (code == 102008) {
                    timer.cancel();
                    btn_code_send.setVisibility(View.VISIBLE);
                    tx_send_time.setVisibility(View.GONE);
                ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_phone_sms_error,2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }else if(code == 100035){
                ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_phone_or_mail_error,2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                timer.cancel();
                btn_code_send.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
            }else if (code == 100004) {
                ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_phone_exits,2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                timer.cancel();
                btn_code_send.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
            } else {
                ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_phone_sms_error,2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                timer.cancel();
                btn_code_send.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);

            }

        }


    }

    /**
     * Drives the resend countdown shown in tx_send_time while the send button is hidden.
     */
    private class SendCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public SendCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The ep_time_last format string receives whole seconds left, truncated by integer
            // division.
            String text = String.format(EPCreateAccountActivity.this.getResources().getString(R.string.ep_time_last), (int) (millisUntilFinished / 1000));
            tx_send_time.setText(text);
        }

        @Override
        public void onFinish() {
            // Only the views are restored when time runs out; tempToken and tempPhone are kept, so
            // a code typed later can still be submitted.
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);
        }
    }


}
