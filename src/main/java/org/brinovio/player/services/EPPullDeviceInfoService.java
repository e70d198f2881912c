/*
 * Fetches one camera's details from a remote HTTP service, stores them in the local BrinovioDb and
 * reports the outcome as a local broadcast with action "pull_device_info". GetDeviceInfo starts a
 * querycamera request whose parsed reply goes to ResponseListener. That listener saves or updates
 * the CameraInfoDao under the camera UUID. For a camera whose online flag is not "false", it then
 * chains a gettemplate request handled by TempResponseListener, which writes the template into the
 * stored record. Broadcasts carry "code" as "success" plus "uuid", or an empty string on failure.
 * Network errors show a toast instead, and a 401 also forces logout.
 */
package org.brinovio.player.services;

import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.brinovio.anplayer.R;
import org.brinovio.master.BrinovioDb;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;
import com.brinovio.eapilpanorama.core.EPApplication;
import org.brinovio.player.dao.CameraInfoDao;
import org.brinovio.player.dao.TemplateDao;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.network.EPStringRequest;

public class EPPullDeviceInfoService {

    /**
     * Used only to reach the application context for LocalBroadcastManager inside the listeners.
     */
    private Context context = null;
    /**
     * Serves both as the cameraid query parameter of both requests and as the database key of the
     * stored record.
     */
    private String cameraUUID = null;

    public EPPullDeviceInfoService(Context context, String uuid) {
        this.context = context;
        cameraUUID = uuid;
    }

    /**
     * Starts only the first request; the template request is chained from its reply. Any
     * NoSuchAlgorithmException raised while building the Authorization token propagates to the
     * caller.
     */
    public void GetDeviceInfo() throws NoSuchAlgorithmException {
        PullDeviceInfo();
    }

    private void PullDeviceInfo() throws NoSuchAlgorithmException {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", EPUtilsClass.getEncodeToken());
        // The request is typed to CameraInfoDao, so the reply reaches onResponse already parsed
        // into that class.
        BrinovioGsonRequest<CameraInfoDao> request = new BrinovioGsonRequest<>("http://203.0.113.10:8800/user/querycamera?cameraid=" + cameraUUID, CameraInfoDao.class, null, new ResponseListener(), headers);
        EPApplication.getInstance().getRequestQueue().add(request);
    }

    private void PullDeviceTemplate() throws NoSuchAlgorithmException {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", EPUtilsClass.getEncodeToken());
        // The template reply is delivered as a raw string and parsed with Gson in
        // TempResponseListener.
        EPStringRequest request = new EPStringRequest("http://203.0.113.10:8800/camera/gettemplate?cameraid=" + cameraUUID, new TempResponseListener(), headers);
        EPApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Each request creates a new listener, so the intent and its extras are not shared between
     * requests.
     */
    private class ResponseListener implements BrinovioUIDataListener<CameraInfoDao> {
        LocalBroadcastManager localManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
        Intent intent = new Intent("pull_device_info");

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // A null error or one without an HTTP response, such as a failed connection, gets the
            // generic network toast. No broadcast is sent on any error path.
            if (volleyError == null || volleyError.networkResponse == null) {
                ShowToast.makeTextAnim(EPApplication.getInstance(), R.string.ep_tx_error_network, 2000, R.style.anim_view, false);
                return;
            }
            // A 401 reply shows the login error toast for longer and forces a logout.
            if (volleyError.networkResponse.statusCode == 401) {
                ShowToast.makeTextAnim(EPApplication.getInstance(), R.string.ep_tx_account_login_error, 3000, R.style.anim_view, false);
                EPUtilsClass.forceToLogout();
                return;
            }
            ShowToast.makeTextAnim(EPApplication.getInstance(), R.string.ep_tx_error_network, 2000, R.style.anim_view, false);
        }

        @Override
        public void onResponse(CameraInfoDao t) {
            // A reply code of 0 is the only success; a null reply or any other code broadcasts an
            // empty "code".
            if (t != null && t.getCode() == 0) {
                try {
                    // Re-reads the name's bytes, taken as ISO-8859-1, as UTF-8. For example, "é"
                    // sent as UTF-8 bytes C3 A9 but decoded as Latin-1 shows as "Ã©", and this
                    // turns it back into "é".
                    t.setName(new String(t.getName().getBytes("ISO-8859-1"), "utf-8"));
                } catch (UnsupportedEncodingException exce) {
                    exce.printStackTrace();
                    intent.putExtra("code", "");
                    localManager.sendBroadcast(intent);
                }
                BrinovioDb db = EPUtilsClass.getDb();
                CameraInfoDao info = db.findById(cameraUUID, CameraInfoDao.class);
                // The UUID is set from the request so the record is stored under the same key that
                // findById just looked up; that lookup decides between save and update.
                t.setUuid(cameraUUID);
                if (info == null) {
                    db.save(t);
                } else {
                    db.update(t);
                }

                // An offline camera finishes here with success and no template fetch; any other
                // value goes on to pull the template.
                if (t.getOnline().equals("false")) {
                    intent.putExtra("code", "success");
                    intent.putExtra("uuid", cameraUUID);
                    localManager.sendBroadcast(intent);
                } else {
                    //pull template
                    try {
                        PullDeviceTemplate();
                    } catch (NoSuchAlgorithmException exce) {
                        exce.printStackTrace();
                        intent.putExtra("code", "");
                        localManager.sendBroadcast(intent);
                    }
                }
            } else {
                intent.putExtra("code", "");
                localManager.sendBroadcast(intent);
            }
        }
    }

    private class TempResponseListener implements BrinovioUIDataListener<String> {

        LocalBroadcastManager localManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
        Intent intent = new Intent("pull_device_info");

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (volleyError == null || volleyError.networkResponse == null) {
                ShowToast.makeTextAnim(EPApplication.getInstance(), R.string.ep_tx_error_network, 2000, R.style.anim_view, false);
                return;
            }
            if (volleyError.networkResponse.statusCode == 401) {
                ShowToast.makeTextAnim(EPApplication.getInstance(), R.string.ep_tx_account_login_error, 3000, R.style.anim_view, false);
                EPUtilsClass.forceToLogout();
                return;
            }
            ShowToast.makeTextAnim(EPApplication.getInstance(), R.string.ep_tx_error_network, 2000, R.style.anim_view, false);
        }

        @Override
        public void onResponse(String t) {
            // A non-empty body is parsed and its template stored; an empty or null body still
            // reports success.
            if (t != null && t.length() > 0) {
                Gson gson = new Gson();
                TemplateDao dao = gson.fromJson(t, TemplateDao.class);
                CameraInfoDao info = EPUtilsClass.getDb().findById(cameraUUID, CameraInfoDao.class);
                // The record normally exists because ResponseListener saved it before chaining
                // this request; if it is absent, the template is dropped.
                if (info != null) {
                    info.setTemplate(dao.getTmpl());
                    EPUtilsClass.getDb().update(info);
                }
                intent.putExtra("code", "success");
                intent.putExtra("uuid", cameraUUID);
                localManager.sendBroadcast(intent);
            } else {
                intent.putExtra("code", "success");
                intent.putExtra("uuid", cameraUUID);
                localManager.sendBroadcast(intent);
            }
        }
    }
}
