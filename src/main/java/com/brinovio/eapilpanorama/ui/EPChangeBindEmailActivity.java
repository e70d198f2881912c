/*
 * Runs the two-stage flow for changing the account's bound email, chaining Volley POST requests
 * whose listeners each start the next step. The send button checks both addresses, matches the
 * current address on the server, then asks the server to email a code to the new address, which
 * returns a token and starts a countdown. The confirm button posts the typed code with that token
 * as Authorization header; on success it posts the change itself, and then updates the local user
 * record and returns the new address to the caller. The fields confirmToken and new_mail carry
 * state between the two stages, so confirmation only works after a send has succeeded.
 */
package com.brinovio.eapilpanorama.ui;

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
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.component.EPClearEditText;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.ConfirmEmailCodeDao;
import com.brinovio.eapilpanorama.dao.EPCurrentVerifyDao;
import com.brinovio.eapilpanorama.dao.MailVertifyDao;
import com.brinovio.eapilpanorama.dao.ResultTypeDao;
import com.brinovio.eapilpanorama.dao.UserInfoDao;
import com.brinovio.eapilpanorama.dao.VertifyCodeDao;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.SendCountDownTimer;
import com.brinovio.eapilpanorama.utility.ShowToast;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;

/**
 * 修改绑定邮箱页面
 */
public class EPChangeBindEmailActivity extends BrinovioActivity {
    @ViewInject(id = R.id.ep_edit_first_mail)
    private EPClearEditText edit_first_mail;  //当前邮箱
    @ViewInject(id = R.id.ep_edit_new_mail)
    private EPClearEditText edit_new_mail; //新邮箱
    @ViewInject(id = R.id.ep_new_mail_vertify_code)
    private EPClearEditText edit_vertify; //验证码
    /**
     * The annotation names onClick as the click handler, so this button, the send button and the
     * back layout all route their clicks into the switch in onClick.
     */
    @ViewInject(click = "onClick", id = R.id.ep_btn_changge_bind_mail_ok)
    private Button btn_ok; //确定
    @ViewInject(id = R.id.ep_tx_change_main_last_send_time)
    private TextView tx_send_time; //发送，倒计时
    @ViewInject(click = "onClick", id = R.id.ep_btn_new_mail_vertify_send)
    private Button btn_send_vertify; //发送

    @ViewInject(click = "onClick", id = R.id.ep_lr_nav_local_back)
    private RelativeLayout img_back;
    @ViewInject(id = R.id.ep_btn_nav_share)
    private ImageButton imgbtn_share;
    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView tx_title;

    /**
     * Kept so a later successful send can cancel the running countdown before starting a new one
     * on the same views.
     */
    private SendCountDownTimer timer;

    @ViewInject(id = R.id.epl_loading_mail)
    private RelativeLayout animateView;

    /**
     * Stays null until SendVertifyLinstener receives code 0 and stores the server token;
     * confirmVertify refuses to post a code while it is null.
     */
    private String confirmToken;

