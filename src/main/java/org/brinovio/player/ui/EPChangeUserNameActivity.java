/*
 * Lets the user set a new nickname: userName validates the trimmed text and posts it, and
 * ResponseListener handles the reply. On success, the new name goes back to the calling screen as
 * the userName result extra and replaces the name in the locally stored UserInfoDao row, then the
 * screen closes. usernameStr is the state shared between the two steps; it is written before
 * sending and read in the callback.
 */
package org.brinovio.player.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brinovio.anplayer.R;
import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;
import org.brinovio.player.component.EPClearEditText;
import org.brinovio.player.core.EPApplication;
import org.brinovio.player.dao.ChangeUserNameDao;
import org.brinovio.player.dao.UserInfoDao;
import org.brinovio.player.dao.UserNameDao;
import org.brinovio.player.utility.EPCommonMethod;
import org.brinovio.player.utility.EPUtilsClass;
import org.brinovio.player.utility.ShowToast;
import org.brinovio.player.utility.utils.EPNavHelpUtils;

/**
 * 修改用户名
 */
public class EPChangeUserNameActivity extends BrinovioActivity {

    /**
     * ViewInject binds each field by id; those marked click = onClick route their taps to onClick.
     */
    @ViewInject(click = "onClick", id = R.id.ep_lr_nav_local_back)
    private RelativeLayout lr_local_back;
    @ViewInject(click = "onClick", id = R.id.ep_et_username)
    private EPClearEditText et_username;
    @ViewInject(click = "onClick", id = R.id.ep_btn_change_username)
    private Button btn_change_username;
    @ViewInject(id = R.id.ep_btn_nav_share)
    private ImageButton img_share;
    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView tx_nav_title;
    @ViewInject(id = R.id.epl_loading_username)
    private RelativeLayout animateView;

    @ViewInject(id = R.id.ep_tx_user_name)
    private TextView tx_username;
    /**
     * Trimmed name captured just before the request is sent. The callback uses it for both the
     * result extra and the stored row.
     */
    private String usernameStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epuser_setting_name);
        EPNavHelpUtils.initState(this);
        img_share.setVisibility(View.GONE);
        tx_nav_title.setText(getResources().getString(R.string.ep_tx_change_username));
    }


    /**
     * Only the change button and the back area act. The username field also sends taps here, but
     * its id falls through with no effect.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ep_btn_change_username:
                userName();
                break;
            case R.id.ep_lr_nav_local_back:
                this.finish();
                break;
        }
    }


    /**
     * 修改用户名
     */
    private void userName() {
        // Checks stop at the first failure. Empty and out-of-range lengths share the
        // ep_tx_number_over toast. Length is 4 to 16 inclusive, so abcd passes and a 17-character
        // name fails.
        usernameStr = et_username.getText().toString().trim();
        if (usernameStr.length() == 0) {
            ShowToast.makeTextAnim(this, R.string.ep_tx_number_over, 0, R.style.anim_view, false);
        } else if (usernameStr.length() < 4 || usernameStr.length() > 16) {
            ShowToast.makeTextAnim(this, R.string.ep_tx_number_over, 0, R.style.anim_view, false);
        } else if (!EPCommonMethod.checkNickName(usernameStr)) {
            ShowToast.makeTextAnim(this, R.string.ep_tx_error_chater, 0, R.style.anim_view, false);
        } else if (EPCommonMethod.checkEmail(usernameStr) || EPCommonMethod.isNumeric(usernameStr)) {
            ShowToast.makeTextAnim(this, R.string.ep_tx_no_email_or_phone, 0, R.style.anim_view, false);
        } else {
            // The overlay shows only once validation passes and the request is about to be queued;
            // ResponseListener hides it on every path.
            animateView.setVisibility(View.VISIBLE);
            UserNameDao userName = new UserNameDao();
            userName.setNickname(usernameStr);
            String jsonStr = EPUtilsClass.ObjectToJson(userName);
            // If the encoded token cannot be built, the map stays empty and the request is sent
            // without Authorization.
            Map<String, String> token = new HashMap<>();
            try {
                token.put("Authorization", EPUtilsClass.getEncodeToken());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            BrinovioGsonRequest<ChangeUserNameDao> request = new BrinovioGsonRequest<ChangeUserNameDao>(Request.Method.POST, "http://203.0.113.10:8800/user/updateNickname", jsonStr, ChangeUserNameDao.class, new ResponseListener(), token);
            EPApplication.getInstance().getRequestQueue().add(request);
        }
    }

    /**
     * 修改昵称后的回调
     */
    private class ResponseListener implements BrinovioUIDataListener<ChangeUserNameDao> {

        /**
         * A 401 status shows the login error and forces logout. Any other status, or no HTTP
         * response at all, shows the network toast.
         */
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            animateView.setVisibility(View.GONE);
            if (volleyError != null && volleyError.networkResponse != null) {
                if (volleyError.networkResponse.statusCode == 401) {
                    ShowToast.makeTextAnim(EPChangeUserNameActivity.this, R.string.ep_tx_account_login_error, 3000, R.style.anim_view, false);
                    EPUtilsClass.forceToLogout();
                } else {
                    ShowToast.makeTextAnim(EPChangeUserNameActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, false);
                }
            } else {
                ShowToast.makeTextAnim(EPChangeUserNameActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, false);
            }
        }

        @Override
        public void onResponse(ChangeUserNameDao userNameDao) {
            animateView.setVisibility(View.GONE);
            int code = userNameDao.getCode();
            // setResult runs before finish, which is what lets the caller receive the userName
            // extra when this screen closes.
            if (code == 0) {
                //将数据返回到个人界面
                Intent intent = new Intent();
                intent.putExtra("userName", usernameStr);
                EPChangeUserNameActivity.this.setResult(RESULT_OK, intent);

                // Reads the first stored row and needs at least one, because get(0) throws on an
                // empty list. Only email, password, phone and picUrl are copied. Any other value
                // in the old row is therefore not carried over when the table is cleared and a
                // single new row is saved.
                List<UserInfoDao> userInfo = EPUtilsClass.getDb().findAll(UserInfoDao.class);
                UserInfoDao userInfoDao = userInfo.get(0);
                String email = userInfoDao.getEmail();
                String password = userInfoDao.getPassword();
                String phone = userInfoDao.getPhone();
                String picUrl = userInfoDao.getPicUrl();
                //将所有数据删除，重新保存
                EPUtilsClass.getDb().deleteAll(UserInfoDao.class);
                UserInfoDao new_userInfo = new UserInfoDao();
                new_userInfo.setEmail(email);
                new_userInfo.setPassword(password);
                new_userInfo.setPhone(phone);
                new_userInfo.setPicUrl(picUrl);
                new_userInfo.setUsername(usernameStr);
                EPUtilsClass.getDb().save(new_userInfo);
                EPChangeUserNameActivity.this.finish();
            } else if (code == 100044) {
                ShowToast.makeTextAnim(EPChangeUserNameActivity.this, R.string.ep_change_user_name_exits, 0, R.style.anim_view, false);
            } else {
                ShowToast.makeTextAnim(EPChangeUserNameActivity.this, R.string.ep_change_user_name_failed, 0, R.style.anim_view, false);

            }
        }
    }
}
