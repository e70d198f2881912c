/*
 * Checks whether the server's camera list holds a device that the local database lacks, and
 * reports the first such uuid. onStartCommand queues one authorized Volley request.
 * ResponseListener compares the returned list with the stored CameraInfoDao rows, the same table
 * EPPullDeviceService rewrites, and broadcasts a get_device_nums intent through
 * LocalBroadcastManager. The local table is only read here. Both callbacks end in stopSelf, so the
 * service stops itself once the request finishes.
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
import java.util.List;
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

public class EPPullDeivceTempService extends Service {
    /**
     * Written only in onResponse and sent as the uuid extra of a success broadcast.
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
        // If getEncodeToken throws, the exception is printed here, and no request, broadcast or
        // stopSelf follows.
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
     *
     */
    private void PullDeviceInfo() throws NoSuchAlgorithmException {
        // step 1. 设置header
        Map<String, String> header = new HashMap<>();
        // The header is built on each call, so every request carries the token that is current
        // when the service is started.
        header.put("Authorization", EPUtilsClass.getEncodeToken());
        // step 2. 包装Request
        BrinovioGsonRequest<CameraResultDao> request = new BrinovioGsonRequest<>(
                "http://203.0.113.1:8800/user/querycameralist",
                CameraResultDao.class,
                null,
                new ResponseListener(),
                header);

        // The method returns at once, and the result arrives later through ResponseListener.
        EPApplication.getInstance().getRequestQueue().add(request);
    }

    private class ResponseListener implements BrinovioUIDataListener<CameraResultDao> {
        /**
         * This runs when PullDeviceInfo creates the listener, after the service has a context.
         * Each request gets its own listener and therefore a fresh intent.
         */
        LocalBroadcastManager localManager = LocalBroadcastManager.getInstance(getApplicationContext());

        Intent intent = new Intent("get_device_nums");

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // A 401 means the token was refused, so the user sees the login error and is logged
            // out. Any other failure, including one with no network response, shows the network
            // toast. No broadcast is sent on error.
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
            stopSelf();
        }

        @Override
        public void onResponse(CameraResultDao t) {
            if (t.getCode() == 0) {
                // An empty server list is reported as failed without reading the database.
                if (t.getCameragroup().size() <= 0) {
                    intent.putExtra("code", "failed");
                    localManager.sendBroadcast(intent);

                } else {
                    // 判断服务器上多出来的设备, 将uuid抛出去
                    BrinovioDb db = BrinovioDb.create(getApplicationContext());
                    List<CameraInfoDao> localDaos = db.findAll(CameraInfoDao.class);
                    List<CameraInfoDao> serverDaos = t.getCameragroup();

                    // A null local list counts as empty, and the localsize 0 branch below then
                    // breaks before localDaos is ever iterated.
                    int localsize = localDaos == null ? 0 : localDaos.size();
                    int serversize = serverDaos == null ? 0 : serverDaos.size();
                    // Only a longer server list is examined. Equal or shorter lists report failed
                    // even if the uuids differ. Example: local A,B and server A,B,C gives 3 > 2; A
                    // and B are found, C is not, so uuid becomes C.
                    if (serversize > localsize) {

                        // 说明有改变
                        for (CameraInfoDao serverdao : serverDaos) {
                            // With nothing stored locally, the first server device is taken as the
                            // new one.
                            if (localsize == 0) {
                                uuid = serverdao.getUuid();
                                break;
                            }

                            boolean found = false;
                            for (CameraInfoDao localDao : localDaos) {
                                if (localDao.getUuid().equals(serverdao.getUuid())) {
                                    found = true;
                                    break;
                                }
                            }
                            // Only the first unmatched device is reported: with server A,C,D and
                            // local A,B, the uuid is C and D is ignored.
                            if (!found) {
                                // 如果在本地找不到，就应是新的
                                uuid = serverdao.getUuid();
                                break;
                            }
                        }
                        intent.putExtra("code", "success");
                        intent.putExtra("uuid", uuid);
                        localManager.sendBroadcast(intent);

                    } else {
                        // 没有更新
                        intent.putExtra("code", "failed");

                        localManager.sendBroadcast(intent);
                    }
                }
            } else {
                intent.putExtra("code", "failed");
                localManager.sendBroadcast(intent);
            }

            stopSelf();

        }
    }
}
