/*
 * Persists cookies as name/value pairs in a private SharedPreferences file and rebuilds them as
 * EPCookie objects; domain, path and expiry are not kept.
 */
package org.brinovio.master.http;

import android.content.Context;
import android.content.SharedPreferences;

import com.brinovio.eapilpanorama.utility.EPCookie;

import org.apache.http.cookie.Cookie;

import java.util.ArrayList;
import java.util.List;

/**
 * Cookies kept in SharedPreferences, one entry per cookie name holding its value. Expired cookies
 * are kept: the app sets the login token's expiry to the moment it stores it.
 */
public class EPPreferencesCookieStore {
	private static final String COOKIE_PREFS = "CookiePrefsFile";
	private final SharedPreferences cookiePrefs;

	public EPPreferencesCookieStore(Context context) {
		cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
	}

	public void addCookie(Cookie cookie) {
		// commit writes synchronously, and a cookie with the same name overwrites the earlier
		// value.
		cookiePrefs.edit().putString(cookie.getName(), cookie.getValue()).commit();
	}

	public void clear() {
		cookiePrefs.edit().clear().commit();
	}

	public List<Cookie> getCookies() {
		List<Cookie> cookies = new ArrayList<Cookie>();
		// Every key in the preferences file is read back as a cookie name, carrying only its name
		// and value.
		for (String name : cookiePrefs.getAll().keySet()) {
			EPCookie cookie = new EPCookie();
			cookie.setName(name);
			cookie.setValue(cookiePrefs.getString(name, null));
			cookies.add(cookie);
		}
		return cookies;
	}
}
