/*
 * Static helpers for login state, local preferences, Wi-Fi and location checks, Gson conversion
 * and a forced-logout dialog. The login token lives in a cookie store and is cached in temp_token.
 * setToken replaces the cookie and empties that cache, so the next getToken rereads it. The
 * session lives in a BrinovioDb record, and getEncodeToken combines it with the token into a
 * time-stamped, hashed Base64 string. setLastPlayIndex and isFinishSeek share static playback
 * state, so each setLastPlayIndex result feeds later isFinishSeek calls.
 */
package com.brinovio.eapilpanorama.utility;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.callback.BrinovioForceLogoutListener;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.EPSessionDao;
import com.brinovio.eapilpanorama.utility.dialog.EPNotifyCommonDialog;
import com.brinovio.eapilpanorama.utility.utils.EPDateUtils;
import com.brinovio.lib.BrinovioLocalMeidaUtils;
import com.google.gson.Gson;

import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.cookie.Cookie;
import org.brinovio.master.BrinovioDb;
import org.brinovio.master.BrinovioUtilsClass;
import org.brinovio.master.core.EPActivityManager;
import org.brinovio.master.http.EPPreferencesCookieStore;

public class EPUtilsClass {

    private static final String TAG = "EPUtilsClass";
    /**
     * One Gson instance shared by ObjectToJson and StringToObject.
     */
    private static Gson gson = new Gson();
    /**
     * Created on first use by getDb and then reused.
     */
    private static BrinovioDb db;
    /**
     * Used as the lock object in resetTimeStamp and setTimeStampWithLower.
     */
    private static final String LOCAL_SHARED_NAME = "LOCAL_SHARED_NAME";
    /**
     * Cache for getToken; while it is null or empty, every call reads the cookie store.
     */
    private static String temp_token;
    /**
     * In-memory copy of the session written by setInputSession and getInputSession.
     */
    private static String userToken = null;


    /**
     * Previous time passed to isFinishSeek; 0 means there is no previous sample.
     */
    private static int lastCurrentTimeStamp = 0;  //(0) vod  video cmd
    /**
     * Previous index passed to setLastPlayIndex; 0 means none has been recorded.
     */
    private static long lastPlayIndex = 0; //(1)vod video cmd
    /**
     * Whether the last two play indices were within 10 of each other; read by isFinishSeek.
     */
    private static boolean isPlaySame = false;
    public static String vertify_token;

    /**
     * Returns the cached token, otherwise scans the cookie store for "brinovio_token"; the last match
     * wins, and null is returned if none exists.
     */
    public static String getToken() {
        // Right after setToken this cache is empty, so the new cookie gets read.
        if (temp_token != null && !temp_token.isEmpty()) {
            return temp_token;
        }

        List<Cookie> cookies =
                new EPPreferencesCookieStore(EPApplication.getInstance()).getCookies();

        if (cookies != null && !cookies.isEmpty()) {
            for (Cookie cookie : cookies) {
                if (cookie.getName().equals("brinovio_token")) {
                    temp_token = cookie.getValue();
                }
            }
            return temp_token;
        } else {
            return temp_token;
        }
    }

    /**
     * Reads the cookie store directly and ignores temp_token. Only the first "brinovio_token"
     * cookie decides, and it counts as logged in only when its value is non-empty.
     */
    public static boolean isLogin() {
        List<Cookie> cookies =
                new EPPreferencesCookieStore(EPApplication.getInstance()).getCookies();

        if (cookies != null && !cookies.isEmpty()) {
            for (Cookie cookie : cookies) {
                if (cookie.getName().equals("brinovio_token")) {
                    return cookie.getValue() != null && !cookie.getValue().isEmpty();
                }
            }
        }
        return false;
    }

