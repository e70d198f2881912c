/*
 * Lets a signed-in user set a new password: two masked fields are checked locally, and only a pair
 * that passes every rule goes to the server. onSendClick runs the checks in a fixed order and
 * shows a toast for the first one that fails; a passing pair shows the loading overlay, disables
 * the submit button and calls sendResetAccount. That method digests the first field and serialises
 * it to JSON, and sendResetPasswordRequest posts it through the app-wide Volley queue.
 * ResponseListener then either opens the main screen in a fresh task or restores the overlay and
 * button so the user can retry.
 */
package org.brinovio.player.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import org.brinovio.master.ui.EPPercentRelativeLayout;
import com.brinovio.eapilpanorama.component.EPClearEditText;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.PasswordDao;
import com.brinovio.eapilpanorama.dao.ResultTypeDao;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.utils.EPNavHelpUtils;
import com.brinovio.eapilpanorama.ui.EPMainActivity;

/**
 * 修改密码页面Activity
 *
 */
public class EPEditPasswordActivity extends BrinovioActivity implements View.OnClickListener {

    @ViewInject(id = R.id.ep_edit_password_number)
    private EPClearEditText ep_password_first;

    @ViewInject(id = R.id.ep_edit_password_number_again)
    private EPClearEditText ep_password_second;

    @ViewInject(id = R.id.ep_btn_reset_account)
    private Button ep_btn_reset_send;

    @ViewInject(id = R.id.ep_img_first_passwoed_see)
    private ImageView img_first_see;

    @ViewInject(id = R.id.ep_img_again_passwoed_see)
    private ImageView img_secend_see;

    @ViewInject(id = R.id.ep_lr_user_info_back)
    private RelativeLayout ep_lr_nav_back;

    @ViewInject(id = R.id.epr_reset_password_loading)
    private EPPercentRelativeLayout ep_lr_loading;

    /**
     * Both password fields get the same filter from EPCommonMethod.addFilter; each setFilters call
     * replaces any filters already set on that field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_send_password);
        EPNavHelpUtils.initState(this);
        ep_btn_reset_send.setOnClickListener(this);
        ep_lr_nav_back.setOnClickListener(this);
        img_first_see.setOnClickListener(this);
        img_secend_see.setOnClickListener(this);
        ep_password_first.setFilters(new InputFilter[]{EPCommonMethod.addFilter()});
        ep_password_second.setFilters(new InputFilter[]{EPCommonMethod.addFilter()});
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Button事件监听
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The password eye icons each toggle only their own field, so the two fields can be shown
        // or masked independently.
        switch (v.getId()) {
            case R.id.ep_img_again_passwoed_see: {//第二次显示密码
                EPCommonMethod.getPasswordVisiliblty(ep_password_second);
            }
            break;
            case R.id.ep_btn_reset_account: {//提交检测
                onSendClick();
            }
            break;
            case R.id.ep_img_first_passwoed_see: {//第一次显示密码
                EPCommonMethod.getPasswordVisiliblty(ep_password_first);
            }
            break;
            case R.id.ep_lr_user_info_back: {//结束界面
                finish();
            }
            break;
        }
    }

    /**
     * 密码提交点击
     */
    private void onSendClick() {
        // Both values are trimmed, so surrounding spaces never count toward the 6 to 16 character
        // range; " abc12 " becomes "abc12" with five characters and is rejected as too short.
        String firstEdit = ep_password_first.getText().toString().trim();
        String secondEdit = ep_password_second.getText().toString().trim();

        //检测密码满足条件
        if ((firstEdit.length() > 16 || secondEdit.length() > 16 || firstEdit.length() < 6 || secondEdit.length() < 6)) {
            //检测密码长度
            ShowToast.makeTextAnim(this.getApplicationContext(), R.string.ep_tx_pwd_over_length,
                    Toast.LENGTH_SHORT, R.style.anim_view, false);
        } else if (!firstEdit.equals(secondEdit)) {
            //检测密码是否相同
            ShowToast.makeTextAnim(this.getApplicationContext(), R.string.ep_pwd_not_same,
                    Toast.LENGTH_SHORT, R.style.anim_view, false);
        } else if (EPCommonMethod.checkPwdAllNumic(firstEdit) || EPCommonMethod.checkPwdAllNumic(secondEdit)) {
            //全是数字
            ShowToast.makeTextAnim(this.getApplicationContext(), R.string.ep_tx_pwd_no_number,
                    Toast.LENGTH_SHORT, R.style.anim_view, false);
        } else if (EPCommonMethod.isLetter(firstEdit) || EPCommonMethod.isLetter(secondEdit)) {
            //全是字符
            ShowToast.makeTextAnim(this.getApplicationContext(), R.string.ep_tx_pwd_no_letter,
                    Toast.LENGTH_SHORT, R.style.anim_view, false);
        } else if (firstEdit.contains("-") || firstEdit.contains("_") || firstEdit.contains("@")
                || secondEdit.contains("-") || secondEdit.contains("_") || secondEdit.contains("@")) {
            //密码中包含特殊字符
            ShowToast.makeTextAnim(this.getApplicationContext(), R.string.ep_tx_pwd_illegal,
                    Toast.LENGTH_SHORT, R.style.anim_view, false);
        } else {
            //重置账号密码
            ep_lr_loading.setVisibility(View.VISIBLE);
            // The button stays unclickable until the request ends, which stops a double tap from
            // posting twice; every failure path in this class makes it clickable again.
            ep_btn_reset_send.setClickable(false);
            sendResetAccount();
        }
    }

