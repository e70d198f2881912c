/*
 * Lets the user rename their nickname. The current name arrives as an intent extra and is put in
 * the edit field on resume. Input is limited by a character filter and a 16-character cap, then
 * checked again in userName before a POST is sent. On success the new name is returned to the
 * caller as the activity result, the locally stored user record is rewritten with it, and the
 * screen closes.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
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
import com.brinovio.eapilpanorama.dao.ChangeUserNameDao;
import com.brinovio.eapilpanorama.dao.UserInfoDao;
import com.brinovio.eapilpanorama.dao.UserNameDao;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.utils.EPNavHelpUtils;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;

public class EPChangeUserNameActivity extends BrinovioActivity {

    @ViewInject(id = R.id.ep_lr_nav_local_back, click = "onClick")
    private RelativeLayout lr_local_back;
    @ViewInject(id = R.id.ep_btn_nav_share)
    private ImageButton img_share;
    @ViewInject(id = R.id.ep_btn_change_username, click = "onClick")
    private Button btn_change_username;
    @ViewInject(id = R.id.ep_et_username, click = "onClick")
    private EPClearEditText et_username;
    @ViewInject(id = R.id.ep_tx_user_name)
    private TextView tx_username;
    @ViewInject(id = R.id.epl_loading_username)
    private RelativeLayout animateView;
    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView tx_nav_title;
    /**
     * Starts as the "username" extra and is overwritten with the trimmed field text on each submit
     * attempt, so onResume refills the field with the last name the user tried rather than the
     * original one.
     */
    private String usernameStr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epuser_setting_name);
        EPNavHelpUtils.initState(this);
        img_share.setVisibility(View.GONE);
        Intent intent = getIntent();
        usernameStr = intent.getStringExtra("username");
        tx_nav_title.setText(getResources().getString(R.string.ep_tx_change_username));
        // Input filters also apply to setText, so the name restored in onResume is cut to 16
        // characters and blanked if any character falls outside the pattern.
        et_username.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        Pattern pattern = Pattern.compile("[0-9|a-zA-Z|\u4e00-\u9fa5|_|@|\\-]+");
                        Matcher matcher = pattern.matcher(source.toString());
                        if (!matcher.matches()) {
                            return "";
                        }
                        return null;
                    }
                },

                new InputFilter.LengthFilter(16)
        });
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume on every resume, so the field is reset to usernameStr each
        // time the screen comes back into view.
        if (usernameStr != null){
            et_username.setText(usernameStr);
        }
        super.onResume();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ep_lr_nav_local_back:
                finish();
                break;
            case R.id.ep_btn_change_username:
                // Repeated taps that EPNoFastClickUtils.isFastClick reports as fast are ignored,
                // so one press does not queue duplicate rename requests.
                if (EPNoFastClickUtils.isFastClick()) return;
                userName();
                break;
        }
    }
    /**
     * Validates the trimmed name in order: an empty name and a length outside 4 to 16 both show
     * the same message, then the name must pass checkNickName and must not count as an email or be
     * all digits. Only a name that passes every check shows the overlay and sends the POST.
     */
    private void userName(){
        usernameStr = et_username.getText().toString().trim();
        if (usernameStr.length()==0){
            ShowToast.makeTextAnim(EPChangeUserNameActivity.this, R.string.ep_tx_number_over, Toast.LENGTH_SHORT, R.style.anim_view,R.drawable.ep_shape_toast__bg);
        }else if (usernameStr.length()<4 || usernameStr.length()>16){
            ShowToast.makeTextAnim(EPChangeUserNameActivity.this, R.string.ep_tx_number_over, Toast.LENGTH_SHORT, R.style.anim_view,R.drawable.ep_shape_toast__bg);
        }else if (!EPCommonMethod.checkNickName(usernameStr)){
            ShowToast.makeTextAnim(EPChangeUserNameActivity.this, R.string.ep_tx_error_chater, Toast.LENGTH_SHORT, R.style.anim_view,R.drawable.ep_shape_toast__bg);
            return;
        } else if (EPCommonMethod.checkEmail(usernameStr)||EPCommonMethod.isNumeric(usernameStr)){
            ShowToast.makeTextAnim(EPChangeUserNameActivity.this, R.string.ep_tx_no_email_or_phone, Toast.LENGTH_SHORT, R.style.anim_view,R.drawable.ep_shape_toast__bg);
        }else {
            animateView.setVisibility(View.VISIBLE);
            UserNameDao params = new UserNameDao();
            params.setNickname(usernameStr);
            String enjson = EPUtilsClass.ObjectToJson(params);
            Map<String, String> head = new HashMap<>();
            try {
                head.put("Authorization", EPUtilsClass.getEncodeToken());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            BrinovioGsonRequest eapGsonRequest = new BrinovioGsonRequest(
                    Request.Method.POST, EPConstantValue.EP_BASE_URL + "/user/updateNickname",
                    enjson, ChangeUserNameDao.class, new ResponseListener(),head);
            EPApplication.getInstance().getRequestQueue().add(eapGsonRequest);
        }
    }

    /**
     * Handles the rename reply. Every outcome hides the overlay, and an HTTP 401 forces a logout.
     */
    private class ResponseListener implements BrinovioUIDataListener<ChangeUserNameDao>{

        @Override
        public void onErrorResponse(VolleyError error) {
            animateView.setVisibility(View.GONE);
            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPChangeUserNameActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view,
                        R.drawable.ep_shape_toast__bg);
            }
        }

        @Override
        public void onResponse(ChangeUserNameDao response) {
            animateView.setVisibility(View.GONE);
            int code = response.getCode();
            // Success path: the result intent carries the new name under "userName", with a
            // capital N, unlike the incoming "username" extra.
            if(code==0){
                Intent intent = new Intent();
                intent.putExtra("userName",usernameStr);
                setResult(RESULT_OK,intent);
                // Requires at least one stored UserInfoDao row, or get(0) throws. Only email,
                // password, phone and picUrl are copied from the first row before every row is
                // deleted, so any other stored field is not carried into the single new row.
                List<UserInfoDao> userInfoDao = EPUtilsClass.getDb().findAll(UserInfoDao.class);
                UserInfoDao userInfo = userInfoDao.get(0);
                String email = userInfo.getEmail();
                String password = userInfo.getPassword();
                String phone = userInfo.getPhone();
                String picurl = userInfo.getPicUrl();
                EPUtilsClass.getDb().deleteAll(UserInfoDao.class);
                UserInfoDao userinfo_again = new UserInfoDao();
                userinfo_again.setEmail(email);
                userinfo_again.setPassword(password);
                userinfo_again.setPhone(phone);
                userinfo_again.setPicUrl(picurl);
                userinfo_again.setUsername(usernameStr);
                EPUtilsClass.getDb().save(userinfo_again);
                EPChangeUserNameActivity.this.finish();
            }else if (code==100044){
                ShowToast.makeTextAnim(EPChangeUserNameActivity.this, R.string.ep_change_user_name_exits, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }else {
                ShowToast.makeTextAnim(EPChangeUserNameActivity.this, R.string.ep_change_user_name_failed, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }
    }
}
