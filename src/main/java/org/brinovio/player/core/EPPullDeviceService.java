/*
 * Pulls the account's camera list from the server and makes the local CameraInfoDao table a copy
 * of it. onStartCommand queues an authorized request. ResponseListener clears and rewrites the
 * table, then broadcasts update_device_info with a code extra of success, no device or error so
 * screens can refresh. Request failures show a toast and send no broadcast.
 */
package org.brinovio.player.core;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.brinovio.anplayer.R;
import org.brinovio.master.BrinovioDb;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;
import org.brinovio.player.dao.CameraInfoDao;
import org.brinovio.player.dao.CameraResultDao;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.core.EPApplication;

public class EPPullDeviceService extends Service {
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
        // Any exception while building the request, such as the NoSuchAlgorithmException that
        // getEncodeToken may throw, is printed here and leaves nothing queued.
        try {
            // 更新设备
            PullDeviceInfo();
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
     * 拉取设备列表
     */
    private void PullDeviceInfo() throws NoSuchAlgorithmException {
        // step 1. 设置header
        Map<String, String> header = new HashMap<>();
        header.put("Authorization", EPUtilsClass.getEncodeToken());
        // step 2. 包装Request
        BrinovioGsonRequest<CameraResultDao> request = new BrinovioGsonRequest<>(
                "http://203.0.113.1:8800/user/querycameralist",
                CameraResultDao.class,
                null,
                new ResponseListener(),
                header);
        // step 3. 扔到request queue中去
        EPApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * 设备列表回调
     */
    private class ResponseListener implements BrinovioUIDataListener<CameraResultDao> {
        /**
         * This runs when PullDeviceInfo builds the listener, after the service has a context. Each
         * request gets a fresh intent, so extras never carry over from an earlier response.
         */
        LocalBroadcastManager localManager = LocalBroadcastManager.getInstance(getApplicationContext());

        Intent intent = new Intent("update_device_info");

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // A 401 shows the login error and forces logout. Every other failure, including one
            // with no network response, shows the network toast.
            if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                // 401 账号错误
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
        public void onResponse(CameraResultDao t) {
            if (t.getCode() == 0) {
                // step 1. update db
                if (t.getCameragroup().size() <= 0) {
                    // no device
                    intent.putExtra("code", "no device");
                } else {
                    // update db: 清空后重新写入
                    BrinovioDb db = BrinovioDb.create(getApplicationContext());
                    // Deleting first makes the table match the server exactly: with A,B stored and
                    // server A,C, the table ends as A,C rather than A,B,C.
                    db.deleteAll(CameraInfoDao.class);
                    for (CameraInfoDao dao : t.getCameragroup()) {
                        db.save(dao);
                    }
                    intent.putExtra("code", "success");
                }
            } else {
                // A nonzero server code is reported as error, and the database is left unchanged.
                intent.putExtra("code", "error");
            }
            // step 2. 发送广播,通知界面刷新界面
            localManager.sendBroadcast(intent);
        }
    }
}
