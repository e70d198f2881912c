/*
 * Keeps one process-wide object that forwards device status changes as local broadcasts and
 * switches alarm push on or off for each device gid through the LTAliPushServices singleton. The
 * public add and remove calls only post work to one private HandlerThread, so registration
 * requests run one at a time, in call order, off the caller's thread. pushValues maps each gid
 * currently enabled for push to its bean. It changes only inside the service's success callbacks,
 * and later add and remove calls read it to decide whether to send a request. registerIMEI uploads
 * the device token once per process and then clears all alarm registrations.
 */
package com.brinovio.alarmpush;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.DeviceBeanGenerator;
import com.jaldezo.gsdk.LTController;
import com.jaldezo.ltpushtwo.main.LTAliPushServices;
import com.jaldezo.ltpushtwo.main.LTCallbackAliPushServicesDelegate;
import com.jaldezo.ltpushtwo.net.BeanCollections;
import com.jaldezo.ltpushtwo.utils.PackageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class BrinovioAlarmPushTools implements LTController.DeviceStatusChangedListener {

    private static final String TAG = BrinovioAlarmPushTools.class.getName();
    private LTAliPushServices aliPush;
    private Intent intent;
    private LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(EPApplication.getInstance());
    /**
     * Created lazily under mLock, which also guards hasPushImei in registerIMEI.
     */
    private static BrinovioAlarmPushTools _instance;
    /**
     * Keys are the gids the service has confirmed as enabled for push; entries are written only
     * from success callbacks.
     */
    private ConcurrentHashMap<String, BeanCollections.DeviceBean> pushValues = new ConcurrentHashMap<>();
    private static final Object mLock = new Object();
    private HandlerThread handlerThread = new HandlerThread(BrinovioAlarmPushTools.class.getName());
    /**
     * Bound to handlerThread's looper in the constructor, so all posted work runs on that one
     * thread in posting order.
     */
    private Handler handler;

    public static BrinovioAlarmPushTools getInstance() {
        synchronized (mLock) {
            if (_instance == null) {
                _instance = new BrinovioAlarmPushTools();
            }
            return _instance;
        }
    }

    @Override
    public void onPushSvrInfo(String s, String s1, int i) {

    }

    @Override
    public void onChanged(final String gid, int status) {
        if (handlerThread != null && handler != null) {
            // Any non-negative status counts as online, so status 0 sends true and -1 sends false.
            final boolean online = status >= 0;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (localBroadcastManager != null) {
                        // The intent is built inside the posted task, so the broadcast goes out
                        // from the handler thread rather than from the thread that called
                        // onChanged.
                        intent = new Intent();
                        intent.setAction("EP_DEVICE_STATUS_NOTIFACTION");
                        intent.putExtra("gid", gid);
                        intent.putExtra("status", online);
                        localBroadcastManager.sendBroadcast(intent);
                    }
                }
            });
        }
    }

    private BrinovioAlarmPushTools() {
        //开启阿里推送
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        // From this point LTController status changes reach onChanged.
        LTController.setStatusChangedListener(this);
        aliPush = LTAliPushServices.getSingleton();
        aliPush.setDebugMode(EPApplication.getInstance(), true);
    }

    /**
     * 添加Gid
     */
    public synchronized void addGid(final String gid, final boolean isShared) {
        if (handlerThread != null && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Null or empty gids are dropped inside the task, after posting. Every valid
                    // gid is added to LTController, but only non-shared ones are enabled for push,
                    // so shared devices report status without alarms.
                    if (gid != null && !gid.isEmpty()) {
                        LTController.addGid(gid);
                        if (!isShared) {
                            addGidToPush(gid);
                        }
                    }
                }
            });
        }
    }

    /**
     * 删除Gid
     */
    public synchronized void removeGid(final String gid) {
        if (handlerThread != null && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only gids present in pushValues lead to a service request.
                    if (gid != null && !gid.isEmpty()) {
                        removeGidFromPush(gid);
                    }
                }
            });
        }
    }

    /**
     * 删除所有Gid
     */
    public synchronized void removeAllGid() {
        if (handlerThread != null && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeAllAlarm();
                }
            });
        }
    }

    /**
     * 添加Gid到推送中
     */
    private void addGidToPush(String gid) {
        // A gid already in pushValues is skipped. The entry appears only after success, so a gid
        // whose request failed is sent again on the next add.
        if (!pushValues.containsKey(gid)) {
            final BeanCollections.DeviceBean deviceBean = DeviceBeanGenerator.generateDeviceBean(gid);
            final String _gid = gid;
            List<BeanCollections.DeviceBean> devices = new ArrayList<>();
            devices.add(deviceBean);
            aliPush.modifyDevicesPushService(devices, new LTCallbackAliPushServicesDelegate() {
                @Override
                public void callbackExcute_failed(String s, String s2) {
                    Log.i(TAG, "onFailure code:" + s + "    msg:" + s2);
                }

                @Override
                public void callbackExcute_succeed(String s, String s2) {
                    Log.i(TAG, "onSucceed code:" + s + "    result:" + s2);
                    // Stores the exact bean that was sent, which removeGidFromPush later reuses to
                    // switch push off.
                    pushValues.put(_gid, deviceBean);
                }
            });
        }
    }

    /**
     * 移除Gid
     */
    private void removeGidFromPush(final String gid) {
        if (pushValues.containsKey(gid)) {
            final BeanCollections.DeviceBean deviceBean = pushValues.get(gid);
            // get() can still return null if a success callback removed the gid after the
            // containsKey check.
            if (deviceBean == null) return;
            // Switching off uses the same modify call as switching on, with the stored bean's
            // switch_state set to "0". The bean in the map is changed in place before the reply
            // arrives.
            deviceBean.switch_state = "0";
            List<BeanCollections.DeviceBean> devices = new ArrayList<>();
            devices.add(deviceBean);
            aliPush.modifyDevicesPushService(devices, new LTCallbackAliPushServicesDelegate() {
                @Override
                public void callbackExcute_failed(String s, String s1) {
                    Log.i(TAG, "onFailure code:" + s + "    msg:" + s1);
                }

                @Override
                public void callbackExcute_succeed(String s, String s1) {
                    Log.i(TAG, "onSucceed code:" + s + "    result:" + s1);
                    // The entry is dropped only when the service confirms, so after a failed
                    // switch-off the gid stays in pushValues and a later remove sends the request
                    // again.
                    pushValues.remove(gid);
                }
            });
        }
    }

    /**
     * 移除所有报警
     */
    private void removeAllAlarm() {
        // Registering an empty device list clears push for all devices on the service, so
        // pushValues is cleared with it once that succeeds.
        LTAliPushServices.getSingleton().registerDevicesPushService(new ArrayList<BeanCollections.DeviceBean>(), new LTCallbackAliPushServicesDelegate() {
            @Override
            public void callbackExcute_failed(String s, String s1) {
                Log.e(TAG, "onFailed clear all device");
            }

            @Override
            public void callbackExcute_succeed(String s, String s1) {
                Log.e(TAG, "onSuccess clear all device");
                pushValues.clear();
            }
        });
    }

    /**
     * Static, and read and written only under mLock, so the token is uploaded at most once per
     * process.
     */
    private static boolean hasPushImei = false;

    /**
     * 上传一次imei
     */
    public void registerIMEI() {
        synchronized (mLock) {
            if (!hasPushImei) {
                // Without phone-state permission nothing is uploaded and hasPushImei stays false,
                // so a later call tries again.
                if (EPApplication.getInstance().isHasPhoneStatePermission()) {
                    String imei = PackageUtil.getAppToken(EPApplication.getInstance().getApplicationContext());
                    LTAliPushServices.getSingleton().setImeiToken(EPApplication.getInstance().getApplicationContext(), imei);
                    // The clear is issued straight from the caller's thread, not posted to the
                    // handler thread.
                    removeAllAlarm();
                    hasPushImei = true;
                }
            }
        }
    }
}
