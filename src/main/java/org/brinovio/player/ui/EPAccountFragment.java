/*
 * Builds the account tab: it shows the signed-in user's name, photo and app version, or a login
 * prompt when no token is stored, and sends taps to login, help, the vendor home page, profile
 * editing or logout. onCreateView inflates the layout and wires every clickable view to this
 * fragment's onClick. onResume re-reads the stored token and the local user table each time the
 * tab is shown, so the screen follows logins made elsewhere. Logout asks for confirmation, posts a
 * logout request, then at once wipes local user and camera data and returns to the login screen
 * without waiting for the reply.
 */
package org.brinovio.player.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.brinovio.alarmpush.BrinovioAlarmPushTools;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

import org.brinovio.anplayer.R;
import org.brinovio.master.BrinovioDb;
import org.brinovio.master.core.EPActivityManager;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;
import org.brinovio.player.core.EPApplication;
import org.brinovio.player.dao.CameraInfoDao;
import org.brinovio.player.dao.ResultTypeDao;
import org.brinovio.player.dao.UserInfoDao;
import org.brinovio.player.utility.EPCircleImageCameraShot;
import org.brinovio.player.utility.EPCommonMethod;
import org.brinovio.player.utility.EPUtilsClass;
import org.brinovio.player.utility.ShowToast;
import org.brinovio.player.utility.dialog.AppleDialog;
import org.brinovio.player.utility.utils.EPNoFastClickUtils;

/**
 * One click listener serves every view; onClick chooses the action by view id.
 */
public class EPAccountFragment extends Fragment implements View.OnClickListener {
    private TextView tx_username;
    private View view;
    private Button btn_logout;
    private LinearLayout ep_lr_personal;
    private AppleDialog appleDialog;
    private View v_personal;
    private RelativeLayout ep_lr_login;
    private EPCircleImageCameraShot userShot;
    private TextView versionTx;
    /**
     * Kept on the fragment instance, so it is read from the package manager only once, even if the
     * view is inflated again.
     */
    private String versionName;

    /**
     * Only onRequestPermissionsResult sets these two flags, so they start false and stay true for
     * the life of this instance once granted.
     */
    private boolean hasReadRights = false;
    private boolean hasWriteRights = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

