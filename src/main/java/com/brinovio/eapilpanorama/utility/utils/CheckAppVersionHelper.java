/*
 * Fetches the newest published version for this package through the app's shared Volley request
 * queue. If the reply names a version newer than the installed versionName, it shows a dialog that
 * cannot be cancelled, and its first button opens the package's store page. checkForUpdate only
 * queues the request. The reply arrives later through the listener, which parses it with Gson,
 * calls isNewer and then showDialog, so the Activity may already be closing by then.
 */
package com.brinovio.eapilpanorama.utility.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.VolleyError;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.BrinovioCheckVersionDao;
import com.brinovio.eapilpanorama.utility.dialog.EPNotifyCommonDialog;
import com.brinovio.eapilpanorama.utility.network.EPStringRequest;
import com.google.gson.Gson;

import org.brinovio.master.http.BrinovioUIDataListener;

/**
 * Asks the app-version host whether a newer version exists and offers the update.
 */
public class CheckAppVersionHelper {

    public static void checkForUpdate(final Activity activity) {
        // The package name goes into the query, so the host answers for this app.
        EPStringRequest stringRequest = new EPStringRequest("http://update.example:7082/version/queryVersion?eapilid="
                + activity.getPackageName(), new BrinovioUIDataListener<String>() {
            // A failed request is dropped: no dialog and no retry.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }

            @Override
            public void onResponse(String s) {
                // The catch covers every failure in this block, so any of them means no dialog.
                // That includes a null from Gson on an empty body, a version without '_' or with
                // too few parts, non-numeric parts, and NameNotFoundException.
                try {
                    BrinovioCheckVersionDao versionDao = new Gson().fromJson(s, BrinovioCheckVersionDao.class);
                    // The versions are compared only when the reply has code 0 and a version;
                    // otherwise nothing happens.
                    if (versionDao.getCode() == 0 && versionDao.getVersion() != null
                            && isNewer(versionDao.getVersion(), activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName)) {
                        showDialog(activity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
        EPApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * The host's version looks like "v_1.4.12" and the app's like "V1.2.11"; only the second and
     * third parts are compared.
     */
    static boolean isNewer(String hostVersion, String localVersion) {
        // Example: "v_1.4.12" splits at '_' into "1.4.12" and then into {"1","4","12"}; host[0] is
        // never read.
        String[] host = hostVersion.split("_")[1].split("\\.");
        String[] local = localVersion.split("\\.");
        // Against a local "V1.2.11", which splits into {"V1","2","11"}: 4 > 2, so the host is
        // newer. Equal second parts fall to the third, so 1.2.12 beats 1.2.11 and 1.2.11 does not.
        int prefix = Integer.parseInt(host[1]);
        int localPrefix = Integer.parseInt(local[1]);
        return prefix > localPrefix || (prefix == localPrefix && Integer.parseInt(host[2]) > Integer.parseInt(local[2]));
    }

    private static void showDialog(final Activity activity) {
        // The reply can arrive after the user has left this screen, and then the dialog is
        // skipped.
        if (activity.isFinishing()) {
            return;
        }
        final EPNotifyCommonDialog dialog = new EPNotifyCommonDialog(activity, R.string.ep_tx_update_app_version_message,
                R.string.ep_tx_update_app_now, R.string.cancel, R.color.ep_color_common_first, R.color.red);
        // Neither the back key nor a tap outside dismisses it, so only one of the two buttons
        // closes it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setClicklistener(new EPNotifyCommonDialog.ClickListenerInterface() {
            @Override
            public void doFirst() {
                dialog.dismiss();
                // A market: URI asks a store app for this package's details page.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
            }

            @Override
            public void doSecond() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
