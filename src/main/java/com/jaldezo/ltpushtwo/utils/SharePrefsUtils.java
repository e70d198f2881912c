/*
 * Stores and reads three strings in one private preferences file named "LTAliPushServices": the
 * app key, the ali device ID and the IMEI token. Setters write with apply, which updates memory at
 * once and saves to disk in the background. Getters return an empty string when nothing was saved.
 */
package com.jaldezo.ltpushtwo.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePrefsUtils {
    /**
     * 保存appkey
     * @param context
     * @param appKey
     */
    public static void setAppkey(Context context, String appKey) {
        SharedPreferences sp = context.getSharedPreferences("LTAliPushServices", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("app_key", appKey);
        editor.apply();
    }

    public static String getAppkey(Context context) {
        // Mode 0 is MODE_PRIVATE, so this opens the same file the setters write.
        SharedPreferences prefs = context.getSharedPreferences("LTAliPushServices", 0);
        return prefs.getString("app_key", "");
    }

    /**
     * 保存阿里deviceID
     * @param context
     * @param aliDeviceID
     */
    public static void setAliDeviceID(Context context, String aliDeviceID) {
        SharedPreferences sp = context.getSharedPreferences("LTAliPushServices", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("ali_device_id", aliDeviceID);
        editor.apply();
    }

    public static String getAliDeviceID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("LTAliPushServices", 0);
        return prefs.getString("ali_device_id", "");
    }

    /**
     * 保存IMEI TOKEN
     * @param context
     * @param imeiToken
     */
    public static void setImeiToken(Context context, String imeiToken) {
        // A later call replaces the earlier value; storing null removes the key, so getImeiToken
        // then returns an empty string.
        SharedPreferences sp = context.getSharedPreferences("LTAliPushServices", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("imei_token", imeiToken);
        editor.apply();
    }

    public static String getImeiToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("LTAliPushServices", 0);
        return prefs.getString("imei_token", "");
    }
}
