/*
 * Signs a user in: the login button's listener reads the username and password, hashes the
 * password with MD5 and wraps both with device and app details into a LoginDao. The LoginDao is
 * sent as JSON to /user/loginV2 through the application's Volley queue. ResponseListener reads the
 * firstInput and loginDao fields that the click filled just before the request. On success it
 * replaces the stored user record, keeps the session name and token, and leaves by a route chosen
 * from the "login" intent extra. On failure it hides the loading overlay and shows a toast.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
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
import com.brinovio.eapilpanorama.dao.LoginResultDao;
import com.brinovio.eapilpanorama.dao.UserInfoDao;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.UUIDS;
import com.brinovio.eapilpanorama.utility.animation.EPCircularProgress;
import com.brinovio.eapilpanorama.utility.network.EPStringRequest;
import com.brinovio.eapilpanorama.utility.utils.EPNavHelpUtils;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;
import com.google.gson.Gson;

import java.security.NoSuchAlgorithmException;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.BrinovioDb;
import org.brinovio.master.BrinovioUtilsClass;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.core.EPActivityManager;
import org.brinovio.master.http.BrinovioUIDataListener;

/**
 * 登录页面
 */
public class EPLoginActivity extends BrinovioActivity {

    /**
     * Filled through ViewInject from the layout ids; fields whose annotation has a click attribute
     * send their taps to onViewClick.
     */
    @ViewInject(id = R.id.ep_btn_login)
    Button btn_login;
    @ViewInject(click = "onViewClick", id = R.id.ep_img_password_see)
    CheckBox img_see_pwd;
    @ViewInject(id = R.id.ep_tx_common_title)
    TextView tx_title;
    @ViewInject(id = R.id.ep_edit_username)
    EPClearEditText username_edit;
    @ViewInject(id = R.id.ep_edit_password)
    EPClearEditText password_edit;
    @ViewInject(click = "onViewClick", id = R.id.ep_lr_user_info_back)
    RelativeLayout tx_ngv_back;
    @ViewInject(click = "onViewClick", id = R.id.ep_tx_forget_pwd)
    TextView tx_forget_pwd;
    @ViewInject(id = R.id.ep_login_loading_animate)
    EPCircularProgress loadingProgress;
    @ViewInject(id = R.id.epr_login_loading)
    RelativeLayout loadingView;
    @ViewInject(click = "onViewClick", id = R.id.ep_tx_create_account)
    TextView tx_create_account;

