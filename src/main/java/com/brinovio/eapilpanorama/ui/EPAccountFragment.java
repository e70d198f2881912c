/*
 * Drives the account page. onCreateView inflates the layout and wires the click handlers, and
 * onResume switches the page between logged-out and logged-in states using the stored token and
 * the local user rows. The logout dialog leads to logout(), which sends a server logout request,
 * wipes local user data and returns to the login screen. Opening the profile editor depends on two
 * permission flags that only onRequestPermissionsResult sets. showPersonalInfo is shared by
 * onResume and logout to toggle the views that only logged-in users see.
 */
package com.brinovio.eapilpanorama.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.brinovio.alarmpush.BrinovioAlarmPushTools;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.ResultTypeDao;
import com.brinovio.eapilpanorama.dao.UserInfoDao;
import com.brinovio.eapilpanorama.utility.EPCircleImageCameraShot;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.dialog.AppleDialog;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;
import com.brinovio.lib.BrinovioLocalMeidaUtils;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brinovio.master.core.EPActivityManager;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;
import org.brinovio.master.ui.EPPercentLinearLayout;

/**
 * 用户帐号管理
 */

public class EPAccountFragment extends Fragment implements View.OnClickListener {
    /**
     * This is the root view returned by onCreateView, and every findViewById in initView reads
     * from it, so initView must run after inflation.
     */
    private View view;
    private EPPercentLinearLayout ep_lr_personal;
    private RelativeLayout ep_lr_login;
    private EPCircleImageCameraShot userShot;
    private TextView tx_username;
    private Button btn_logout;
    private AppleDialog appleDialog;
    private TextView versionTx;
    private String versionName;
    /**
     * Both flags start false and only become true in onRequestPermissionsResult. Neither is ever
     * reset, so once both are granted the profile editor opens without further requests for this
     * fragment instance.
     */
    private boolean hasReadRights = false;
    private boolean hasWriteRights = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ep_layout_user_account, container, false);
        initView();
        return view;
    }

    private void initView() {
        ep_lr_personal = (EPPercentLinearLayout) view.findViewById(R.id.epl_person_info);
        TextView tx_title = (TextView) view.findViewById(R.id.ep_common_main_title);
        ep_lr_login = (RelativeLayout) view.findViewById(R.id.ep_lr_login);
        tx_username = (TextView) view.findViewById(R.id.ep_tx_user_account_name);
        btn_logout = (Button) view.findViewById(R.id.ep_btn_user_logout);
        EPPercentLinearLayout ep_lr_help = (EPPercentLinearLayout) view.findViewById(R.id.epl_help);
        userShot = (EPCircleImageCameraShot) view.findViewById(R.id.ep_img_user_photo);
        userShot.setOnClickListener(this);
        versionTx = (TextView) view.findViewById(R.id.ep_tx_version_name);
        ep_lr_help.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
        ep_lr_login.setOnClickListener(this);
        ep_lr_personal.setOnClickListener(this);
        tx_title.setText(R.string.ep_tx_personal_page);
        view.findViewById(R.id.epl_user_rights).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rapid repeat taps are dropped, so the rights page is not opened twice.
                if (EPNoFastClickUtils.isFastClick()) {
                    return;
                }
                Intent intent = new Intent(getActivity(), EPActivityUserRights.class);
                startActivity(intent);
            }
        });
        // The home-page entry is shown only in the Brinovio build. Otherwise the row and its divider
        // are hidden together.
        if (!EPConstantValue.isBrinovioApp()) {
            view.findViewById(R.id.epl_home).setVisibility(View.GONE);
            view.findViewById(R.id.epl_home_line).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.epl_home).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://www.vendor-home.example");
                    intent.setData(content_url); //Url 就是你要打开的网址
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null or empty token both mean logged out, because clearToken stores an empty string
        // rather than null.
        String token = EPUtilsClass.getToken();
        if (token == null || token.isEmpty()) {
            ep_lr_login.setClickable(true);
            tx_username.setText(R.string.ep_login_text);
            btn_logout.setVisibility(View.GONE);
            showPersonalInfo(false);
        } else {
            btn_logout.setVisibility(View.VISIBLE);
            ep_lr_login.setClickable(false);
            // Only the first stored user row is shown. With no rows, the name and avatar keep
            // whatever they showed before.
            List<UserInfoDao> userInfoDaos = EPUtilsClass.getDb().findAll(UserInfoDao.class);
            showPersonalInfo(true);
            if (userInfoDaos.size() > 0) {
                tx_username.setText(userInfoDaos.get(0).getUsername().trim());
                String userPhoto = "http://" + userInfoDaos.get(0).getPicUrl();
                Glide.with(this).load(userPhoto).into(userShot);
            }

        }
        // The version name is looked up once per fragment instance and then cached. On lookup
        // failure it becomes an empty string, which keeps the trim below from failing and stops
        // further lookups.
        if (versionName == null) {
            PackageManager pm = getActivity().getPackageManager();
            PackageInfo pinfo = null;
            try {
                pinfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
                versionName = pinfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                versionName = "";
            }
        }

        versionTx.setText(versionName.trim());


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
    public void onClick(View view) {
        // onResume makes ep_lr_login clickable only while logged out, so that branch opens the
        // login screen with the extra login=user.
        switch (view.getId()) {
            case R.id.ep_lr_login:
                Intent intent = new Intent(getActivity(), EPLoginActivity.class);
                intent.putExtra("login", "user");
                startActivity(intent);
                break;
            case R.id.ep_btn_user_logout:
                // The dialog is built on the first tap and reused on later ones.
                if (appleDialog == null) {
                    appleDialog = new AppleDialog(getActivity(), R.string.ep_tx_alarm_logout_message,
                            R.string.ep_tx_yes, R.string.cancel, "");

                    appleDialog.setFirstColor(R.color.red);

                    appleDialog.setClicklistener(new OnAppClickListener());
                    appleDialog.setCanceledOnTouchOutside(false);
                }
                appleDialog.show();
                break;
            case R.id.epl_help: {
                startActivity(new Intent(getActivity(), EPDeviceHelpActivity.class));
            }
            break;
            case R.id.epl_person_info: {
                // The profile row is visible only when logged in, so it goes straight to the
                // permission check.
                requestStoragePermission();
            }
            break;
            case R.id.ep_img_user_photo: {
                // The avatar sends logged-out users to login and sends logged-in users through the
                // same permission check as the profile row.
                if (EPNoFastClickUtils.isFastClick()) {
                    return;
                }
                String token = EPUtilsClass.getToken();
                if (token == null || token.isEmpty()) {
                    Intent userIntent = new Intent(getActivity(), EPLoginActivity.class);
                    userIntent.putExtra("login", "user");
                    startActivity(userIntent);
                } else {
                    requestStoragePermission();
                }
            }
            break;
            default:
                break;

        }
    }

    /**
     * The confirm callback only closes the dialog, while the cancel callback closes it and then
     * runs logout().
     */
    private class OnAppClickListener implements AppleDialog.ClickListenerInterface {

        @Override
        public void doConfirm() {
            if (appleDialog != null) {
                appleDialog.dismiss();
            }
        }

        @Override
        public void doCancel() {
            if (appleDialog != null) {
                appleDialog.dismiss();
            }
            logout();
        }
    }

    private void logout() {
        // This stays empty if encoding throws NoSuchAlgorithmException, and the request is then
        // still sent with an empty Authorization header.
        String encode_token = "";
        try {
            encode_token = EPUtilsClass.getEncodeToken();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        Map<String, String> header = new HashMap<>();
        header.put("Authorization", encode_token);
        // The header value is read here, before clearToken below empties the stored token.
        BrinovioGsonRequest<ResultTypeDao> logoutRequest = new BrinovioGsonRequest<ResultTypeDao>(Request.Method.POST,
                EPConstantValue.EP_BASE_URL + "/user/logout", null, ResultTypeDao.class,
                new ResponseListener(), header);

        // The request is only queued, and the local logout steps that follow run at once without
        // waiting for the server's answer.
        EPApplication.getInstance().getRequestQueue().add(logoutRequest);
        clearToken();
        // These steps flag local media for reload, drop every registered alarm-push id and cancel
        // all notifications the app has posted.
        BrinovioLocalMeidaUtils.getInstance().setShouldRefresh(true);
        BrinovioAlarmPushTools.getInstance().removeAllGid();
        ((NotificationManager) getActivity().getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        showPersonalInfo(false);

    }

    /**
     * Both callbacks are empty, so the logout result is ignored and local state is cleared whether
     * the server succeeds or fails.
     */
    private class ResponseListener implements BrinovioUIDataListener<ResultTypeDao> {
        @Override
        public void onResponse(ResultTypeDao result) {
        }

        @Override
        public void onErrorResponse(VolleyError error) {

        }

    }

    /**
     * 清空Navtive里面的user数据
     */
    private void clearToken() {
        // Deletes every UserInfoDao row and sets the token to an empty string, which onResume
        // treats as logged out.
        EPUtilsClass.getDb().deleteAll(UserInfoDao.class);
        EPUtilsClass.setToken("");
        JPushInterface.clearAllNotifications(getActivity());
        // Opens the login screen, then closes every tracked activity except the main one.
        startActivity(new Intent(getActivity(), EPLoginActivity.class));
        EPActivityManager.getActivityManager().popAllActivityExceptOne(EPMainActivity.class);

    }

    /**
     * When show is true, the logout button and profile row appear. When false, both are hidden,
     * the default avatar is restored and the fragment root is redrawn. getView() is null before
     * onCreateView returns or after the view is destroyed, hence the null check.
     */
    private void showPersonalInfo(boolean show) {
        if (show) {
            btn_logout.setVisibility(View.VISIBLE);
            ep_lr_personal.setVisibility(View.VISIBLE);
        } else {
            btn_logout.setVisibility(View.GONE);
            userShot.setImageResource(R.drawable.ep_img_default);
            ep_lr_personal.setVisibility(View.GONE);
            View parentview = getView();
            if (parentview != null) {
                parentview.postInvalidate();
            }

        }
    }

    private void requestStoragePermission() {
        // The profile editor opens right away only when both flags are already true.
        if (hasReadRights && hasWriteRights) {
            Intent userInfoIntent = new Intent(getActivity(), EPUserInfoSetActivity.class);
            startActivity(userInfoIntent);
        } else {
            boolean requestReadPermission = EPCommonMethod.requestReadPermission(getActivity());
            // the write permission is only requested once the read permission is held
            boolean requestWritePermission = requestReadPermission && EPCommonMethod.requestWritePermission(getActivity());
            // If either call returns false, nothing opens now, and a later tap runs the requests
            // again.
            if (requestReadPermission && requestWritePermission) {
                Intent userInfoIntent = new Intent(getActivity(), EPUserInfoSetActivity.class);
                startActivity(userInfoIntent);
            }
        }

    }

    //权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked for each request code, and a denial leaves the
        // flag as it was.
        if (requestCode == EPCommonMethod.REQUEST_READ_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                hasReadRights = true;
            }

        }
        if (requestCode == EPCommonMethod.REQUEST_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                hasWriteRights = true;
            }
        }
    }
}
