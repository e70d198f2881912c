/*
 * Static helpers for the player: login state, request tokens, small preference stores, JSON
 * conversion, input checks and local address lookup. The login token is held in the cookie store
 * under the name brinovio_token and cached in temp_token by getToken. setToken rewrites the store
 * and empties that cache, so the next getToken reads the new cookie. The session string is kept in
 * row 1 of the database from getDb and cached in userToken. getEncodeToken joins token and session
 * into one encoded value.
 */
package org.brinovio.player.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.cookie.Cookie;
import org.brinovio.anplayer.R;
import org.brinovio.master.BrinovioDb;
import org.brinovio.master.BrinovioUtilsClass;
import org.brinovio.master.core.EPActivityManager;
import org.brinovio.master.http.EPPreferencesCookieStore;
import org.brinovio.player.callback.BrinovioForceLogoutListener;
import org.brinovio.player.core.EPApplication;
import org.brinovio.player.dao.EPSessionDao;
import org.brinovio.player.utility.dialog.EPNotifyCommonDialog;
import org.brinovio.player.utility.utils.EPDateUtils;

/**
 * 工具类
 */
public class EPUtilsClass {
    public static String vertify_token;
    private static String temp_token = null;
    private static Gson gson = new Gson();
    private static String userToken = null;
    private static BrinovioDb db;
    private static ConnectivityManager connectivityManager;
    private static final String LOCAL_SHARED = "LOCAL_SHARED";
    private static final String LOCAL_SHARED_NAME = "LOCAL_SHARED_NAME";
    /**
     * This is resolved in the static initializer, so loading this class calls
     * EPApplication.getInstance() at once, and the application object must already exist.
     */
    private static LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
            .getInstance(EPApplication.getInstance().getApplicationContext());

