/*
 * Asks an update server for the latest app version, compares it with the installed versionName
 * and, when the server's version is newer, shows a non-cancelable dialog over the current
 * activity. Each start command enqueues one request on the application's Volley queue. The
 * response listener then either calls showDialog or calls stopSelf. The dialog's two buttons
 * either open the store page or just close the dialog, and both then stop the service. When
 * showDialog shows nothing, nothing stops the service on that path.
 */
package org.brinovio.player.services;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import androidx.annotation.Nullable;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import org.brinovio.anplayer.R;
import org.brinovio.master.core.EPActivityManager;
import org.brinovio.master.http.BrinovioUIDataListener;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.BrinovioCheckVersionDao;
import com.brinovio.eapilpanorama.utility.dialog.EPNotifyCommonDialog;
import com.brinovio.eapilpanorama.utility.network.EPStringRequest;

/**
 * 功能说明:检查APP的版本
 */

public class EPCheckAPPVersionService extends Service {

    /**
     * Ensures at most one dialog is built per service instance. It is set before the activity
     * check, so a response that finds no current activity also uses up the one chance.
     */
    private boolean hasShow = false;
    /**
     * Kept so the button and error handlers can dismiss the dialog before stopping the service.
     */
    private EPNotifyCommonDialog dialog;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service supports only being started; binding returns no binder.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command sends a fresh request, so starting the service twice sends two
        // requests; hasShow keeps the second result from stacking a second dialog.
        checkAppVersion();
        return super.onStartCommand(intent, flags, startId);
    }


    private void checkAppVersion() {
        // The request carries no client version, so the newer-or-not decision is made locally in
        // the response listener.
        EPStringRequest stringRequest = new EPStringRequest("http://update.example:7082/version/queryVersion?eapilid=<BRINOVIO_ID>",
                new BrinovioCheckVersionListener(), null);
        EPApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    private void showDialog() {
        // Synchronized on the service so that two responses cannot both pass the hasShow check.
        synchronized (this) {

            if (!hasShow) {
                hasShow = true;
                try {
                    if (EPActivityManager.getActivityManager().getCurrentActivity() != null) {
                        dialog = new EPNotifyCommonDialog(EPActivityManager.getActivityManager().getCurrentActivity(), R.string.ep_tx_update_app_version_message,
                                R.string.ep_tx_update_app_now, R.string.cancel, R.color.ep_color_common_first, R.color.red);
                        // Back presses and outside touches cannot close the dialog, so only its
                        // two buttons close it and decide how the service stops.
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setClicklistener(new OnCommonDialogClickListener());
                        dialog.show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // If building or showing the dialog throws, any partly shown dialog is removed
                    // and the service stops instead of waiting for a button.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    stopSelf();
                }
            }
        }
    }

    private void jumpToMarket() {
        // The store URI is built from this app's own package name.
        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
        stopSelf();
    }

    private class OnCommonDialogClickListener implements EPNotifyCommonDialog.ClickListenerInterface {

        @Override
        public void doFirst() {
            // When the update is chosen, the dialog is closed first, then the store page opens and
            // the service stops.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            jumpToMarket();
        }

        @Override
        public void doSecond() {
            // Cancel just closes the dialog and stops the service without opening the store.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            stopSelf();

        }
    }

    private class BrinovioCheckVersionListener implements BrinovioUIDataListener<String> {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // A failed request means no update prompt, so any dialog is closed and the service
            // stops.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            stopSelf();
        }

        @Override
        public void onResponse(String s) {
            Gson gson = new Gson();
            try {
                BrinovioCheckVersionDao versionDao = gson.fromJson(s, BrinovioCheckVersionDao.class);
                // A nonzero code is treated as no update information and ends the service.
                if (versionDao.getCode() != 0) {
                    stopSelf();
                } else {
                    if (versionDao.getVersion() != null && !versionDao.getVersion().isEmpty()) {
                        // The version is split on '_' and its second part on '.'; only the second
                        // and third dot fields are compared against the same fields of
                        // versionName. Example: server x_1.4.2 gives 4 and 2, local 1.3.9 gives 3
                        // and 9, and 4 > 3 shows the dialog; local 1.4.2 gives equal fields and
                        // the service stops.
                        String[] strings = versionDao.getVersion().split("_");
                        String appVersion = strings[1];
                        String[] stringsTemp = appVersion.split("\\.");
                        int prefix = Integer.parseInt(stringsTemp[1]);
                        int surffix = Integer.parseInt(stringsTemp[2]);
                        PackageManager pm = getApplicationContext().getPackageManager();
                        PackageInfo pi = pm.getPackageInfo(getApplicationContext().getPackageName(), 0);
                        String localVersion = pi.versionName;
                        String[] tempLocal = localVersion.split("\\.");
                        int localPerfix = Integer.parseInt(tempLocal[1]);
                        int localSuffix = Integer.parseInt(tempLocal[2]);
                        if (prefix > localPerfix) {
                            showDialog();

                        } else if (prefix == localPerfix && surffix > localSuffix) {
                            showDialog();

                        } else {
                            stopSelf();

                        }
                    } else {
                        stopSelf();

                    }

                }

            } catch (Exception e) {
                // Any parse failure stops the service without a dialog, including a null DAO, no
                // '_' part, fewer than three dot fields or a non-numeric field.
                e.printStackTrace();
                stopSelf();
            }

        }
    }
}
