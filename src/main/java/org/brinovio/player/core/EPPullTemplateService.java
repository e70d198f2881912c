/*
 * Fetches the template information for one camera, named by the uuid extra of the start intent,
 * and hands the parsed result to the UI. onStartCommand queues an authorized string request.
 * ResponseURLListener parses the body with Gson into JaldeZoCameraInfoDao and broadcasts
 * device_tempalte_info. On success the broadcast carries an object extra; on failure it carries
 * code errorURL instead, so receivers tell the two apart by which extra is present.
 */
package org.brinovio.player.core;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.brinovio.anplayer.R;
import org.brinovio.master.http.BrinovioUIDataListener;
import com.brinovio.eapilpanorama.dao.JaldeZoCameraInfoDao;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.network.EPStringRequest;
import com.brinovio.eapilpanorama.core.EPApplication;

public class EPPullTemplateService extends Service {
    /**
     * Overwritten by every start intent, so it always holds the uuid of the most recent start.
     */
    private String uuid;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent throws here inside the try. The exception is printed and no request is
            // queued.
            uuid = intent.getStringExtra("uuid");
            // 拉取模板信息
            PullTempalteInfo(uuid);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * 拉取设备模板信息
     * @param uuid
     * @throws NoSuchAlgorithmException
     */
    private void PullTempalteInfo(String uuid) throws NoSuchAlgorithmException {
        // step 1. 设置header
        Map<String, String> header = new HashMap<>();
        header.put("Authorization", EPUtilsClass.getEncodeToken());

        // The uuid is concatenated into the query as is, so a null uuid becomes the text null.
        EPStringRequest requestUrl = new EPStringRequest(
                "http://203.0.113.1:8800/user/querycameraptminfo?cameraid="+ uuid + "&gid",
                new ResponseURLListener(),
                header);

        EPApplication.getInstance().getRequestQueue().add(requestUrl);
    }

    private class ResponseURLListener implements BrinovioUIDataListener<String> {
        /**
         * Built inside PullTempalteInfo, so each request has its own intent and cannot inherit
         * extras from an earlier response.
         */
        LocalBroadcastManager localManager = LocalBroadcastManager.getInstance(getApplicationContext());

        Intent intent = new Intent("device_tempalte_info");

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // A 401 forces logout after the login toast. Every other failure shows the network
            // toast. Neither case sends a broadcast.
            if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {

                // 401 账号判断
                ShowToast.makeTextAnim(EPApplication.getInstance(), R.string.ep_tx_account_login_error,
                        3000, R.style.anim_view, false);
                // 强制退出登录
                EPUtilsClass.forceToLogout();

            } else {
                ShowToast.makeTextAnim(EPApplication.getInstance(), R.string.ep_tx_error_network,
                        2000, R.style.anim_view, false);
            }
        }

        @Override
        public void onResponse(String t) {
            // A null or empty body is reported as errorURL without any parsing.
            if (t != null && t.length() > 0) {
                // 解析数据
                Gson saveData = new Gson();
                JaldeZoCameraInfoDao cameraInfoDao = saveData.fromJson(t, JaldeZoCameraInfoDao.class);
                if (cameraInfoDao != null) {
                    // This putExtra overload only compiles if JaldeZoCameraInfoDao is Serializable
                    // or Parcelable.
                    intent.putExtra("object", cameraInfoDao);
                } else {
                    // 解析有错误
                    intent.putExtra("code", "errorURL");

                }
            } else {
                // 返回为空
                intent.putExtra("code", "errorURL");
            }

            // 发送广播,通知界面刷新界面
            localManager.sendBroadcast(intent);
        }
    }

}