    /**
     * Sets isPlaySame when the new index is within 10 of the previous one: 100 then 108 gives
     * true, 100 then 120 gives false. While lastPlayIndex is 0, it only stores the index and
     * leaves isPlaySame as it was.
     */
    public static void setLastPlayIndex(long index) {
        if (lastPlayIndex == 0) {
            lastPlayIndex = index;
        } else {
            isPlaySame = (Math.abs((index - lastPlayIndex)) <= 10);
            lastPlayIndex = index;
        }
    }

    /**
     * Treats a jump of more than 90 from the previous time, or a set isPlaySame, as a finished
     * seek. The first sample, while the stored time is 0, only records and returns false. Example:
     * 200 after 100 gives true; 150 after 100 gives true only if isPlaySame is set.
     */
    public static boolean isFinishSeek(int currTime) {
        if (lastCurrentTimeStamp == 0) {
            lastCurrentTimeStamp = currTime;
            return false;
        } else {
            boolean rs = Math.abs(currTime - lastCurrentTimeStamp) > 90 || isPlaySame;
            lastCurrentTimeStamp = currTime;
            return rs;
        }
    }

    /**
     * Makes the next isFinishSeek call count as a first sample that returns false.
     */
    public static void resetTimeStamp() {
        synchronized (LOCAL_SHARED_NAME) {
            lastCurrentTimeStamp = 0;
        }
    }

    /**
     * Gives isFinishSeek a nonzero baseline, so its next call compares instead of just recording:
     * a time of 100 gives |100 - 5| = 95 > 90, so true.
     */
    public static void setTimeStampWithLower() {
        synchronized (LOCAL_SHARED_NAME) {
            lastCurrentTimeStamp = 5;
        }
    }

    /**
     * Keeps the session in the single BrinovioDb record with id 1, inserting it on first use and
     * updating it afterwards, then refreshes userToken.
     */
    public static void setInputSession(String session) {
        EPSessionDao sessionDao = getDb().findById(1, EPSessionDao.class);
        if (sessionDao == null) {
            sessionDao = new EPSessionDao();
            sessionDao.setSession(session);
            getDb().save(sessionDao);
        } else {
            sessionDao.setSession(session);
            getDb().update(sessionDao);
        }
        userToken = session;
    }

    /**
     * An empty cached userToken is returned as it is. In every other case, including a non-empty
     * cached value, the id 1 record is read again, and a missing record yields an empty string.
     */
    private static String getInputSession() {
        if (userToken != null && userToken.isEmpty()) {
            userToken = "";
        } else {
            EPSessionDao sessionDao = getDb().findById(1, EPSessionDao.class);
            if (sessionDao != null) {
                userToken = sessionDao.getSession();
            } else {
                userToken = "";
            }
        }
        return userToken;
    }

    /**
     * Clears every stored cookie, then stores the token as the only "brinovio_token" cookie.
     */
    public static void setToken(String token) {

        EPPreferencesCookieStore cookieStore =
                new EPPreferencesCookieStore(EPApplication.getInstance());
        cookieStore.clear();

        EPCookie cookie = new EPCookie();
        cookie.setName("brinovio_token");
        cookie.setValue(token);
        cookie.setExpiryDate(new Date());

        //调用 CookieStore 接口的 addCookie 添加 cookie 对象
        cookieStore.addCookie(cookie);
        // Empties the getToken cache so the next call reads the new cookie rather than the old
        // value.
        temp_token = "";
    }

    /**
     * Returns the path saved by setCachedImg. With isOriginal false, it returns the thumbnail path
     * instead, e.g. "/a/b.jpg" becomes "/a/b_mini.jpg". An empty string comes back when nothing is
     * stored or the path has no dot after its first character.
     */
    public static String getCachedImg(boolean isOriginal) {
        SharedPreferences form =
                EPApplication.getInstance().getSharedPreferences("LOCAL_SHARED", Context.MODE_PRIVATE);
        String imagePath = "";
        if (form != null) {
            imagePath = form.getString("LOCAL_SHARED_NAME", "");
        }

        if (isOriginal) {
            return imagePath;
        }
        int pos = imagePath.lastIndexOf(".");
        if (pos > 0) {
            return imagePath.substring(0, pos) + "_mini.jpg";
        } else {
            return "";
        }
    }

