/*
 * Reads string meta-data from the app manifest and converts between date strings and epoch
 * milliseconds. Each date helper builds its own SimpleDateFormat, so no formatter is shared
 * between threads, and all but the zone variants use the default time zone.
 */
package com.brinovio.eapilpanorama.utility.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.brinovio.eapilpanorama.core.EPApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * @Title: Tools
 */
public class Tools {
    /**读取清单文件AndroidManifest.xml中的标签值*/
    public static String getManifestMetaData(final String name) {
        String data = null;
        try {
            ApplicationInfo appInfo = EPApplication.getInstance()
                    .getPackageManager()
                    .getApplicationInfo(EPApplication.getInstance().getPackageName(),
                            PackageManager.GET_META_DATA);
            // Any lookup failure is swallowed, and a non-string value also comes back null from
            // getString, so both end in the not-found exception below; the method never returns
            // null or empty.
            data = appInfo.metaData.getString(name);
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(data)) {
            throw new RuntimeException("Manifest MetaData:" + name + " Not Found!");
        }
        return data;
    }

    /**将'yyyy-MM-dd HH:mm:ss'格式的时间转换成毫秒*/
    public static long stringToLong(final String time) {
        return stringToLong(time, "yyyy-MM-dd HH:mm:ss");
    }

    public static long stringToLong(final String time, final String format) {
        try {
            SimpleDateFormat formater = new SimpleDateFormat(format);
            return formater.parse(time).getTime();
        } catch (ParseException e) {
            // The ParseException becomes an unchecked exception carrying only its message.
            throw new RuntimeException(e.getMessage());
        }
    }

    /**将毫秒转换成'yyyy-MM-dd HH:mm:ss:SS'格式的时间*/
    public static String longToDate(final Long time) {
        // A null Long throws on unboxing. The SS field is milliseconds padded to two digits, so 5
        // ms prints 05 and 123 ms prints 123.
        return longToDate("yyyy-MM-dd HH:mm:ss:SS", time.longValue());
    }

    public static String longToDateWithZone(final Long time) {
        return longToDateWithZone("yyyy-MM-dd HH:mm:ss:SS", time.longValue(), TimeZone.getDefault());
    }

    public static String longToDate(final String format, final long time) {
        SimpleDateFormat formater = new SimpleDateFormat(format);
        return formater.format(new Date(time));
    }

    public static String longToDateWithZone(final String format, final long time, final TimeZone zone) {
        SimpleDateFormat formater = new SimpleDateFormat(format);
        formater.setTimeZone(zone);
        return formater.format(new Date(time));
    }
}
