/*
 * Handles the two buttons of a forced-logout notice dialog. Each button dismisses the dialog.
 * Then, only when stored UserInfoDao rows exist and EPUtilsClass.isLogin() is true, it deletes
 * those rows, clears the token, removes all push gids and sends the local "EP_MESSAGE_LOGOUT"
 * broadcast. After that, doFirst opens the login screen, while doSecond calls popAllActivity on
 * EPActivityManager and then opens the main screen.
 */
package com.brinovio.eapilpanorama.callback;

import android.app.Dialog;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brinovio.alarmpush.BrinovioAlarmPushTools;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.UserInfoDao;
import com.brinovio.eapilpanorama.ui.EPLoginActivity;
import com.brinovio.eapilpanorama.ui.EPMainActivity;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.dialog.EPNotifyCommonDialog;

import java.util.List;

import org.brinovio.master.BrinovioDb;
import org.brinovio.master.core.EPActivityManager;

public class BrinovioForceLogoutListener implements EPNotifyCommonDialog.ClickListenerInterface {
    private LocalBroadcastManager localBroadcastManager;
    private Dialog dialog;
    /**
     * The dialog may be null; both callbacks dismiss it only when it is non-null and still
     * showing. The broadcast manager is bound to the application instance, not to the dialog.
     */
    public BrinovioForceLogoutListener(Dialog dialog) {
        this.dialog = dialog;
        localBroadcastManager = LocalBroadcastManager.getInstance(EPApplication.getInstance());
    }

    @Override
    public void doFirst() {
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }

        BrinovioDb db = EPUtilsClass.getDb();
        List<UserInfoDao> userInfoDaoList = db.findAll(UserInfoDao.class);
        boolean isLogin = EPUtilsClass.isLogin();
        // This guard makes a repeat click a no-op: after deleteAll the list is empty, so a second
        // call skips the whole logout sequence.
        if (userInfoDaoList != null && userInfoDaoList.size() > 0 && isLogin)
        {
            db.deleteAll(UserInfoDao.class);
            EPUtilsClass.setToken("");

            BrinovioAlarmPushTools.getInstance().removeAllGid();

            Intent intent = new Intent();
            intent.setAction("EP_MESSAGE_LOGOUT");
            localBroadcastManager.sendBroadcast(intent);

            Intent intent1 = new Intent(EPApplication.getInstance().getApplicationContext(), EPLoginActivity.class);
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an Activity.
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            EPApplication.getInstance().startActivity(intent1);
        }

    }

    @Override
    public void doSecond() {

        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();

        }

        BrinovioDb db = EPUtilsClass.getDb();
        List<UserInfoDao> userInfoDaoList = db.findAll(UserInfoDao.class);
        boolean isLogin = EPUtilsClass.isLogin();
        if (userInfoDaoList != null && userInfoDaoList.size() > 0 && isLogin)
        {
            db.deleteAll(UserInfoDao.class);
            EPUtilsClass.setToken("");

            BrinovioAlarmPushTools.getInstance().removeAllGid();

            Intent intent = new Intent();
            intent.setAction("EP_MESSAGE_LOGOUT");
            localBroadcastManager.sendBroadcast(intent);

            EPActivityManager epActivityManager = EPActivityManager.getActivityManager();
            epActivityManager.popAllActivity();

            Intent intent1 = new Intent(EPApplication.getInstance().getApplicationContext(), EPMainActivity.class);
            // Same flag and reason as in doFirst, but this button opens EPMainActivity instead of
            // the login screen.
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            EPApplication.getInstance().startActivity(intent1);
        }
    }
}