    /**
     * On API 27 and above, reports whether the network location provider is on and treats any
     * exception as off; older versions always get true.
     */
    public static boolean isLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean networkProvider = false;
            try {
                networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }
            return networkProvider;
        } else {
            return true;
        }
    }

    /**
     * On API 27 and above, checks the ACCESS_COARSE_LOCATION grant; older versions always get
     * true.
     */
    public static boolean isWifiPermissionGranted(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            int checkCallPhonePermission =
                    ContextCompat.checkSelfPermission(activity.getApplication(), Manifest.permission.ACCESS_COARSE_LOCATION);
            return checkCallPhonePermission == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * Takes the SSID from WifiManager and falls back to the active network's extra info when it is
     * empty or contains "<unknown ssid>". Enclosing double quotes are stripped and the inner text
     * trimmed, so "\"Home\"" becomes Home. A null result becomes an empty string.
     */
    public static String getConnectWifiSsid(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String ssid = wm.getConnectionInfo().getSSID();
        if (ssid == null || ssid.length() == 0 || ssid.contains("<unknown ssid>")) {
            ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                ssid = networkInfo.getExtraInfo();
                //如果不了解networkInfo.getExtraInfo是什么东东，先断开WIFI链接，然后debug看看即可清楚
                Log.d(TAG, "WiFi SSID: " + ssid);
            }
        }

        if (ssid == null) {
            return "";
        }

        if (ssid.startsWith("\"")) {
            ssid = ssid.substring(1);
            if (ssid.endsWith("\"")) {
                return ssid.substring(0, ssid.length() - 1).trim();
            }
        }
        return ssid;
    }

    /**
     * Returns the video flag that setCachedImg stored with the image path, or false if none was
     * stored.
     */
    public static Boolean getIsCacheVideo() {
        SharedPreferences form =
                EPApplication.getInstance().getSharedPreferences("LOCAL_SHARED", Context.MODE_PRIVATE);
        Boolean isVideo = false;
        if (form != null) {
            isVideo = form.getBoolean("LOCAL_SHARE_TYPE", false);
        }
        return isVideo;
    }

    /**
     * Writes with commit into the "LOCAL_WIFI" file, separate from "LOCAL_SHARED"; getWifiStorage
     * reads from it and returns an empty string for unknown keys.
     */
    public static void setWifiStorage(String key, String value) {
        SharedPreferences form = EPApplication.getInstance().getSharedPreferences("LOCAL_WIFI", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = form.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getWifiStorage(String key) {
        SharedPreferences form = EPApplication.getInstance().getSharedPreferences("LOCAL_WIFI", Context.MODE_PRIVATE);
        if (form != null) {
            return form.getString(key, "");
        }
        return "";
    }

    /**
     * Saves the path and the type together, so getCachedImg and getIsCacheVideo read back a
     * matching pair.
     */
    public static void setCachedImg(String imagePath, boolean isVideo) {
        SharedPreferences form =
                EPApplication.getInstance().getSharedPreferences("LOCAL_SHARED", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = form.edit();
        editor.putString("LOCAL_SHARED_NAME", imagePath);
        editor.putBoolean("LOCAL_SHARE_TYPE", isVideo);
        editor.commit();
    }

    /**
     * Stores the count under "LOCAL_COUNT"; getShareCount returns 0 when nothing is stored.
     */
    public static void setShareCount(int index) {
        SharedPreferences form =
                EPApplication.getInstance().getSharedPreferences("LOCAL_SHARED", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = form.edit();
        editor.putInt("LOCAL_COUNT", index);
        editor.commit();
    }

    public static int getShareCount() {
        SharedPreferences form =
                EPApplication.getInstance().getSharedPreferences("LOCAL_SHARED", Context.MODE_PRIVATE);
        int count = 0;
        if (form != null) {
            count = form.getInt("LOCAL_COUNT", 0);
        }
        return count;
    }


    /**
     * Use Gson to transmit Object to Json
     *
     * @param bean The Object need to be transform
     * @return A Json string
     */
    public static String ObjectToJson(Object bean) {
        return gson.toJson(bean);
    }

    /**
     * Used to transform entity class
     */
    public static Object StringToObject(String result, Class<?> clazz) {
        // Returns a plain Object that callers cast to clazz; Gson throws on malformed JSON.
        return gson.fromJson(result, clazz);
    }

    /**
     * Uses the application context, so the database doesn't hold on to an activity.
     */
    public static BrinovioDb getDb() {
        if (db == null) {
            db = BrinovioDb.create(EPApplication.getInstance().getApplicationContext());
        }

        return db;
    }


    /**
     * Encodes session:seconds:hash, where the hash is getMD5 of token:seconds and both parts use
     * the same current Unix time in seconds. For example, session "s", time 1000 and token "t"
     * encode "s:1000:" followed by getMD5("t:1000"). The replaceAll removes the line breaks that
     * Base64.DEFAULT inserts.
     */
    public static String getEncodeToken() throws NoSuchAlgorithmException {
        String token = EPUtilsClass.getToken();
        long time_long = System.currentTimeMillis() / 1000;
        token = BrinovioUtilsClass.getMD5(token + ":" + time_long);

        String session = EPUtilsClass.getInputSession();
        session = session + ":" + time_long + ":" + token;
        return Base64.encodeToString(session.getBytes(), Base64.DEFAULT).replaceAll("\\s*", "");
    }

    /**
     * Flags local media for refresh and cancels all notifications. If an activity is current, it
     * shows a dialog that can't be dismissed by back or outside touch, so the user must use its
     * buttons. Being synchronized, concurrent calls run one after another.
     */
    public synchronized static void forceToLogout() {
        BrinovioLocalMeidaUtils.getInstance().setShouldRefresh(true);
        NotificationManager manager =
                (NotificationManager) EPApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        if (EPActivityManager.getActivityManager().getCurrentActivity() != null) {
            EPNotifyCommonDialog dialog =
                    new EPNotifyCommonDialog(EPActivityManager.getActivityManager().getCurrentActivity(),
                            R.string.ep_tx_logout_notify, R.string.relogin, R.string.cancel
                            , R.color.ep_color_common_first, R.color.red);

            String message =
                    EPApplication.getInstance().getResources().getString(R.string.ep_tx_logout_notify);
            // Chinese-mainland locales format the time with EPDateUtils. Other locales use a
            // SimpleDateFormat whose locale is English, Japanese or Taiwan by language and
            // country, with English as the default. The pattern h:m:s leaves minutes and seconds
            // unpadded.
            if (EPCommonMethod.getlanguageCountry(EPApplication.getInstance()).contains("CN")) {
                long token = System.currentTimeMillis();
                dialog.setNotifyMessage(String.format(message, EPDateUtils.translateFromatThree(token)));
            } else {
                if (EPCommonMethod.getlanguage(EPApplication.getInstance()).contains("en")) {
                    SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy h:m:s aa",
                            Locale.ENGLISH);
                    dialog.setNotifyMessage(String.format(message, sdf.format(new Date())));
                } else if (EPCommonMethod.getlanguage(EPApplication.getInstance()).contains("ja")) {
                    SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy h:m:s aa",
                            Locale.JAPANESE);
                    dialog.setNotifyMessage(String.format(message, sdf.format(new Date())));
                } else if (EPCommonMethod.getlanguageCountry(EPApplication.getInstance()).contains("TW")) {
                    SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy h:m:s aa",
                            Locale.TAIWAN);
                    dialog.setNotifyMessage(String.format(message, sdf.format(new Date())));
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy h:m:s aa",
                            Locale.ENGLISH);
                    dialog.setNotifyMessage(String.format(message, sdf.format(new Date())));
                }
            }

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setClicklistener(new BrinovioForceLogoutListener(dialog));
            dialog.show();

        }
    }
}
