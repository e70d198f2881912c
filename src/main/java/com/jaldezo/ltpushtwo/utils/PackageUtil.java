/*
 * Reads app and device details from Android system services. getAppToken builds an identifier by
 * trying the IMEI, then the Wi-Fi MAC address, then ANDROID_ID. It prefixes the first one found
 * with a shortened app label from getApplicationName. The two meta-data readers look up a key in
 * the manifest meta-data of the current activity or of the application, and return the given
 * default when the key is absent.
 */
package com.jaldezo.ltpushtwo.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PackageUtil {
    private static final String TAG = "LTAliPushServices";

    public static String getApplicationName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }

    /**
     * 获取设备IMEI
     *
     * @param context
     * @return
     */
    public static String getAppToken(Context context) {
        //电话管理者对象
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // getDeviceId needs the phone-state permission on Android; a null or empty result moves on
        // to the Wi-Fi fallback.
        String deviceID = tm.getDeviceId();//获取智能设备唯一编号

        if (deviceID == null || deviceID.length() <= 0) {
            //不能根据IMEM获取，用WIFI地址替代
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            deviceID = wm.getConnectionInfo().getMacAddress();
            if (deviceID != null) {
                // Removing the colons turns the MAC into twelve hex digits, the form compared on
                // the next line.
                deviceID = deviceID.replace(":", "");
                if ("020000000000".equals(deviceID)) {
                    //系统屏蔽了真实MAC地址，不可用
                    deviceID = null;
                }
            }
        }

        if (deviceID == null || deviceID.length() <= 0) {
            //不能根据wifi获取，用androidID替换
            deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        // The result is "<label>/<id>". For example, the label "LightHome" (9 chars) is cut to
        // "LightHo", and the id " abc123 " is trimmed, giving "LightHo/abc123". Labels of 8 or
        // more characters keep only 7; shorter labels stay whole.
        if (deviceID != null && deviceID.length() > 0) {
            //拼接AppToken
            String app = getApplicationName(context);
            if (app.length() >= 8){
                app = app.substring(0,7);
            }
            app = app+"/"+deviceID.trim();
            return app;
        } else {
            // All three sources failed, so callers receive an empty string rather than null.
            Log.e(TAG, "phone IMEI Failed to initialize");
            return "";
        }
    }


    public static String getMetaDataFromActivity(Activity activity, String key, String defaultValue) {
        PackageManager pm = activity.getPackageManager();
        Bundle bundle = null;
        ComponentName componentName = activity.getComponentName();
        try {
            ActivityInfo activityInfo = pm.getActivityInfo(componentName, PackageManager.GET_META_DATA);
            bundle = activityInfo.metaData;
            if (null != bundle && bundle.containsKey(key)) {
                // getString returns only String values; meta-data stored as a number or boolean is
                // not converted here, unlike in getMetaDataFromApplication.
                return bundle.getString(key);
            } else {
                return defaultValue;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getMetaDataBundle", e.getMessage(), e);
            return defaultValue;
        }
    }

    public static String getMetaDataFromApplication(Context context, String key, String defaultValue) {
        Context appContext = context.getApplicationContext();
        Bundle bundle = null;
        PackageManager pm = appContext.getPackageManager();
        ApplicationInfo ai = null;
        String pkgName = appContext.getPackageName();
        try {
            ai = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            bundle = ai.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getMetaDataBundle", e.getMessage(), e);
        }
        if (null != bundle && bundle.containsKey(key)) {
            // String.valueOf turns any stored type into text, so an integer meta-data value 5
            // comes back as "5".
            return String.valueOf(bundle.get(key));
        } else {
            return defaultValue;
        }
    }
}
