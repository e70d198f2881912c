/*
 * Builds a device push token, prepares a shared alarm-settings request, starts and stops the push
 * service, and keeps a stored set of extra host:port connections. PushInit must run first: it
 * fills packageName, appToken and language, then init builds alarmBean, which every open, close
 * and set call changes and sends through NetRequest. ActionStart supplies the Context that the
 * connection methods use for preferences and broadcasts. The chainable setters write global static
 * flags that init and the request methods read, and isSDKVerify, set by the authentication
 * callback, gates every alarm request.
 */
package com.sydefen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.sydefen.entity.CompanyVersion;
import com.sydefen.net.BeanCollections;
import com.sydefen.net.BeanCollections.AuthBean;
import com.sydefen.net.BeanCollections.DeviceBean;
import com.sydefen.net.INetResponse;
import com.sydefen.net.NetRequest;
import com.sydefen.service.LogService;
import com.sydefen.service.PushServices;
import com.sydefen.service.PushServices.ServiceStatusListener;
import com.sydefen.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class LTPushSevices {
	private BeanCollections.AlarmSetBean alarmBean;
	private String packageName;
	private String appToken;
	private String language;
	/**
	 * Volatile so the double-checked locking in getSingleton hands other threads a fully built
	 * instance.
	 */
	private static volatile LTPushSevices singleton;
	private static final String TAG = "LTPushSevices";
	private static final int ReVerifyNum = 5;
	private static final int FailReVerifyNum = 2;
	/**
	 * Counts alarm requests; each open, close or set call increments it and userAuth resets it to
	 * 0.
	 */
	private int verifyCount;
	/**
	 * Starts true, so alarm requests are allowed until userAuth receives a result code other than
	 * 1 or -1.
	 */
	private boolean isSDKVerify = true;
	/**
	 * Set only by ActionStart; AddNewConnection and DeleteConnection log an error and do nothing
	 * while it is null.
	 */
	private Context mContext = null;

	private LTPushSevices() {
	}

	public static LTPushSevices getSingleton() {
		// The second null check inside the lock stops two threads that both passed the first check
		// from creating two instances.
		if (singleton == null) {
			synchronized (LTPushSevices.class) {
				if (singleton == null) {
					singleton = new LTPushSevices();
				}
			}
		}
		return singleton;
	}

	/*
	 *获取Intent日志
	 */
	public String getStatusMessage(Intent intent) {
		// Returns an empty string rather than null when the extra is absent; getConnectMessage
		// follows the same rule.
		if (intent.hasExtra(LTConstants.STATUS_KEY))
			return intent.getStringExtra(LTConstants.STATUS_KEY);
		else
			return "";
	}

	/*
	 *获取连接状态
	 */
	public String getConnectMessage(Intent intent) {
		if (intent.hasExtra(LTConstants.CONNECT_KEY))
			return intent.getStringExtra(LTConstants.CONNECT_KEY);
		else
			return "";
	}

	/*
	 * PushInit
	 */
	public void PushInit(Context context) {
		String iemi = null;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The identifier is chosen in order: telephony device ID, then the Wi-Fi MAC without
		// colons, then ANDROID_ID; each fallback runs only while the value is still null or empty.
		iemi = tm.getDeviceId();
		if (iemi == null || (iemi != null && iemi.length() <= 0)) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			String mac = wifiInfo.getMacAddress();
			// 02:00:00:00:00:00 is the fixed MAC Android reports when the real one is hidden, so
			// it is skipped as not identifying the device.
			if (mac != null && !mac.equals("02:00:00:00:00:00")) {
				iemi = mac.replace(":", "");
			}
		}
		if (iemi == null || (iemi != null && iemi.length() <= 0)) {
			iemi = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
		}
		if (iemi != null && iemi.length() > 0) {
			String phoneImei = iemi.trim();
			String appName = getApplicationName(context);
			// Names of eight or more characters are cut to their first seven; e.g. "MyCameraApp"
			// becomes "MyCamer", giving a token like "MyCamer/0123456789".
			if (appName.length() >= 8)
				appName = appName.substring(0, 7);
			String appToken = appName + "/" + phoneImei;
			if (LTConstants.DEBUG_MODE)
				Log.i(TAG, "本机的token是：" + appToken);
			PushInit(context, appToken);
		} else {
			// With no identifier no token is built and init never runs, so alarmBean stays null.
			Log.e(TAG, "Failed to initialize");
		}
	}

	/**
	 * PushInit
	 * 
	 * @param context
	 * @param token     App名称 + “/” + 手机IMEI号码
	 */
	public void PushInit(Context context, String token) {
		this.packageName = context.getPackageName();
		this.appToken = token;
		this.language = getPushLanguage(context);
		this.verifyCount = 0;
		// init copies these fields into alarmBean, so the assignments must come before it.
		init(context);
	}

	/*
	 * PushInit  如果想手动更改语言就调用该接口,该语言会覆盖系统默认语言  
	 */
	public void PushInit(Context context, String token, String language) {
		this.packageName = context.getPackageName();
		this.appToken = token;
		// The caller's language string replaces the locale-derived code and is copied into
		// alarmBean.plang by init.
		this.language = language;
		this.verifyCount = 0;
		init(context);
	}

	/***
	 * 主动添加一个新的ip和端口配对连接.
	 * 
	 * @param ip
	 * @param port
	 */
	public void AddNewConnection(String ip, int port) {
		// Only the JALDEZO_PUSH_V2 company may add connections; any other company returns here.
		if(LTConstants.IsVersionV1()){
			Log.w(TAG,"Invalid,This is a custom SDK");
			return;
		}
		if (mContext == null) {
			Log.e(TAG, "context is null. ");
			return;
		}
		if (LTConstants.DEBUG_MODE)
			Log.v(TAG, "action start : " + ip + ":" + port);
		// Stored entries are "ip:port" strings; the pair is saved and broadcast only when no
		// identical entry exists, so repeating a call changes nothing.
		Set<String> ipAddress = PreferenceUtil.getSetList(mContext, "url_list", new HashSet<String>());
		boolean exist = false;
		for (String url : ipAddress) {
			if (url.equals(ip + ":" + port)) {
				exist = true;
				break;
			}
		}
		if (!exist) {
			ipAddress.add(ip + ":" + port);
			PreferenceUtil.putSetList(mContext, "url_list", ipAddress);
			String pushIPPort = ip + ":" + port;
			// The push service learns of the new pair through this broadcast, which carries
			// "ip:port" under addpushkey.
			Intent adeIntent = new Intent("pushservice.brocast.addnewpush");
			adeIntent.putExtra("addpushkey", pushIPPort);
			mContext.sendBroadcast(adeIntent);
		}
	}

	/***
	 * 删除指定的ip和端口配对连接
	 * @param ip
	 * @param port
	 * 
	 */
	public void DeleteConnection(String ip, int port) {
		// Null or empty hosts and ports below 1 are ignored before any other check.
		if (ip == null || ip.equals("") || port < 1) {
			return;
		}
		if(LTConstants.IsVersionV1()){
			Log.w(TAG,"Invalid,This is a custom SDK");
			return;
		}
		if (mContext == null) {
			Log.e(TAG, "context is null. ");
			return;
		}
		if (LTConstants.DEBUG_MODE)
			Log.v(TAG, "action delete push ip = " + ip + ",push port = " + port);
		Set<String> ipAddress = PreferenceUtil.getSetList(mContext, "url_list", new HashSet<String>());
		for (String url : ipAddress) {
			// Each entry is split on ':' and matched by host and numeric port, so entries must
			// have the ip:port form that AddNewConnection writes.
			String[] data = url.split(":");
			if (data[0].equals(ip) && (Integer.parseInt(data[1]) == port)) {
				String pushIPPort = ip + ":" + port;
				Log.e(TAG, "del --" + pushIPPort);
				Intent adeIntent = new Intent("pushservice.brocast.delpush");
				adeIntent.putExtra("delpushkey", pushIPPort);
				mContext.sendBroadcast(adeIntent);
				// The break right after remove stops the for-each from advancing over a changed
				// set, which would make a standard set iterator throw
				// ConcurrentModificationException.
				ipAddress.remove(url);
				break;
			}

		}
		PreferenceUtil.putSetList(mContext, "url_list", ipAddress);
	}

	/**
	 * ActionStart
	 * 
	 * @param context
	 */
	public void ActionStart(Context context) {
		mContext = context;
		if (LTConstants.DEBUG_MODE)
			Log.v(TAG, "action start with: " + LTConstants.getCustomizePushUrl());
		PushServices.actionStart(context);
	}

	/**
	 * ActionStop
	 * 
	 * @param context
	 */
	public void ActionStop(Context context) {
		PushServices.actionStop(context);
	}

	/**
	 * 打开推送服务
	 */
	public void openPushSever(List<BeanCollections.DeviceBean> dlist, final INetResponse netResponse) {
		// When alarm setting is disabled the method returns without invoking netResponse, so the
		// caller gets no result at all.
		if (LTConstants.ALARM_SET_CLOSE) {
			Log.w(TAG, "This feature is not supported");
			return;
		}
		// Unverified SDKs skip the request and report -10 through the callback.
		if (isSDKVerify) {
			// dlist must be non-null, since this loop runs before the null check below; every
			// device is flagged "1".
			for (DeviceBean dbean : dlist) {
				dbean.setFlag("1");
			}
			// alarmBean is created by init, so PushInit must have run; list calls use acttype "1"
			// and single-device calls use "2".
			alarmBean.acttype = "1";
			alarmBean.dlist = dlist;
			// plang changes only when the first device carries a non-empty language; otherwise the
			// value from init or an earlier call is sent again.
			if (dlist != null && dlist.size() > 0 && dlist.get(0).language != null && !dlist.get(0).language.equals(""))
				alarmBean.plang = dlist.get(0).language;
			NetRequest.getInstanse().alarmSet(alarmBean, netResponse);
		} else {
			Log.w("", "SDK invalid.");
			netResponse.onResult(-10);
		}
		// Counted whether or not the request was sent; only the ALARM_SET_CLOSE return skips it.
		verifyCount++;
	}

	/**
	 * 关闭推送服务
	 */
	public void closePushSever(List<BeanCollections.DeviceBean> dlist, final INetResponse netResponse) {
		if (LTConstants.ALARM_SET_CLOSE) {
			Log.w(TAG, "This feature is not supported");
			return;
		}
		if (isSDKVerify) {
			// Same flow as openPushSever, except every device is flagged "0".
			for (DeviceBean dbean : dlist) {
				dbean.setFlag("0");
			}
			alarmBean.acttype = "1";
			alarmBean.dlist = dlist;
			if (dlist != null && dlist.size() > 0 && dlist.get(0).language != null && !dlist.get(0).language.equals(""))
				alarmBean.plang = dlist.get(0).language;
			NetRequest.getInstanse().alarmSet(alarmBean, netResponse);
		} else {
			Log.w("", "SDK invalid.");
			netResponse.onResult(-10);
		}
		verifyCount++;
	}

	/**
	 * 根据Bean开启对应的报警状态
	 * 
	 * @param dbean
	 */
	public void openDevicePushSever(BeanCollections.DeviceBean dbean, final INetResponse netResponse) {
		if (LTConstants.ALARM_SET_CLOSE) {
			Log.w(TAG, "This feature is not supported");
			return;
		}
		if (isSDKVerify) {
			// Wraps the one device in a new list with acttype "2"; plang follows this device's
			// language when it is non-empty.
			dbean.setFlag("1");
			List<DeviceBean> dlist = new ArrayList<DeviceBean>();
			dlist.add(dbean);
			alarmBean.acttype = "2";
			alarmBean.dlist = dlist;
			if (dbean.language != null && !dbean.language.equals(""))
				alarmBean.plang = dbean.language;
			NetRequest.getInstanse().alarmSet(alarmBean, netResponse);
		} else {
			Log.w("", "SDK invalid.");
			netResponse.onResult(-10);
		}
		verifyCount++;
	}

	/**
	 * 根据Bean关闭对应的报警状态
	 * 
	 * @param dbean
	 */
	public void closeDevicePushSever(BeanCollections.DeviceBean dbean, final INetResponse netResponse) {
		if (LTConstants.ALARM_SET_CLOSE) {
			Log.w(TAG, "This feature is not supported");
			return;
		}
		if (isSDKVerify) {
			// Mirror of openDevicePushSever with flag "0".
			dbean.setFlag("0");
			List<DeviceBean> dlist = new ArrayList<DeviceBean>();
			dlist.add(dbean);
			alarmBean.acttype = "2";
			alarmBean.dlist = dlist;
			if (dbean.language != null && !dbean.language.equals(""))
				alarmBean.plang = dbean.language;
			NetRequest.getInstanse().alarmSet(alarmBean, netResponse);
		} else {
			Log.w("", "SDK invalid.");
			netResponse.onResult(-10);
		}
		verifyCount++;
	}

	/**
	 * 根据list设置报警服务开启状态(可以批量设置)
	 */
	public void setPushSever(List<BeanCollections.DeviceBean> dlist, final INetResponse netResponse) {
		if (LTConstants.ALARM_SET_CLOSE) {
			Log.w(TAG, "This feature is not supported");
			return;
		}
		// Unlike the open and close variants, the devices' flags are sent exactly as the caller
		// set them.
		if (isSDKVerify) {
			alarmBean.acttype = "1";
			alarmBean.dlist = dlist;
			if (dlist != null && dlist.size() > 0 && dlist.get(0).language != null && !dlist.get(0).language.equals(""))
				alarmBean.plang = dlist.get(0).language;
			NetRequest.getInstanse().alarmSet(alarmBean, netResponse);
		} else {
			Log.w("", "SDK invalid.");
			netResponse.onResult(-10);
		}
		verifyCount++;
	}

	/*
	 * 更改语言
	 */
	public LTPushSevices updateLanguage(String language) {
		// Only the field changes; alarmBean keeps the plang copied in init, so a new language
		// reaches requests only after PushInit runs again or when a device carries its own
		// language.
		this.language = language;
		return this;
	}

	/*
	 * 更新token
	 */

	public LTPushSevices updateToken(String token) {
		// alarmBean.token and the stored app_name and phone_imei keep their init values until
		// PushInit runs again.
		this.appToken = token;
		return this;
	}

	/***
	 * 是否开启调试模式
	 * 
	 * @param flag
	 */
	public LTPushSevices setDebugMode(boolean flag) {
		// Writes a global static flag, so the change applies to every user of LTConstants; returns
		// this for chaining.
		LTConstants.DEBUG_MODE = flag;
		return this;
	}

	/*
	 *是否开启ping功能
	 */
	public LTPushSevices setPingMode(boolean flag) {
		LTConstants.NEED_PING = flag;
		return this;
	}

	/**
	 * 设置报警服务验证(默认开启)
	 * 
	 * @param flag
	 */
	public LTPushSevices setVerifyMode(boolean flag, String key) {
		// The flag changes only when key equals SCREATE_KRY; any other key is ignored silently,
		// and a null key throws NullPointerException.
		if (key.equals(LTConstants.SCREATE_KRY))
			LTConstants.NEED_VERIFY = flag;
		return this;
	}

	/*
	 * 启动保存日志服务
	 */
	public LTPushSevices startLogSave(Context context) {
		context.startService(new Intent(context, LogService.class));
		return this;
	}

	/*
	 * 设置不同的公同数据
	 */
	public LTPushSevices setCompany(CompanyVersion company, String key) {
		// Guarded by the same key; call it before PushInit, because init copies the company's SDK
		// key into alarmBean.authkey.
		if (key.equals(LTConstants.SCREATE_KRY))
			LTConfigure.CURRENT_COMPANY = company;
		return this;
	}
	/*
	 * 用户自定义模式
	 */
	public LTPushSevices setUserDefinedMode(boolean flag) {
		// Must be set before PushInit, since init reads it to load the manifest values into
		// USER_SDKKEY and USER_BASE_URL.
		LTConstants.USER_DEFINITION = flag;
		return this;
	}

	/**
	 * 设置打印监听
	 * 
	 * @param listener
	 */
	public void setStatusListener(ServiceStatusListener listener) {
		PushServices.setStatusListener(listener);
	}

	/**
	 * 初始化SDK数据
	 * 
	 * @param context
	 */
	private void init(Context context) {
		if (LTConstants.DEBUG_MODE)
			Log.i(TAG, "SDK 开始初始化");
		// Custom values are loaded first so that getCurrentSdkKey below returns the manifest key.
		if(LTConstants.USER_DEFINITION){
			setCustomValue(context);
		}
		alarmBean = new BeanCollections.AlarmSetBean();
		alarmBean.acttype = "1";
		alarmBean.authkey = LTConstants.getCurrentSdkKey();
		alarmBean.oldtoken = "";
		alarmBean.pem = "";
		alarmBean.plang = language;
		// oldtoken and pem start empty, and ptype is set to "3".
		alarmBean.ptype = "3";
		alarmBean.token = appToken;
		String[] parm = appToken.split("/");
		// A token with no '/' or more than one fails here; alarmBean is already built, so alarm
		// calls still work, but app_name and phone_imei are not saved.
		if (parm.length != 2) {
			Log.w(TAG, "token error.");
			return;
		}
		PreferenceUtil.putString(context, "app_name", parm[0]);
		PreferenceUtil.putString(context, "phone_imei", parm[1]);
	}
	
	private void setCustomValue(Context context) {

		ApplicationInfo appInfo;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		if (appInfo != null) {
			// Reads the meta-data entries named by DEFINITION_KEY and DEFINITION_URL from the app
			// manifest; an absent entry leaves the field null.
			LTConstants.USER_SDKKEY = appInfo.metaData.getString(LTConstants.DEFINITION_KEY);
			LTConstants.USER_BASE_URL = appInfo.metaData.getString(LTConstants.DEFINITION_URL);
		} else {
			Log.e(TAG, "user definition data err.");
		}

	}

	private void userAuth() {
		// When verification is off no request is made and isSDKVerify keeps its current value.
		if (LTConstants.NEED_VERIFY) {
			AuthBean authBean = new BeanCollections.AuthBean();
			authBean.bundleid = packageName;
			authBean.packname = "";
			authBean.keyes = LTConstants.getCurrentSdkKey();
			authBean.os = "3";
			Log.i(TAG, "userAuth packageName：" + packageName);
			NetRequest.getInstanse().userAuth(authBean, new INetResponse() {

				@Override
				public void onResult(int code1) {
					// Communication failure (-1) and success (1) both leave requests allowed; any
					// other code blocks them and is logged between two random digit strings.
					Log.i(TAG, "userAuth result：" + code1);
					// -1: 通信失败, 1: 验证成功
					if (code1 != -1) {
						if (code1 != 1) {
							int code = code1;
							isSDKVerify = false;
							Log.w("SDK_CODE", getRandom(6) + "-" + code + "-" + getRandom(6));
						} else {
							isSDKVerify = true;
						}
					} else {
						Log.w("SDK_CODE", "communication error");
						isSDKVerify = true;
					}
				}
			});
		} else {
			Log.v(TAG, "The SDK does not require authentication");
		}
		// The counter is reset here whichever branch ran above.
		verifyCount = 0;
	}

	private String getRandom(int length) {
		// The remainder is taken before Math.abs, so the value stays within 0..9999999999 and abs
		// never overflows.
		String result = String.valueOf(Math.abs(new Random().nextLong() % 10000000000L));
		for (int i = 0; i < length - result.length(); i++) {
			result = "0" + result;
		}
		return result;
	}

	/**
	 * 获取app名称
	 * 
	 * @param context
	 */
	private String getApplicationName(Context context) {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = context.getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
		} catch (NameNotFoundException e) {
		}
		String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
		return applicationName;
	}

	private String getPushLanguage(Context context) {
		// Maps the locale country to a numeric code returned as a string; e.g. "GB" gives "2", and
		// an unlisted country such as "BR" gives "0".
		int language = 0;
		String country = context.getResources().getConfiguration().locale.getCountry();
		if (country.equals("CN")) {
			language = 1;
		} else if (country.equals("UK") || country.equals("GB") || country.equals("US")) {
			language = 2;
		} else if (country.equals("TW")) {
			language = 3;
		} else if (country.equals("RU")) {
			language = 4;
		} else if (country.equals("PL")) {
			language = 5;
		} else if (country.equals("IT")) {
			language = 6;
		} else if (country.equals("NL")) {
			language = 7;
		} else if (country.equals("HR")) {
			language = 8;
		} else if (country.equals("PT")) {
			language = 9;
		} else if (country.equals("JP")) {
			language = 10;
		} else if (country.equals("EG")) {
			language = 11;
		} else if (country.equals("GR")) {
			language = 12;
		} else if (country.equals("VN")) {
			language = 13;
		} else if (country.equals("KR")) {
			language = 14;
		} else if (country.equals("ES")) {
			language = 15;
		} else if (country.equals("DE")) {
			language = 16;
		} else if (country.equals("FR")) {
			language = 17;
		} else if (country.equals("TR")) {
			language = 18;
		}
		Log.i("PushMsgManager", "报警语言值：" + language);
		return language + "";
	}

}
