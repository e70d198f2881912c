/*
 * Sets up the app process and holds the state its screens share. On creation it starts crash
 * reporting with the package's version and name, sets up push, ShareSDK and the LTController SDK,
 * gives JPush an alias, and registers an activity lifecycle listener. Other code reaches this
 * state through the static instance: a lazily created priority executor and Volley request queue,
 * a gid-to-device-info map and camera info list created under the instance lock, a cached screen
 * density and storage directories, and a map of gids whose updates are held back for 90 seconds by
 * countdown timers.
 */
package com.brinovio.eapilpanorama.core;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.android.volley.RequestQueue;
import com.brinovio.core.BrinovioActivityLifeCycleListener;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.dao.JaldeZoCameraInfoDao;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.UUIDS;
import com.jaldezo.gsdk.LTController;
import com.jaldezo.ltpushtwo.main.LTAliPushServices;
import com.jaldezo.ltpushtwo.main.LTCallbackAliPushServicesDelegate;
import com.mob.MobSDK;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.brinovio.master.BrinovioApplication;
import org.brinovio.master.http.BrinovioRequestQueue;
import org.brinovio.master.utils.EPPriorityExecutor;

public class EPApplication extends BrinovioApplication {

    /**
     * Assigned in onCreate, so getInstance returns null before the application object is created.
     */
    private static EPApplication instance;

    public static EPApplication getInstance() {
        return instance;
    }

    /**
     * Static, so one executor serves the whole process; getExecutor creates it on first use.
     */
    private static EPPriorityExecutor executor;
    private Map<String, EPConstantValue.DeviceInfoType> gidToDevInfo;
    private String playHisTime;
    /**
     * Holds one timer per gid while that gid's updates are held back; an entry is removed when its
     * timer finishes. Created in onCreate, so disableUpdate and isEnableUpdate need onCreate to
     * have run first.
     */
    private ConcurrentHashMap<String, CountDownTimer> updateMap;

    /**
     * Stays -1 until setSuit is called.
     */
    private int isSuit = -1;

    public String imagePath = null;
    public String cachePath = null;
    public String videoPath = null;
    /**
     * Zero means the display metrics have not been read yet; getDensity fills it on first call.
     */
    private float density = 0;
    private boolean hasNewReminder = false;
    private List<JaldeZoCameraInfoDao> globalInfoList;
    private static RequestQueue requestQueue;