    private static DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.getDefault());

    /**
     * 弹出对话框通知用户强制下线
     */
    public synchronized static void forceToLogout() {
        // Does nothing when no activity is current, since the dialog needs one to attach to.
        if (EPActivityManager.getActivityManager().getCurrentActivity() != null) {
            EPNotifyCommonDialog dialog = new EPNotifyCommonDialog(
                    EPActivityManager.getActivityManager().getCurrentActivity(),
                    R.string.ep_tx_logout_notify,
                    R.string.relogin,
                    R.string.cancel,
                    R.color.ep_color_common_first, R.color.red
            );
            // temp is used as a format string with the rendered time as its one argument; the
            // language test below only picks how that time is rendered.
            String temp = EPApplication.getInstance().getResources()
                    .getString(R.string.ep_tx_logout_notify);
            String notifyMess = null;
            Calendar c = Calendar.getInstance();

            // For Chinese, the time comes from EPDateUtils.translateFromatThree. If that throws
            // ParseException, the message falls back to ep_tx_logout_no, with no time inserted.
            if (EPCommonMethod.getlanguage(EPApplication.getInstance()).equals("zh")) {
                try {
                    String logDate = EPDateUtils.translateFromatThree(System.currentTimeMillis());
                    notifyMess = String.format(temp, logDate);
                } catch (ParseException e) {
                    notifyMess = EPApplication.getInstance()
                            .getResources().getString(R.string.ep_tx_logout_no);
                    e.printStackTrace();
                }
            } else {
                // Hours, minutes and seconds are unpadded in this pattern, so 3:07:09 PM renders
                // as 3:7:9 PM.
                SimpleDateFormat dateFormat=new SimpleDateFormat("MMM d, yyyy h:m:s aa",Locale.ENGLISH);
                Date date= new Date();
                String format = dateFormat.format(date);
                notifyMess = String.format(temp, format);
            }
            dialog.setNotifyMessage(notifyMess);
            // The back key and outside taps cannot dismiss the dialog, so the user answers through
            // its buttons, whose clicks go to BrinovioForceLogoutListener along with the dialog.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setClicklistener(new BrinovioForceLogoutListener(dialog));
            dialog.show();
        }
    }

    /**
     * 获取token
     *
     * @return
     */
    public static String getToken() {
        // The cache counts only when non-empty, so the empty string left by setToken forces a
        // re-read of the cookie store.
        if (temp_token != null && !temp_token.isEmpty()) {
            return temp_token;
        } else {
            EPPreferencesCookieStore store;
            store = new EPPreferencesCookieStore(EPApplication.getInstance());

            List<Cookie> cookies = store.getCookies();
            if (cookies != null && !cookies.isEmpty()) {
                // No break: if several cookies are named "brinovio_token", the last one in list order
                // is kept.
                for (Cookie c : cookies) {
                    if (c.getName().equals("brinovio_token")) {
                        temp_token = c.getValue();
                    }
                }
                // With no brinovio_token cookie, or no cookies at all, whatever temp_token held
                // comes back unchanged, which may be null or empty.
                return temp_token;
            } else {
                return temp_token;
            }
        }
    }

    /**
     * 是否已登录
     *
     * @return true:登录 false:未登录
     */
    public static boolean isLogin() {
        // Reads the cookie store on every call and ignores temp_token, so it reflects whatever
        // cookie setToken last stored.
        boolean isLogin = false;
        EPPreferencesCookieStore store;
        store = new EPPreferencesCookieStore(EPApplication.getInstance());

        List<Cookie> cookies = store.getCookies();
        if (cookies != null && !cookies.isEmpty()) {
            for (Cookie c : cookies) {
                if (c.getName().equals("brinovio_token")) {
                    // This tests the cookie's name, already known to be "brinovio_token", so any such
                    // cookie counts as logged in even with an empty value.
                    if (!c.getName().isEmpty()) {
                        isLogin = true;
                    }
                }
            }

        }
        return isLogin;
    }

    /**
     * 数据库保存token
     *
     * @param session
     */
    public static void setInputSession(String session) {
        // The session is kept in the row with id 1. If that row is missing, a new EPSessionDao is
        // saved; otherwise the row is updated in place.
        EPSessionDao sessionDao = getDb().findById(1, EPSessionDao.class);
        if (sessionDao == null) {
            sessionDao = new EPSessionDao();
            sessionDao.setSession(session);
            getDb().save(sessionDao);
        } else {
            sessionDao.setSession(session);
            getDb().update(sessionDao);
        }
        // Refreshes the in-memory copy that getInputSession reads.
        userToken = session;
    }

    /**
     * 获取token
     *
     * @return
     */
    public static String getInputSession() {

        // Only an empty cached value is returned without a lookup. Null or non-empty values are
        // reloaded from row 1, and a missing row yields the empty string. Example: after
        // setInputSession("") every call returns "" until setInputSession stores something else.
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
     * 保存token,并清除上次登录的cookie
     *
     * @param token
     */
    public static void setToken(String token) {
        EPPreferencesCookieStore store;
        store = new EPPreferencesCookieStore(EPApplication.getInstance());
        // Clears every stored cookie, not only the token, before the new one is added.
        store.clear();

        EPCookie ec = new EPCookie();
        ec.setName("brinovio_token");
        ec.setValue(token);
        ec.setExpiryDate(new Date());
        store.addCookie(ec);
        // 清空缓存的token，下次从cookie重新读取
        temp_token = "";
    }

    /**
     * 保存本地分享的图片或视频路径
     *
     * @param img     图片或视频路径
     * @param isVideo 是否是视频
     */
    public static void setCachedImg(String img, boolean isVideo) {
        // Path and video flag are written in one edit and committed synchronously, so getCachedImg
        // and getIsCacheVideo read them back as a pair.
        SharedPreferences mSharedPreferences = EPApplication.getInstance()
                .getSharedPreferences(LOCAL_SHARED, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(LOCAL_SHARED_NAME, img);
        editor.putBoolean("LOCAL_SHARE_TYPE", isVideo);
        editor.commit();
    }

    /**
     * 获取缓存当前监控的图片或是视频
     *
     * @return
     */
    public static String getCachedImg() {
        String img = "";
        SharedPreferences mSharedPreferences = EPApplication.getInstance()
                .getSharedPreferences(LOCAL_SHARED, Context.MODE_PRIVATE);
        if (mSharedPreferences != null) {
            // Yields the empty string when nothing has been stored yet.
            img = mSharedPreferences.getString(LOCAL_SHARED_NAME, "");
        }
        return img;
    }

    /**
     * 保存分享次数
     *
     * @param count 分享次数
     */
    public static void setShareCount(int count) {
        SharedPreferences mSharedPreferences = EPApplication.getInstance()
                .getSharedPreferences(LOCAL_SHARED, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("LOCAL_COUNT", count);
        editor.commit();
    }

    /**
     * 获取分享次数
     *
     * @return
     */
    public static int getShareCount() {
        int count = 0;
        SharedPreferences mSharedPreferences = EPApplication.getInstance()
                .getSharedPreferences(LOCAL_SHARED, Context.MODE_PRIVATE);
        if (mSharedPreferences != null) {
            // Yields 0 before the first setShareCount.
            count = mSharedPreferences.getInt("LOCAL_COUNT", 0);
        }
        return count;
    }

    /**
     * 是否是视频
     *
     * @return
     */
    public static Boolean getIsCacheVideo() {
        // Boxed, but never null here: it starts false, and getBoolean supplies false when the key
        // is absent.
        Boolean isVideo = false;
        SharedPreferences mSharedPreferences = EPApplication.getInstance()
                .getSharedPreferences(LOCAL_SHARED, Context.MODE_PRIVATE);
        if (mSharedPreferences != null) {
            isVideo = mSharedPreferences.getBoolean("LOCAL_SHARE_TYPE", false);
        }
        return isVideo;
    }

    /**
     * 保存wifi连接信息
     *
     * @param wifiName
     * @param password
     */
    public static void setWifiStorage(String wifiName, String password) {
        SharedPreferences mSharedPreferences = EPApplication.getInstance()
                .getSharedPreferences("LOCAL_WIFI", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // The network name itself is the key, so saving the same name again replaces its password.
        // getWifiStorage returns "" for a name never saved.
        editor.putString(wifiName, password);
        editor.commit();
    }

    /**
     * 获取wifi的key
     *
     * @param wifiName
     * @return
     */
    public static String getWifiStorage(String wifiName) {
        String key = "";
        SharedPreferences mSharedPreferences = EPApplication.getInstance()
                .getSharedPreferences("LOCAL_WIFI", Context.MODE_PRIVATE);
        if (mSharedPreferences != null) {
            key = mSharedPreferences.getString(wifiName, "");
        }
        return key;
    }

    public static String ObjectToJson(Object obj) {
        return gson.toJson(obj);
    }

    /**
     * Returns Object, so callers cast the result to cls themselves. It uses the same Gson instance
     * as ObjectToJson.
     */
    public static Object StringToObject(String s, Class<?> cls) {
        return gson.fromJson(s, cls);
    }

    /**
     * 判断是否为手机号
     */

    public static boolean isMobileNo(String mobiles) {
        // matches needs the whole string: a 1, then one digit from a class that lists all ten
        // digits, then nine more. So any 11-digit string starting with 1 passes, e.g. 13800000000,
        // while 1380000000 fails.
        String telRegex = "[1][1234568790]\\d{9}";
        if (TextUtils.isEmpty(mobiles))
            return false;
        else
            return mobiles.matches(telRegex);
    }

    /**
     * 是否验证姓名是否有空格
     *
     * @param username
     * @return
     */
    public static boolean isNameValidate(String username) {
        // matches tests the whole name, which is rejected when it is empty, only whitespace, or
        // exactly t, r or n. Example: "  " and "t" give false, "tom" and "a b" give true.
        String telRegex = "\\s*|t|r|n";
        Pattern p = Pattern.compile(telRegex);// 创建 Pattern对象
        Matcher isOK = p.matcher(username);
        return !isOK.matches();
    }

    public static boolean isNumeric(String str) {
        // The star also accepts zero digits, so an empty string counts as numeric, while "12a"
        // does not.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    public static BrinovioDb getDb() {
        // Created on the first call and reused by every later one.
        if (db == null) {
            db = BrinovioDb.create(EPApplication.getInstance().getApplicationContext());
        }
        return db;
    }

    public static String getEncodeToken() throws NoSuchAlgorithmException {
        String tokenTemp = EPUtilsClass.getToken();
        //使用seconds
        long nowsecond = System.currentTimeMillis() / 1000;
        // The digest covers token:seconds, and the encoded text is session:seconds:digest. With
        // token abc at second 100, the hashed text is abc:100. A null token is concatenated as the
        // text null.
        String md5 = BrinovioUtilsClass.getMD5(tokenTemp + ":" + nowsecond);
        String code = getInputSession() + ":" + nowsecond + ":" + md5;
        // Base64.DEFAULT inserts line breaks into longer output. The replaceAll strips them and
        // any other whitespace, so the result is one unbroken line.
        return Base64.encodeToString(code.getBytes(), Base64.DEFAULT).replaceAll("\\s*", "");
    }


    /**
     * 获取当前连接wifi的SSID
     *
     * @param context
     * @return
     */
    public static String getConnectWifiSsid(final Context context) {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getSSID();
    }

    public static String getLocalHostIp() {
        String ipaddress = "";
        // The ConnectivityManager is fetched once and kept in the static field for later calls.
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) EPApplication.getInstance().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
        }
        NetworkInfo mWiFiNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null with no active network; that case returns "".
        if (mWiFiNetworkInfo == null) {
            return ipaddress;
        }
        int type = mWiFiNetworkInfo.getType();
        try {
            boolean isWifi = false;
            if (type == ConnectivityManager.TYPE_WIFI) {
                isWifi = true;
            }
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    if (!ip.isLoopbackAddress()
                            && ip instanceof Inet4Address) {
                        if(isWifi){
                            if(ip.getHostAddress().startsWith("192")){
                                ipaddress =  ip.getHostAddress();
                            }
                        }else{
                            if(!ip.getHostAddress().startsWith("192")){
                                ipaddress =  ip.getHostAddress();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // An exception during enumeration is printed, and the address found so far, possibly
            // empty, is returned.
            ex.printStackTrace();
        }
        return ipaddress;
    }
}
