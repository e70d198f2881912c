/*
 * Runs a two-step password change for the signed-in user. changePwd checks the three fields
 * locally, then vertifyFirstPwd posts the MD5 of the old password to be checked. On code 0,
 * CurrentPwdListener calls changePwdConfirm, which posts the old and confirmed passwords, both
 * hashed. ChangePassword then reports the result. The loading overlay stays up from the first
 * request until either request fails or the final reply arrives, and first_pwd and again_pwd carry
 * the typed values from one step to the next.
 */
package com.brinovio.eapilpanorama.ui;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.component.EPClearEditText;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.ChangePasswordDao;
import com.brinovio.eapilpanorama.dao.PasswordDao;
import com.brinovio.eapilpanorama.dao.ResultTypeDao;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.ShowToast;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.BrinovioUtilsClass;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;

public class EPChangePassWordActivity extends BrinovioActivity {
    @ViewInject(id = R.id.ep_btn_nav_share)
    private ImageButton imgbtn_share;
    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView tx_title;
    @ViewInject(id = R.id.ep_edit_again_pwd)
    private EPClearEditText edit_again_pwd;
    @ViewInject(id = R.id.ep_edit_new_pwd)
    private EPClearEditText edit_new_pwd;
    @ViewInject(id = R.id.ep_edit_first_pwd)
    private EPClearEditText edit_first_pwd;
    @ViewInject(id = R.id.ep_btn_change_password_ok, click = "onClick")
    private Button btn_ok;
    @ViewInject(id = R.id.ep_lr_nav_local_back, click = "onClick")
    private RelativeLayout img_back;
    @ViewInject(id = R.id.epl_loading_pwd)
    private RelativeLayout animateView;
    @ViewInject(id = R.id.ep_img_old_passwoed_see, click = "onClick")
    private CheckBox img_old_pwd_see;
    @ViewInject(id = R.id.ep_img_new_passwoed_see, click = "onClick")
    private CheckBox img_new_pwd_see;
    @ViewInject(id = R.id.ep_img_again_passwoed_see, click = "onClick")
    private CheckBox img_again_pwd_see;
    /**
     * Trimmed old password, captured in vertifyFirstPwd and hashed again in changePwdConfirm, so
     * both requests send the value that was present when verification started.
     */
    private String first_pwd;
    /**
     * Trimmed confirm-field text, read only after the server accepts the old password; changePwd
     * has already required it to equal the new password.
     */
    private String again_pwd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epchange_pass_word);
        tx_title.setText(R.string.change_password);
        imgbtn_share.setVisibility(View.GONE);
        // setFilters replaces the whole filter array, so each field keeps only the filter returned
        // by EPCommonMethod.addFilter().
        edit_again_pwd.setFilters(new InputFilter[]{EPCommonMethod.addFilter()});
        edit_new_pwd.setFilters(new InputFilter[]{EPCommonMethod.addFilter()});
        edit_first_pwd.setFilters(new InputFilter[]{EPCommonMethod.addFilter()});
    }

    /**
     * Single handler that the click attributes of the ViewInject annotations point to, dispatching
     * on the clicked view's id; each eye checkbox toggles the visibility of its own field.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ep_lr_nav_local_back:
                finish();
                break;
            case R.id.ep_btn_change_password_ok:
                changePwd();
                break;
            case R.id.ep_img_old_passwoed_see:
                EPCommonMethod.getPasswordVisiliblty(edit_first_pwd);
                break;
            case R.id.ep_img_new_passwoed_see:
                EPCommonMethod.getPasswordVisiliblty(edit_new_pwd);
                break;
            case R.id.ep_img_again_passwoed_see:
                EPCommonMethod.getPasswordVisiliblty(edit_again_pwd);
                break;
        }
    }
    /**
     * Checks run in a fixed order and only the first failure is shown, then nothing is sent; only
     * input that passes every check reaches vertifyFirstPwd. All three values are trimmed, so a
     * field of spaces counts as empty.
     */
    private void changePwd(){
        String old_pwd=edit_first_pwd.getText().toString().trim();
        String new_pwd=edit_new_pwd.getText().toString().trim();
        String Confirm_pwd=edit_again_pwd.getText().toString().trim();
        if (old_pwd.isEmpty()){
            ShowToast.makeTextAnim(this, R.string.first_password_error,Toast.LENGTH_SHORT, R.style.anim_view,R.drawable.ep_shape_toast__bg);
        }else if (new_pwd.isEmpty()||Confirm_pwd.isEmpty()){
            ShowToast.makeTextAnim(this, R.string.ep_new_pwd_error,Toast.LENGTH_SHORT, R.style.anim_view,R.drawable.ep_shape_toast__bg);
        }else if(EPCommonMethod.checkPwdAllNumic(new_pwd)) {
            ShowToast.makeTextAnim(this, R.string.ep_tx_pwd_no_number, Toast.LENGTH_SHORT, R.style.anim_view,R.drawable.ep_shape_toast__bg);
        }else if(EPCommonMethod.isLetter(new_pwd)) {
            ShowToast.makeTextAnim(this, R.string.ep_tx_pwd_no_letter, Toast.LENGTH_SHORT, R.style.anim_view,R.drawable.ep_shape_toast__bg);
        }else if (new_pwd.length()<8||new_pwd.length()>16){
            ShowToast.makeTextAnim(this, R.string.ep_tx_pwd_over_length,Toast.LENGTH_SHORT, R.style.anim_view,R.drawable.ep_shape_toast__bg);
        }else if (!new_pwd.equals(Confirm_pwd)){
            ShowToast.makeTextAnim(this, R.string.ep_pwd_not_same,Toast.LENGTH_SHORT, R.style.anim_view,R.drawable.ep_shape_toast__bg);
        }else if(!EPCommonMethod.checkPwdSure(new_pwd)){
            ShowToast.makeTextAnim(this, R.string.ep_tx_pwd_illegal, Toast.LENGTH_SHORT, R.style.anim_view,R.drawable.ep_shape_toast__bg);
        }else {
            vertifyFirstPwd();
        }
    }
    /**
     * Second request, reached only from CurrentPwdListener after code 0. It sends the old password
     * and the confirmed new password, each MD5-hashed, under the same Authorization token header
     * as the first request.
     */
    private void changePwdConfirm(){
        ChangePasswordDao changePasswordDao = new ChangePasswordDao();
        // If getMD5 throws, the trace is printed and the setter is skipped, but the request is
        // still built and sent with that field unset.
        try {
            changePasswordDao.setPassword(BrinovioUtilsClass.getMD5(first_pwd));
            changePasswordDao.setPasswordnew(BrinovioUtilsClass.getMD5(again_pwd));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        String enjson = EPUtilsClass.ObjectToJson(changePasswordDao);
        Map<String, String> head = new HashMap<>();
        try {
            head.put("Authorization", EPUtilsClass.getEncodeToken());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The reply is parsed as ResultTypeDao and delivered to a new ChangePassword listener,
        // which owns hiding the overlay from here on.
        BrinovioGsonRequest eapGsonRequest = new BrinovioGsonRequest(Request.Method.POST
                ,EPConstantValue.EP_BASE_URL + "/user/updatepasswd",enjson, ResultTypeDao.class,
                new ChangePassword(),head);
        EPApplication.getInstance().getRequestQueue().add(eapGsonRequest);
    }
    private void vertifyFirstPwd(){
        // Shown before the request goes out; it is hidden on every error and every non-zero code
        // in the two listeners, and stays visible through the successful hand-off to
        // changePwdConfirm.
        animateView.setVisibility(View.VISIBLE);
        first_pwd=edit_first_pwd.getText().toString().trim();
        PasswordDao passwordDao = new PasswordDao();
        // changePwd already rejects an empty old password, so the else branch is reached only if
        // this method is called by some other path.
        if (!first_pwd.isEmpty()) {
                try {
                    passwordDao.setPassword(BrinovioUtilsClass.getMD5(first_pwd));
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                String enJson = EPUtilsClass.ObjectToJson(passwordDao);
                Map<String, String> head = new HashMap<>();
            try {
                head.put("Authorization", EPUtilsClass.getEncodeToken());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
                BrinovioGsonRequest brinovioGsonRequest = new BrinovioGsonRequest<ResultTypeDao>(Request.Method.POST,
                        EPConstantValue.EP_BASE_URL + "/user/queryCurrentPwd", enJson, ResultTypeDao.class,
                        new CurrentPwdListener(), head);
                EPApplication.getInstance().getRequestQueue().add(brinovioGsonRequest);
        }else{
            ShowToast.makeTextAnim(this, R.string.first_password_error,Toast.LENGTH_SHORT, R.style.anim_view,R.drawable.ep_shape_toast__bg);
        }
    }
    /**
     * Handles the reply to the old-password check. A zero code chains straight into the change
     * request without hiding the overlay; any other outcome hides the overlay and stops the flow.
     */
    private class CurrentPwdListener implements BrinovioUIDataListener<ResultTypeDao>{

        @Override
        public void onErrorResponse(VolleyError error) {
            animateView.setVisibility(View.GONE);
            // An HTTP 401 forces a logout instead of showing a toast. Any other failure, including
            // one with no network response at all, shows the generic network message.
            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401){
                EPUtilsClass.forceToLogout();
            } else {
                // Passes 2000 as the duration here, where the other toasts in this class pass
                // Toast.LENGTH_SHORT.
                ShowToast.makeTextAnim(EPChangePassWordActivity.this,
                        R.string.ep_tx_error_network,
                        2000,
                        R.style.anim_view,
                        R.drawable.ep_shape_toast__bg);
            }
        }

        @Override
        public void onResponse(ResultTypeDao response) {
            // Only code 0 continues the flow; the confirm field is read at this moment, not when
            // the button was pressed.
            if (response.getCode()==0){
                again_pwd=edit_again_pwd.getText().toString().trim();
                changePwdConfirm();
            }else {
                animateView.setVisibility(View.GONE);
                ShowToast.makeTextAnim(EPChangePassWordActivity.this, R.string.ep_old_pwd_vertify_error,Toast.LENGTH_SHORT, R.style.anim_view,R.drawable.ep_shape_toast__bg);
            }
        }
    }
    /**
     * Handles the final change request. Error handling matches CurrentPwdListener: 401 forces a
     * logout, and anything else shows the network message.
     */
    private class ChangePassword implements BrinovioUIDataListener<ResultTypeDao>{

        @Override
        public void onErrorResponse(VolleyError error) {
            animateView.setVisibility(View.GONE);
            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401){
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPChangePassWordActivity.this,
                        R.string.ep_tx_error_network,
                        2000,
                        R.style.anim_view,
                        R.drawable.ep_shape_toast__bg);
            }
        }

        @Override
        public void onResponse(ResultTypeDao response) {
            animateView.setVisibility(View.GONE);
            int code = response.getCode();
            // On success the green toast is shown and the activity closes. Code 100018 reuses the
            // passwords-differ message, and any other code shows a generic failure while the
            // screen stays open for another try.
            if(code == 0){
                ShowToast.makeTextAnim(EPChangePassWordActivity.this, R.string.change_success,
                        Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
                EPChangePassWordActivity.this.finish();
            } else if (code == 100018) {
                ShowToast.makeTextAnim(EPChangePassWordActivity.this, R.string.ep_pwd_not_same,
                        Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }else{
                ShowToast.makeTextAnim(EPChangePassWordActivity.this, R.string.change_failed,
                        Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }
    }

}