    private boolean hasPhoneStatePermission = false;


    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so any code run by the SDK setup below that calls getInstance gets this
        // object.
        instance = this;

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        PackageManager pm = getPackageManager();
        try {
            // If the package lookup fails, the strategy keeps its defaults and crash reporting
            // still starts.
            PackageInfo info = pm.getPackageInfo(this.getPackageName(), 0);
            strategy.setAppVersion(info.versionName);
            strategy.setAppPackageName(info.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true, strategy);

        // Created before the SDK setup below.
        updateMap = new ConcurrentHashMap<String, CountDownTimer>();
        try {
            // Push setup failures are caught here so the share, JaldeZo and JPush init below still
            // run.
            requestPhoneStatePermission();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String proName = this.getPackageName();
        initShareSDK(proName);
        initJaldeZoSDK(proName);

        JPushInterface.init(getApplicationContext());
        // The alias is a device id from UUIDS with sequence 0, so pushes can be addressed to this
        // install.
        JPushInterface.setAlias(getApplicationContext(), 0, UUIDS.getUniquePsuedoID(false));

        registerActivityLifecycleCallbacks(BrinovioActivityLifeCycleListener.getInstance());

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initJaldeZoSDK(String proName) {
        LTController.LTSdkInit(this, EPConstantValue.JALDEZO_SDK_KEY);
    }

    public EPPriorityExecutor getExecutor() {
        if (executor == null) {
            executor = new EPPriorityExecutor(true);
        }
        return executor;
    }

    public Map<String, EPConstantValue.DeviceInfoType> getGidToDevInfo() {
        // Uses the same instance lock as initShareSDK and getGlobalInfoList. Only the creation is
        // guarded; the HashMap that is returned is not synchronized.
        synchronized (this) {
            if (gidToDevInfo == null) {
                gidToDevInfo = new HashMap<String, EPConstantValue.DeviceInfoType>();
            }
            return gidToDevInfo;
        }
    }


    public String getPlayHisTime() {
        return playHisTime;
    }

    public void setPlayHisTime(String playHisTime) {
        this.playHisTime = playHisTime;
    }

    /**
     * Read and written only under the instance lock in initShareSDK, so repeated calls run the
     * MobSDK setup once.
     */
    boolean hasInitShareSDK = false;

    public void initShareSDK(String proName) {
        synchronized (this) {
            if (!hasInitShareSDK) {
                MobSDK.init(getApplicationContext(), EPConstantValue.SHARE_SDK_KEY, EPConstantValue.SHARE_SDK_SECRET);
                ShareSDK.platformNameToId(getApplicationContext().getResources().getString(R.string.app_name));
                hasInitShareSDK = true;
            }
        }
    }

    private void requestPhoneStatePermission() {
        configAssistMember();
    }

    public void disableUpdate(String gid) {
        // A gid that is already held back returns here without a new timer, so the window is not
        // extended. A call at 0 s and another at 60 s both end at 90 s.
        if (updateMap.containsKey(gid)) {
            return;
        }
        // block updates for this gid until the timer finishes
        CountDownTimer timer = new CountDownTimer(90000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (updateMap != null) {
                    updateMap.remove(gid);
                }
            }
        };
        // Stored before start, so the gid counts as held back from this point on.
        updateMap.put(gid, timer);
        timer.start();
    }

    public boolean isHasPhoneStatePermission() {
        return hasPhoneStatePermission;
    }

    public void setHasPhoneStatePermission(boolean hasPhoneStatePermission) {
        this.hasPhoneStatePermission = hasPhoneStatePermission;
    }

    public int getSuit() {
        return isSuit;
    }

    public void setSuit(int isSuit) {
        this.isSuit = isSuit;
    }

    public boolean isHasNewReminder() {
        return hasNewReminder;
    }

    public void setHasNewReminder(boolean hasNewReminder) {
        this.hasNewReminder = hasNewReminder;
    }

    /**
     * True while a gid's 90-second timer from disableUpdate is still pending.
     */
    public boolean isEnableUpdate(String gid) {
        return updateMap.containsKey(gid);
    }

    public List<JaldeZoCameraInfoDao> getGlobalInfoList() {
        synchronized (this) {
            if (globalInfoList == null) {
                globalInfoList = new ArrayList<JaldeZoCameraInfoDao>();
            }
            return globalInfoList;
        }
    }

    public float getDensity() {
        if (density == 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            density = metrics.density;
        }
        return density;
    }


    public RequestQueue getRequestQueue() {
        // Static, so every caller shares one queue, created on first request.
        if (requestQueue == null) {
            requestQueue = BrinovioRequestQueue.newRequestQueue(this);
        }
        return requestQueue;
    }

    public String getImageCacheDir() {
        // Under the app's internal cache directory, with no trailing slash, unlike the two
        // external directories below.
        if (cachePath == null) {
            this.cachePath = this.getCacheDir().getAbsolutePath();
            this.cachePath += "/images";
            File file = new File(this.cachePath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return this.cachePath;
    }


    public String getImageFileDirOut() {
        if (imagePath == null) {
            // The external storage root plus "/images/", ending in a slash, so callers can append
            // a file name directly.
            this.imagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            this.imagePath += "/images/";
            File file = new File(this.imagePath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return this.imagePath;
    }


    public String getRecordFileDirOut() {
        if (videoPath == null) {
            // The external storage root plus "/video/", created on first call and cached after
            // that.
            videoPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            videoPath += "/video/";
            File file = new File(videoPath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return videoPath;
    }

    /**
     * Sets up the JaldeZo push service with debug mode off. A failure is only logged. On success
     * the system id and user id are set.
     */
    private void configAssistMember() {
        LTAliPushServices assistPushServices = LTAliPushServices.getSingleton();
        boolean isDebug = false;
        assistPushServices.setDebugMode(getApplicationContext(), isDebug);
        assistPushServices.initLTPush(getApplicationContext(), null, null, "YOUR_PUSH_APP_ID", "YOUR_PUSH_APP_KEY", "YOUR_PUSH_APP_ID_2", "YOUR_PUSH_APP_SECRET", new LTCallbackAliPushServicesDelegate() {
            @Override
            public void callbackExcute_failed(String code, String infoString) {
                Log.e("BrinovioApplication", "initLTPush onFailure code:" + code + "   msg:" + infoString);
            }

            @Override
            public void callbackExcute_succeed(String code, String infoString) {
                Log.e("BrinovioApplication", "initLTPush onSucceed code:" + code + "   result:" + infoString);
                // 系统id设置(string)
                LTAliPushServices.getSingleton().setLTSystemID("com.brinovio.eapilpanorama");
                // 用户id设置(string)
                LTAliPushServices.getSingleton().setUserID("eapilpanorama");
            }
        });
    }
}