    /**
     * Parses the login reply into LoginResultDao; created in onCreate before any request can be
     * sent.
     */
    private Gson gson;
    /**
     * Trimmed username from the latest login tap; onResponse stores it as the input session once
     * the server accepts the login.
     */
    private String firstInput = null;
    /**
     * Value of the "login" intent extra. "device" and "user" pick the route after a successful
     * login; anything else, including null, opens EPMainActivity.
     */
    private String loginType = null;
    /**
     * Request built by the latest login tap; kept so onResponse can copy its hashed password into
     * the saved user record.
     */
    private LoginDao loginDao;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_login);
        EPNavHelpUtils.initState(this);
        //设置确定按钮点击事件
        btn_login.setOnClickListener(new OnOKClickListener());
        tx_title.setText(getResources().getString(R.string.ep_login_text));
        gson = new Gson();
        // Read once at creation; a missing extra leaves this null and falls through to the default
        // route.
        loginType = getIntent().getStringExtra("login");
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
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


    /**
     * The ViewInject click attributes name this method as a string, so renaming it breaks those
     * bindings. Back pops every tracked activity except EPMainActivity before finishing.
     * Forgot-password and create-account open with request codes 8 and 7, which onActivityResult
     * passes to the superclass without reading.
     */
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.ep_img_password_see:
                EPCommonMethod.getPasswordVisiliblty(password_edit);
                break;

            case R.id.ep_lr_user_info_back:
                EPActivityManager.getActivityManager().popAllActivityExceptOne(EPMainActivity.class);
                finish();
                break;
            case R.id.ep_tx_forget_pwd:
                Intent intent = new Intent(this, EPRestorePasswordActivity.class);
                startActivityForResult(intent, 8);
                break;

            case R.id.ep_tx_create_account:
                Intent createAccountIntent = new Intent(this, EPCreateAccountActivity.class);
                startActivityForResult(createAccountIntent, 7);
                break;
        }

    }

    //返回键时关闭除主页面外的所有页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first pops every tracked activity except EPMainActivity; both branches then hand
        // the event to the superclass, so default key handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EPActivityManager.getActivityManager().popAllActivityExceptOne(EPMainActivity.class);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Login button handler; taps that the fast-click helper flags are dropped, so a quick double
     * tap sends a single request.
     */
    private class OnOKClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            boolean isFastClick = EPNoFastClickUtils.isFastClick();
            if (isFastClick) {
                return;
            }
            // Kept in a field rather than a local because onResponse reads it after the reply
            // arrives.
            firstInput = username_edit.getText().toString().trim();
            //获取密码输入框中的所有内容
            String password = password_edit.getText().toString().trim();
            if (password.length() != 0 || password.length() >= 6 || password.length() <= 16) {


                // Both fields must be non-empty; otherwise the input-error toast appears and no
                // request is sent.
                if (firstInput != null && firstInput.length() > 0 && password.length() > 0) {
                    try {
                        loginDao = new LoginDao();
                        loginDao.setLogname(firstInput);
                        loginDao.setAppKey(EPConstantValue.JPUSH_KEY);
                        // Device model, OS release, app version and a device id travel with the
                        // credentials.
                        String phoneType = android.os.Build.MODEL;
                        loginDao.setUnitType(phoneType);
                        String systemVersion = android.os.Build.VERSION.RELEASE;
                        loginDao.setSystemVersion(systemVersion);
                        String version = EPCommonMethod.getCurrentVersion(EPLoginActivity.this);
                        loginDao.setAppVersion(version);
                        // Only the value from BrinovioUtilsClass.getMD5 goes into the request; the
                        // typed password stays in this local.
                        loginDao.setPassword(BrinovioUtilsClass.getMD5(password));
                        String uniqueID = UUIDS.getUniquePsuedoID(false);
                        loginDao.setUniqueidf(uniqueID);
                        String jsonStr = EPUtilsClass.ObjectToJson(loginDao);
                        login(jsonStr);
                    } catch (NoSuchAlgorithmException e) {
                        // If hashing fails, the message is printed and no request is sent, with no
                        // toast.
                        System.out.print(e.getMessage());
                    }
                } else {
                    ShowToast.makeTextAnim(EPLoginActivity.this, R.string.ep_tx_login_input_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                }

            } else {
                ShowToast.makeTextAnim(EPLoginActivity.this, R.string.ep_tx_pwd_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                firstInput = null;
            }
        }
    }


    /**
     * 登录
     *
     * @param param 登录请求的JSON内容
     */
    private void login(String param) {
        // Shows the loading overlay; only the failure paths of ResponseListener hide it again,
        // because on success the activity finishes.
        loadingView.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.VISIBLE);
        // ResponseListener receives both the reply and network errors for this request.
        EPStringRequest stringRequest = new EPStringRequest(Request.Method.POST, EPConstantValue.EP_BASE_URL + "/user/loginV2",
                param, new ResponseListener(), null);
        EPApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the login reply; its callbacks depend on loginDao and firstInput from the click that
     * sent the request.
     */
    private class ResponseListener implements BrinovioUIDataListener<String> {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Network failures hide the overlay and show a network-error toast; the entered text
            // stays in the fields.
            loadingView.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.GONE);

            ShowToast.makeTextAnim(EPLoginActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);

        }

        @Override
        public void onResponse(String response) {
            // A reply that lacks the text "code" is not parsed and counts as a failed login.
            if (response.contains("code")) {
                btn_login.setClickable(true);
                LoginResultDao resultDao = gson.fromJson(response, LoginResultDao.class);
                // Code 0 means success; any other code hides the overlay and shows the login-error
                // toast.
                if (resultDao.getCode() == 0) {

                    UserInfoDao infoDao = new UserInfoDao();
                    // The stored password is the hashed value from the request, not the typed
                    // text.
                    infoDao.setPassword(loginDao.getPassword());
                    infoDao.setPhone(resultDao.getPhoneNum());
                    infoDao.setUsername(resultDao.getNickname());
                    infoDao.setEmail(resultDao.getEmail());
                    infoDao.setPicUrl(resultDao.getPictureUrl());
                    BrinovioDb dbManager = EPUtilsClass.getDb();
                    // Clearing the table before saving leaves this login as the only UserInfoDao
                    // record.
                    dbManager.deleteAll(UserInfoDao.class);
                    dbManager.save(infoDao);
                    // The session name is the trimmed username as typed; the token comes from the
                    // reply.
                    EPUtilsClass.setInputSession(firstInput);
                    EPUtilsClass.setToken(resultDao.getToken());
                    ShowToast.makeTextAnim(EPLoginActivity.this, R.string.ep_login_success, 0, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
                    // "device" opens EPChooseDeviceActivity, "user" returns to the caller, and
                    // anything else opens EPMainActivity; every route finishes this activity.
                    if (loginType != null && loginType.equals("device")) {
                        EPLoginActivity.this.startActivity(new Intent(EPLoginActivity.this, EPChooseDeviceActivity.class));
                        EPLoginActivity.this.finish();
                    } else if (loginType != null && loginType.equals("user")) {
                        EPLoginActivity.this.finish();
                    } else {
                        EPLoginActivity.this.startActivity(new Intent(EPLoginActivity.this, EPMainActivity.class));
                        EPLoginActivity.this.finish();
                    }

                } else {
                    loadingView.setVisibility(View.GONE);
                    loadingProgress.setVisibility(View.GONE);
                    ShowToast.makeTextAnim(EPLoginActivity.this, R.string.ep_tx_login_error, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                }
            } else {
                loadingView.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
                ShowToast.makeTextAnim(EPLoginActivity.this, R.string.ep_tx_login_error, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }
    }
}
