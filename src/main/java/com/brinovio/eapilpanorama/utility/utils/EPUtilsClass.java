/*
 * Static helpers for sign-in state: the token lives in a cookie named brinovio_token and is cached
 * in temp_token, the session string lives in database row 1 and is cached in userToken, and
 * getEncodeToken combines both with the current time into one encoded string. The database handle
 * is created from the application context on first use and then reused. All state is static, so
 * every caller in the process sees the same caches.
 */
package com.brinovio.eapilpanorama.utility.utils;

import android.net.ConnectivityManager;
import android.util.Base64;

import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.EPSessionDao;
import com.brinovio.eapilpanorama.utility.EPCookie;
import com.google.gson.Gson;

import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.brinovio.master.BrinovioDb;
import org.brinovio.master.BrinovioUtilsClass;
import org.brinovio.master.http.EPPreferencesCookieStore;

public class EPUtilsClass {

    private static Gson gson = new Gson();
    private static BrinovioDb db;
    private static ConnectivityManager connectivityManager;
    private static String userToken = null;
    private static final String LOCAL_SHARED_NAME = "LOCAL_SHARED_NAME";
    static private String temp_token;
    static private int lastCurrentTimeStamp = 0;

    /**
     * A non-empty cached token is returned without reading cookies. Otherwise the last brinovio_token
     * cookie wins, and null is returned if there is none.
     */
    public static String getToken() {
        if (temp_token != null && !temp_token.isEmpty()) {
            return temp_token;
        }
        EPPreferencesCookieStore cookieStore = new EPPreferencesCookieStore(EPApplication.getInstance());
        List<Cookie> cookies = cookieStore.getCookies();
        if (cookies != null && !cookies.isEmpty()) {
            for (Cookie cookie : cookies) {
                if (cookie.getName().equals("brinovio_token")) {
                    temp_token = cookie.getValue();
                }
            }
        }
        return temp_token;
    }

    public static boolean isLogin() {
        EPPreferencesCookieStore cookieStore = new EPPreferencesCookieStore(EPApplication.getInstance());
        List<Cookie> cookies = cookieStore.getCookies();
        if (cookies != null && !cookies.isEmpty()) {
            for (Cookie cookie : cookies) {
                // Unlike getToken, this ignores the cached token and stops at the first matching
                // cookie; a null or empty value counts as not logged in.
                if (cookie.getName().equals("brinovio_token")) {
                    return cookie.getValue() == null || cookie.getValue().isEmpty()? false:true;
                }
            }
        }
        return false;
    }

    public static void setInputSession(String session) {
        // The session is kept in the row with id 1: this method inserts it on the first call and
        // updates it afterwards, so it only ever writes that one row.
        EPSessionDao session1 = getDb().findById(1, EPSessionDao.class);
        if (session1 == null) {
            session1 = new EPSessionDao();
            session1.setSession(session);
            getDb().save(session1);
        } else {
            session1.setSession(session);
            getDb().update(session1);
        }
        userToken = session;
    }

    public static String getInputSession(){
        // An empty cached value is returned without a lookup; null or non-empty values are
        // reloaded from row 1, falling back to empty when that row is missing.
        if (userToken != null && userToken.isEmpty()) {
            userToken = "";
        } else {
            EPSessionDao session1 = getDb().findById(1, EPSessionDao.class);
            if (session1 != null){
                userToken = session1.getSession();
            } else {
                userToken = "";
            }
        }
        return userToken;
    }

    public static void setToken(String token) {
        EPPreferencesCookieStore cookieStore = new EPPreferencesCookieStore(EPApplication.getInstance());
        // All stored cookies are cleared first, so only the new token cookie remains.
        cookieStore.clear();
        EPCookie cook = new EPCookie();
        cook.setName("brinovio_token");
        cook.setValue(token);
        cook.setExpiryDate(new Date());
        cookieStore.addCookie(cook);
        // Emptying the cache makes the next getToken read the cookie again, since getToken skips
        // an empty cache.
        temp_token = "";
    }

    public static String ObjectToJson(Object object) {
        return gson.toJson(object);
    }

    public static BrinovioDb getDb() {
        if (db == null) {
            db = BrinovioDb.create(EPApplication.getInstance().getApplicationContext());
        }
        return db;
    }

    public static String getEncodeToken() throws NoSuchAlgorithmException {
        String token = getToken();
        // With t as the time in seconds, the result is Base64 of session:t:MD5(token:t), with all
        // whitespace removed, including the line breaks Base64.DEFAULT inserts.
        long time = System.currentTimeMillis()/1000;
        String md5_token = BrinovioUtilsClass.getMD5(token + ":" + time);
        String md5_ep_token = getInputSession()+":" + time + ":" + md5_token;
        return Base64.encodeToString(md5_ep_token.getBytes(), Base64.DEFAULT).replaceAll("\\s*", "");
    }
}