    /**
     * 重置账号
     */
    private void sendResetAccount() {
        // The first field is read again here rather than passed in, which is safe only because
        // onSendClick has already proved both fields equal.
        String firstEdit = ep_password_first.getText().toString().trim();
        try {
            PasswordDao pwdDao = new PasswordDao();
            // getMD5 can throw NoSuchAlgorithmException, so the password is only serialised after
            // a digest is produced, and never as plain text.
            pwdDao.setPassword(BrinovioUtilsClass.getMD5(firstEdit.trim()));
            String jsonLogin = EPUtilsClass.ObjectToJson(pwdDao);
            sendResetPasswordRequest(jsonLogin);
        } catch (NoSuchAlgorithmException e) {
            // On a digest failure no request has been sent, so the overlay and button are reset
            // here to leave the screen usable.
            ep_lr_loading.setVisibility(View.GONE);
            ep_btn_reset_send.setClickable(true);
            ShowToast.makeTextAnim(this.getApplicationContext(), R.string.ep_tx_unknow,
                    Toast.LENGTH_SHORT, R.style.anim_view, false);
        }
    }

    /**
     * 发送重置密码请求
     *
     * @param jsonStr JSON字符串
     */
    private void sendResetPasswordRequest(String jsonStr) {
        // The Authorization header comes from the shared static EPUtilsClass.vertify_token, so the
        // request carries whatever session token is current when it is built.
        Map<String, String> token = new HashMap<>();
        token.put("Authorization", EPUtilsClass.vertify_token);
        BrinovioGsonRequest<ResultTypeDao> resultTypeDaoRequest =
                new BrinovioGsonRequest<ResultTypeDao>(Request.Method.POST,
                        "http://203.0.113.10:8800/user/verifyresetpasswd", jsonStr, ResultTypeDao.class,
                        new ResponseListener(), token);
        // The request is only queued here; the result arrives later on ResponseListener.
        EPApplication.getInstance().getRequestQueue().add(resultTypeDaoRequest);
    }

    /**
     * volley请求返回数据
     *
     *
     */
    private class ResponseListener implements BrinovioUIDataListener<ResultTypeDao> {

        /**
         * Receives the Volley outcome for the reset request. Both callbacks hide the loading
         * overlay, and every path except success makes the button clickable again.
         */
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            ep_lr_loading.setVisibility(View.GONE);
            ep_btn_reset_send.setClickable(true);
            // A 401 is checked before any other error because it means the session is no longer
            // valid: the user is forced to log out instead of being offered a retry. Any other
            // error, including one with no network response, gets the generic network message.
            if (volleyError != null && volleyError.networkResponse != null
                    && volleyError.networkResponse.statusCode == 401) {
                ShowToast.makeTextAnim(EPEditPasswordActivity.this, R.string.ep_tx_account_login_error,
                        3000, R.style.anim_view, false);
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPEditPasswordActivity.this, R.string.ep_tx_error_network,
                        2000, R.style.anim_view, false);
            }
        }

        @Override
        public void onResponse(ResultTypeDao t) {
            // A code of 0 is the only value treated as success; any other code shows the
            // confirm-error toast and leaves the screen ready to retry.
            int isSuccess = t.getCode();
            if (isSuccess == 0) {
                //重置成功
                ShowToast.makeTextAnim(EPEditPasswordActivity.this, R.string.ep_reset_success,
                        Toast.LENGTH_SHORT, R.style.anim_view, true);
                // Result code 5 is set for whichever screen started this one, although the
                // clear-task launch below replaces the whole task.
                setResult(5);
                ep_lr_loading.setVisibility(View.GONE);
                //启动主界面
                Intent intent = new Intent(EPEditPasswordActivity.this, EPMainActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the current task,
                // this one included, so Back from the main screen cannot return to the reset form.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                //重置失败
                ShowToast.makeTextAnim(EPEditPasswordActivity.this, R.string.ep_confirm_error,
                        Toast.LENGTH_SHORT, R.style.anim_view, false);
                ep_lr_loading.setVisibility(View.GONE);
                ep_btn_reset_send.setClickable(true);
            }
        }

    }

}