    /**
     * Captured from the new-email field in sendVertify, at send time. The send-code request, the
     * bind request, the local database update and the result intent all use it. Edits made to the
     * field after sending therefore do not reach those steps.
     */
    private String new_mail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epchange_bind_email);
        imgbtn_share.setVisibility(View.GONE);
        tx_title.setText(R.string.change_bing_mail);
    }

    /**
     * Dispatches on view id. Send and confirm each start a separate request chain whose progress
     * is reported only through the listener classes below.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ep_btn_new_mail_vertify_send://发送邮箱验证码
                // Each check returns early with a toast. Failures of the current-address checks
                // use ep_old_mail_error and failures of the new-address checks use mail_error.
                // Only when every check passes is a request sent.
                if (edit_first_mail.getText().toString().trim().length() == 0) {
                    ShowToast.makeTextAnim(this, R.string.ep_old_mail_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    return;
                }
                if (!EPCommonMethod.checkEmail(edit_first_mail.getText().toString().trim())) {
                    ShowToast.makeTextAnim(this, R.string.ep_old_mail_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    return;
                }
                if (edit_first_mail.getText().toString().trim().length() == 0) {
                    ShowToast.makeTextAnim(this, R.string.mail_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    return;
                }
                if (!EPCommonMethod.checkEmail(edit_new_mail.getText().toString().trim())) {
                    ShowToast.makeTextAnim(this, R.string.mail_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    return;
                }
                // Starts the first request of the send chain. Nothing is disabled here, so
                // repeated taps queue repeated chains.
                sendVertify();

                break;
            case R.id.ep_btn_changge_bind_mail_ok://修改绑定邮箱
                confirmVertify();
                break;
            case R.id.ep_lr_nav_local_back: //返回
                this.finish();
                break;
        }
    }

    /**
     * 提交验证码
     */
    private void confirmVertify() {
        // The checks run in a fixed order: empty addresses, then empty code, then the format of
        // each address. The first failing check decides which message the user sees.
        if (edit_first_mail.getText().toString().trim().isEmpty() || edit_new_mail.getText().toString().trim().isEmpty()) {
            ShowToast.makeTextAnim(this, R.string.mail_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            return;
        }
        //判断验证码是否为空
        if (edit_vertify.getText().toString().trim().isEmpty()) {
            ShowToast.makeTextAnim(this, R.string.ep_confirm_code_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            return;
        }
        //判断当前邮箱是否符合规则
        if (!EPCommonMethod.checkEmail(edit_first_mail.getText().toString().trim())) {
            ShowToast.makeTextAnim(this, R.string.ep_orgin_email_format_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            return;
        }
        //判断新邮箱是否符合规则
        if (!EPCommonMethod.checkEmail(edit_new_mail.getText().toString().trim())) {
            ShowToast.makeTextAnim(this, R.string.ep_new_email_format_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            return;
        }
        //提交验证码
        animateView.setVisibility(View.VISIBLE);
        String conform = edit_vertify.getText().toString().trim();
        if (!conform.isEmpty()) {
            VertifyCodeDao dao = new VertifyCodeDao();
            dao.setVerifycode(conform);
            String param = EPUtilsClass.ObjectToJson(dao);
            // A null token means no send in this activity instance has succeeded yet. The code
            // cannot be checked without it, so the overlay is removed and an error toast is shown.
            if (confirmToken != null) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Authorization", confirmToken);
                // The server-issued token goes out raw as the Authorization header, unlike the
                // other requests, which use EPUtilsClass.getEncodeToken().
                BrinovioGsonRequest<ResultTypeDao> gsonRequest = new BrinovioGsonRequest<ResultTypeDao>(Request.Method.POST, EPConstantValue.EP_BASE_URL + "/user/confirmEmailcode", param, ResultTypeDao.class, new ConfirmEmailVertifyListener(), map);
                EPApplication.getInstance().getRequestQueue().add(gsonRequest);
            } else {
                ShowToast.makeTextAnim(this, R.string.ep_confirm_code_error, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                animateView.setVisibility(View.GONE);
            }


        }

    }

    /**
     * 提交邮箱修改
     */
    private void changBindEmail() {
        // Called only from ConfirmEmailVertifyListener after the code has been accepted. The
        // current address is re-read from the field, while the new address comes from new_mail as
        // stored at send time.
        ConfirmEmailCodeDao dao = new ConfirmEmailCodeDao();
        dao.setCmd("change");
        dao.setCurrentEmail(edit_first_mail.getText().toString().trim());
        dao.setNewEmail(new_mail);
        String param = EPUtilsClass.ObjectToJson(dao);
        Map<String, String> map = new HashMap<>();
        // If token encoding throws, the stack trace is printed and the request is still queued,
        // only without an Authorization header.
        try {
            String token = EPUtilsClass.getEncodeToken();
            map.put("Authorization", token);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        BrinovioGsonRequest<ResultTypeDao> gsonRequest = new BrinovioGsonRequest<>(Request.Method.POST, EPConstantValue.EP_BASE_URL + "/user/bindEmail", param, ResultTypeDao.class, new ChangeBindMailListener(), map);
        EPApplication.getInstance().getRequestQueue().add(gsonRequest);
    }

    /**
     * 发送邮箱验证码
     */
    private void sendVertify() {
        // new_mail is stored here, before any network call, so the later listeners can read it.
        String first = edit_first_mail.getText().toString().trim();
        new_mail = edit_new_mail.getText().toString().trim();
        vertifyCurrentEmail(first);
    }

    /**
     * 匹配当前注册邮箱
     */
    private void vertifyCurrentEmail(String first) {
        // Asks the server whether the typed current address matches the account.
        // VertifyMaileListener continues the chain only on a success code.
        EPCurrentVerifyDao dao = new EPCurrentVerifyDao();
        dao.setCurrentEmail(first);
        String param = EPUtilsClass.ObjectToJson(dao);
        Map<String, String> map = new HashMap<>();
        try {
            String token = EPUtilsClass.getEncodeToken();
            map.put("Authorization", token);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        BrinovioGsonRequest<ResultTypeDao> gsonRequest = new BrinovioGsonRequest<>(Request.Method.POST, EPConstantValue.EP_BASE_URL + "/user/verifyCurrentEmail", param, ResultTypeDao.class, new VertifyMaileListener(), map);
        EPApplication.getInstance().getRequestQueue().add(gsonRequest);
    }

    /**
     * 验证token验证码是否准确
     */
    private boolean getIsSuccess(int code) {
        // Maps a response code to success. Only 0 yields true. The explicit 100003 case and any
        // unlisted code both fall through to false, so for example 100031 returns false.
        boolean isSuccess = false;
        switch (code) {
            case 0:
                isSuccess = true;
                break;
            case 100003:
                isSuccess = false;
                break;

        }
        return isSuccess;
    }

    /**
     * 验证旧邮箱，正确，发送新邮箱验证码
     * code==0 发送新邮箱验证码
     */
    class VertifyMaileListener implements BrinovioUIDataListener<ResultTypeDao> {

        @Override
        public void onErrorResponse(VolleyError error) {
            // A 401 status forces a logout. Any other status, or an error with no network
            // response, hides the overlay and reports that the current address was not accepted.
            if (error != null && error.networkResponse != null) {
                if (error.networkResponse.statusCode == 401) {
                    EPUtilsClass.forceToLogout();
                } else {
                    animateView.setVisibility(View.GONE);
                    ShowToast.makeTextAnim(EPChangeBindEmailActivity.this, R.string.first_maile_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                }
            } else {
                animateView.setVisibility(View.GONE);
                ShowToast.makeTextAnim(EPChangeBindEmailActivity.this, R.string.first_maile_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }

        @Override
        public void onResponse(ResultTypeDao response) {
            // The overlay is hidden before branching, so the follow-up send request runs without
            // it.
            animateView.setVisibility(View.GONE);
            final int code = response.getCode();
            if (getIsSuccess(code)) {
                //相应后修改邮箱，等发送验证码
                MailVertifyDao mailDao = new MailVertifyDao();
                mailDao.setCmd("change");
                mailDao.setEmail(new_mail);
                // The language is picked by the first match in order. A country containing "CN"
                // gives "zh"; otherwise a language containing "en" gives "en", then "ja" gives
                // "ja". A device with language "fr" and country "FR" matches none, and null is
                // passed to setLanguage.
                String language = null;
                boolean isChina = EPCommonMethod.getlanguageCountry(EPChangeBindEmailActivity.this).contains("CN");
                if (isChina) {
                    language = "zh";
                } else {
                    boolean isEnglisg = EPCommonMethod.getlanguage(EPChangeBindEmailActivity.this).contains("en");
                    if (isEnglisg) {
                        language = "en";
                    } else {
                        boolean isJapanese = EPCommonMethod.getlanguage(EPChangeBindEmailActivity.this).contains("ja");
                        if (isJapanese) {
                            language = "ja";
                        }
                    }
                }
                mailDao.setLanguage(language);
                String param = EPUtilsClass.ObjectToJson(mailDao);
                Map<String, String> headers = new HashMap<>();
                try {
                    String token = EPUtilsClass.getEncodeToken();
                    headers.put("Authorization", token);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                // The response is parsed as ConfirmEmailCodeDao rather than ResultTypeDao because
                // SendVertifyLinstener reads a token from it as well as a code.
                BrinovioGsonRequest<ConfirmEmailCodeDao> gsonRequest = new BrinovioGsonRequest<ConfirmEmailCodeDao>(Request.Method.POST, EPConstantValue.EP_BASE_URL + "/user/sendCodeToEmail", param, ConfirmEmailCodeDao.class, new SendVertifyLinstener(), headers);
                EPApplication.getInstance().getRequestQueue().add(gsonRequest);
            } else {
                // Any non-zero code from the current-address check ends the chain here, and no
                // code is sent to the new address.
                ShowToast.makeTextAnim(EPChangeBindEmailActivity.this, R.string.first_maile_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }

        }
    }

    /**
     * 发送新邮箱验证码的回调
     */
    private class SendVertifyLinstener implements BrinovioUIDataListener<ConfirmEmailCodeDao> {

        @Override
        public void onErrorResponse(VolleyError error) {
            animateView.setVisibility(View.GONE);
            // Makes the send button clickable again on failure so the user can retry.
            btn_send_vertify.setClickable(true);
            if (error != null && error.networkResponse != null) {
                if (error.networkResponse.statusCode == 401) {
                    EPUtilsClass.forceToLogout();
                } else {
                    ShowToast.makeTextAnim(EPChangeBindEmailActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                }
            } else {
                ShowToast.makeTextAnim(EPChangeBindEmailActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }

        @Override
        public void onResponse(ConfirmEmailCodeDao response) {
            animateView.setVisibility(View.GONE);
            int code = response.getCode();
            if (code == 0) {
                ShowToast.makeTextAnim(EPChangeBindEmailActivity.this, R.string.ep_confirm_send_code_success, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
                // Saved for confirmVertify, which sends it as the Authorization header when
                // checking the code.
                confirmToken = response.getToken();
                //倒计时
                btn_send_vertify.setVisibility(View.GONE);
                tx_send_time.setVisibility(View.VISIBLE);
                // Cancelling first prevents two timers from writing to the same text view and
                // button.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                // Arguments are 60 * 1000 = 60000 ms in total with 1000 ms between ticks, so about
                // sixty updates; the text view, the send button and the ep_time_last label are
                // passed along.
                timer = new SendCountDownTimer(60 * 1000, 1000, tx_send_time, btn_send_vertify, getResources().getString(R.string.ep_time_last));
                timer.start();
            } else if (code == 100027) {
                ShowToast.makeTextAnim(EPChangeBindEmailActivity.this, R.string.ep_new_email_has_register, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            } else if (code == 100031) {
                ShowToast.makeTextAnim(EPChangeBindEmailActivity.this, R.string.ep_confirm_send_code_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }

        }
    }

    /**
     * 验证新邮箱验证码的回调
     */
    private class ConfirmEmailVertifyListener implements BrinovioUIDataListener<ResultTypeDao> {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Same error pattern as the other listeners: 401 logs the user out, and every other
            // failure shows the network error toast.
            animateView.setVisibility(View.GONE);
            if (error != null && error.networkResponse != null) {
                if (error.networkResponse.statusCode == 401) {
                    EPUtilsClass.forceToLogout();
                } else {
                    ShowToast.makeTextAnim(EPChangeBindEmailActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                }
            } else {
                ShowToast.makeTextAnim(EPChangeBindEmailActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }

        @Override
        public void onResponse(ResultTypeDao response) {

            animateView.setVisibility(View.GONE);
            int code = response.getCode();
            // Uses getIsSuccess, so only code 0 moves on to the bind request; every other code
            // reports a wrong verification code.
            if (getIsSuccess(code)) { //如果验证码正确
                //提交邮箱修改
                changBindEmail();
            } else {
                ShowToast.makeTextAnim(EPChangeBindEmailActivity.this, R.string.ep_mail_vertify_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }
    }

    /**
     * 提交邮箱修改的回调，判断修改结果
     */
    private class ChangeBindMailListener implements BrinovioUIDataListener<ResultTypeDao> {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Hiding the overlay first keeps it from staying visible if the bind request fails.
            animateView.setVisibility(View.GONE);
            if (error != null && error.networkResponse != null) {
                if (error.networkResponse.statusCode == 401) {
                    EPUtilsClass.forceToLogout();
                } else {
                    ShowToast.makeTextAnim(EPChangeBindEmailActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                }
            } else {
                ShowToast.makeTextAnim(EPChangeBindEmailActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }

        @Override
        public void onResponse(ResultTypeDao response) {
            animateView.setVisibility(View.GONE);
            // On code 0 the local copy is updated before the screen closes, so the stored user
            // matches the server.
            if (response.getCode() == 0) {
                ShowToast.makeTextAnim(EPChangeBindEmailActivity.this, R.string.change_success, 2000, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
                //更新本地数据库
                UserInfoDao info = EPUtilsClass.getDb().findAll(UserInfoDao.class).get(0);
                info.setEmail(new_mail);
                EPUtilsClass.getDb().update(info);
                EPUtilsClass.getDb().save(info);
                // The calling screen receives RESULT_OK with the new address under the extra key
                // "email". Any non-zero code instead leaves the activity open with a failure
                // toast.
                Intent intent = new Intent();
                intent.putExtra("email", new_mail);
                EPChangeBindEmailActivity.this.setResult(RESULT_OK, intent);
                EPChangeBindEmailActivity.this.finish();
            } else {
                ShowToast.makeTextAnim(EPChangeBindEmailActivity.this, R.string.change_failed, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }

        }
    }
}