            view = inflater.inflate(R.layout.ep_layout_user_account,  container, false);
            initView();
            return view;
    }

    /**
     * 初始View
     */
    private void initView(){
        ep_lr_personal = (LinearLayout) view.findViewById(R.id.epl_person_info);
        TextView tx_fragment_title = (TextView) view.findViewById(R.id.ep_common_main_title);
        ep_lr_login = (RelativeLayout) view.findViewById(R.id.ep_lr_login);
        tx_username = (TextView) view.findViewById(R.id.ep_tx_user_account_name);
        btn_logout = (Button) view.findViewById(R.id.ep_btn_user_logout);
        LinearLayout linear_help = (LinearLayout) view.findViewById(R.id.epl_help);
        LinearLayout epl_home = (LinearLayout) view.findViewById(R.id.epl_home);
        userShot = (EPCircleImageCameraShot)view.findViewById(R.id.ep_img_user_photo);
        versionTx = (TextView)view.findViewById(R.id.ep_tx_version_name);

        epl_home.setOnClickListener(this);
        linear_help.setOnClickListener(this);
        userShot.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
        ep_lr_login.setOnClickListener(this);
        ep_lr_personal.setOnClickListener(this);
        tx_fragment_title.setText(R.string.ep_tx_personal_page);

        // If the package lookup fails, versionName becomes "" so the trim below never runs on
        // null.
        if (null == versionName) {
            PackageManager manager =  getActivity().getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo( getActivity().getPackageName(), 0);
                versionName = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                versionName = "";
            }
        }

        versionTx.setText(versionName.trim());
    }

    @Override
    public void onResume() {
        super.onResume();

            // A null or empty token counts as logged out; any other value shows the personal
            // section and the logout button.
            String str = EPUtilsClass.getToken();
            // 不为空
            if (!(str == null || str.isEmpty())) {

                showPersonalInfo(true);
                // While logged in, the login row is made unclickable so it does not open the login
                // screen again.
                ep_lr_login.setClickable(false);
                //获取用户名显示
                List<UserInfoDao> userInfoDaos = EPUtilsClass.getDb().findAll(UserInfoDao.class);
                if (userInfoDaos.size() > 0) {
                    tx_username.setText(userInfoDaos.get(0).getUsername().trim());
                    String picUrl = "http://"+userInfoDaos.get(0).getPicUrl();

                    userShot.pullDeivceShotUrl(picUrl, getActivity(), "", 3);
                }
            } else {
                ep_lr_login.setClickable(true);
                tx_username.setText(R.string.ep_login_text);
                showPersonalInfo(false);
            }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()){
            case R.id.ep_img_user_photo:
                // Fast repeat taps are ignored. A logged-out user goes to login; a logged-in user
                // goes through the storage permission check to profile editing.
                if (!EPNoFastClickUtils.isFastClick()) {
                    String str = EPUtilsClass.getToken();
                    if (str == null || str.isEmpty()) {
                        intent = new Intent(getActivity(), EPLoginActivity.class);
                        startActivity(intent);
                    } else {
                        requestStoragePermission();
                    }
                }
                break;
            case R.id.ep_lr_login:
                intent = new Intent(getActivity(), EPLoginActivity.class);
                startActivity(intent);
                break;

            case R.id.ep_btn_user_logout:
                // The dialog is built once on the first logout tap and reused on later taps.
                if (appleDialog == null) {
                    appleDialog = new AppleDialog(getActivity(), R.string.ep_tx_alarm_logout_message, R.string.ep_tx_yes, R.string.cancel, "");
                    appleDialog.setFirstColor(R.color.red);
                    appleDialog.setClicklistener(new OnAppClickListener());
                    appleDialog.setCanceledOnTouchOutside(false);
                }
                appleDialog.show();
                break;
            case R.id.epl_person_info:
                requestStoragePermission();
                break;
            case R.id.epl_help:
                intent = new Intent(getActivity(), EPDeviceHelpActivity.class);
                startActivity(intent);
                break;
            case R.id.epl_home:
                intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://www.camera-vendor.example");
                intent.setData(content_url);
                startActivity(intent);
                break;

        }
    }

    private class OnAppClickListener implements AppleDialog.ClickListenerInterface {
        /**
         * Confirm only closes the dialog; logout runs from doCancel.
         */
        public void doConfirm() {
            if(appleDialog!=null) {
                appleDialog.dismiss();
            }

        }
        public void doCancel() {
            if(appleDialog!=null) {
                appleDialog.dismiss();
            }
            logout();
        }
    }

    /**
     * logout, then clear the local db
     */
    private void logout(){
        // If encoding the token throws, the Authorization header is sent with an empty value.
        String token = "";
        try {
             token = EPUtilsClass.getEncodeToken();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        HashMap<String, String> auth = new HashMap<String, String>();
        auth.put("Authorization",token);

        BrinovioGsonRequest<ResultTypeDao> request = new BrinovioGsonRequest<ResultTypeDao>(Request.Method.POST, "http://203.0.113.10:8800/user/logout", null, ResultTypeDao.class, new ResponseListener(), auth);
        EPApplication.getInstance().getRequestQueue().add(request);

        // Local data is cleared right after the request is queued, not when it answers, and the
        // listener ignores both success and error.
        clearToken();
    }
    private class ResponseListener implements BrinovioUIDataListener<ResultTypeDao> {
        @Override
        public void onErrorResponse(VolleyError volleyError) {

        }

        @Override
        public void onResponse(ResultTypeDao resultTypeDao) {

        }
    }

    private void clearToken(){
        BrinovioDb db = EPUtilsClass.getDb();
        // Deletes every user row and every camera row and empties the token, so onResume will show
        // the logged-out state.
        db.deleteAll(UserInfoDao.class);
        EPUtilsClass.setToken("");
        EPUtilsClass.getDb().deleteAll(CameraInfoDao.class);
        JPushInterface.clearAllNotifications(getActivity() );

        Intent intent = new Intent(getActivity(), EPLoginActivity.class);
        startActivity(intent);
        // Starts the login screen, then pops every tracked activity except the main one.
        EPActivityManager.getActivityManager().popAllActivityExceptOne(EPMainActivity.class);

        // Removes all push group ids and clears shown notifications, so no alarms for the old
        // account stay behind.
        BrinovioAlarmPushTools.getInstance().removeAllGid();

        ShowToast.makeTextAnim(getActivity(), R.string.ep_tx_logout_success, Toast.LENGTH_SHORT,R.style.anim_view,true);
    }

    /**
     * When hiding, the photo is also reset to the default image and the view is redrawn, so the
     * old user's picture does not stay on screen.
     */
    private void showPersonalInfo(boolean isShow){
        if(isShow){
            btn_logout.setVisibility(View.VISIBLE);
            ep_lr_personal.setVisibility(View.VISIBLE);
        }
        else{
            btn_logout.setVisibility(View.GONE);
            userShot.setImageResource(R.drawable.ep_img_default);
            ep_lr_personal.setVisibility(View.GONE);
            getView().postInvalidate();
        }
    }

    private void requestStoragePermission(){
        //权限判断及获取
        if (hasReadRights && hasWriteRights){
            Intent intent = new Intent(getActivity(), EPUserInfoSetActivity.class);
            startActivity(intent);
        }
        else {
            if (EPCommonMethod.requestReadPermission(getActivity()) && EPCommonMethod.requestWritePermission(getActivity())){
                Intent intent = new Intent(getActivity(), EPUserInfoSetActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request code sets only its own flag, and only when the first result is granted; an
        // empty result array leaves the flag unchanged.
        if (requestCode == EPCommonMethod.REQUEST_READ_EXTERNAL_STORAGE) {
            if (grantResults.length > 0
                    && grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED) {
                hasReadRights = true;
            }
        }
        if (requestCode == EPCommonMethod.REQUEST_EXTERNAL_STORAGE) {
            if (grantResults.length > 0
                    && grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED) {
                hasWriteRights = true;
            }
        }
    }
}
