/*
 * Process-wide singleton that links the app to a native device service and relays its events to an
 * OnDeviceStatusChangedListener. getInstance builds it, init stores the Context and calls
 * native_init once, and start registers a connectivity receiver that calls native_networkChange,
 * then starts the native side. Native events come back through postEventFromNative onto
 * EventHandler, which decodes the string payloads for the listener. setAccountInfo starts a
 * separate auth cycle in which stSdkAuthHandler launches a worker thread, and that thread encrypts
 * the credentials, requests auth, decrypts the JSON reply and posts the results back. release
 * unregisters the receiver, frees native state and clears the singleton.
 */
package glnk.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import glnk.utils.Presenter;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GlnkService {
    private static final String TAG = "GlnkService-Java";
    private long mNativeContext;
    /**
     * True while wifiReceiver is registered. start sets it and release clears it, so repeated
     * start calls register only once and release unregisters only what was registered.
     */
    private boolean bRegWifi = false;

    private EventHandler mEventHandler;
    private Context mContext = null;

    /**
     * Set to 1 by the first init call and never reset on this instance. Later init calls return 1
     * without native work, and start returns -1 while it is still 0.
     */
    private int init = 0;
    /**
     * Credentials read by the worker thread in ReqSdkStAuth on every auth attempt, retries
     * included.
     */
    private String sAccount = null;
    private String sPasswd = null;
    private String sComId = null;
    /**
     * Static switch checked first by wifiReceiver; when it is false, every broadcast is ignored.
     */
    public static boolean bSpported= true;
    /**
     * Device state has changed. obj Device gid int flag changeStatus
     */
    private static final int DEV_STATE_CHG = 1;
    /**
     * Payload is a colon-separated string of exactly three fields, the last one an integer.
     */
    private static final int DEV_PUSHSERVER_INFO = 2;
    private static final int NATIVE_CRASH_REPORT = 4;
    private static final int DEV_FUN_LIST_INFO = 5;


    /**
     * Codes used only by stSdkAuthHandler, kept apart from the native event codes that
     * EventHandler handles.
     */
    private static final int ST_DEV_AUTH_REQ = 100;
    private static final int ST_DEV_AUTH_RESULT = 101;
    private static final int ST_AUTH_DEV_LIST = 102;

    /**
     * Registered by start for three actions: wifi network state, wifi state and connectivity.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(!GlnkService.bSpported) return;
            // Of the actions tested here, only CONNECTIVITY_ACTION leads to a native call.
            if (intent.getAction()
                    .equals(WifiManager.RSSI_CHANGED_ACTION)) { // rssi发生变化
            } else if (intent.getAction().equals(
                    WifiManager.NETWORK_STATE_CHANGED_ACTION)) { // 网络状态变化
                NetworkInfo info = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (!info.getState().equals(NetworkInfo.State.DISCONNECTED)) { // 没有断开
                    if (info.getState().equals(NetworkInfo.State.CONNECTED)) {// 已经连接
                        WifiManager wifiManager = (WifiManager) context
                                .getSystemService(Context.WIFI_SERVICE);
                        WifiInfo winfo = wifiManager.getConnectionInfo();

                    }
                }
            } else if (intent.getAction().equals(
                    WifiManager.WIFI_STATE_CHANGED_ACTION)) { // wifi状态
                int wifiState = intent.getIntExtra(
                        WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_DISABLED);
            } else if (intent.getAction().equals(
                    ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo info =  connectManager.getActiveNetworkInfo();

                // Having no active network still counts as a change, so the native side hears
                // about disconnects as well as connections.
                if(null == info)
                {
                    native_networkChange();

                }else{

                    // Wifi, ethernet and mobile each report the change whatever their state; any
                    // other network type matches none of the tests and is not reported.
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        if (info.getState().equals(android.net.NetworkInfo.State.CONNECTED)) {// 已经连接
                            WifiManager wifiManager = (WifiManager) context
                                    .getSystemService(Context.WIFI_SERVICE);
                            WifiInfo winfo = wifiManager.getConnectionInfo();

                        }
                        native_networkChange();
                    } else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                        if (info.getState().equals(android.net.NetworkInfo.State.CONNECTED)) {// 已经连接
                            info.getState();
                        }
                        native_networkChange();
                    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {

                        if (info.getState().equals(android.net.NetworkInfo.State.CONNECTED)) {// 已经连接
                            TelephonyManager tm = (TelephonyManager) context
                                    .getSystemService(Context.TELEPHONY_SERVICE);

                        }
                        native_networkChange();
                    }

                }

            }
        }
    };
    /**
     * Created with the looper of the thread building the singleton, or the main looper when that
     * thread has none.
     */
    private Handler stSdkAuthHandler = new Handler(
            Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ST_DEV_AUTH_REQ:

                    // Runs on this handler's thread but only launches the worker thread, so the
                    // network request does not block the looper.
                    ReqSdkStAuth();
                    break;
                case ST_DEV_AUTH_RESULT:
                    // An empty result or a missing listener schedules a fresh request 2000 ms
                    // later, and the cycle repeats until a non-empty result meets a listener. For
                    // example, an empty result re-sends ST_DEV_AUTH_REQ after 2 s.
                    if(!msg.obj.toString().equals("") && null != mOnDeviceStatusChangedListener) {
                        mOnDeviceStatusChangedListener.onStAuthResult(msg.obj.toString());
                    }else{
                        stSdkAuthHandler.sendEmptyMessageDelayed(ST_DEV_AUTH_REQ,2000);

                    }

                    break;
                case ST_AUTH_DEV_LIST:

                    // With no listener set, the entry is dropped entirely, vas included. Otherwise
                    // every entry's vas goes to addVasId, but only entries with status "1" reach
                    // onStDevList, and a vas that is not an integer makes parseInt throw on this
                    // thread.
                    if(mOnDeviceStatusChangedListener != null) {
                        Bundle data  = msg.getData();
                        String gid = data.getString("gid");
                        String status = data.getString("status");
                        String vas = data.getString("vas");

                        if(status.equals("1")){
                            mOnDeviceStatusChangedListener.onStDevList(gid,vas);
                        }

                        addVasId(Integer.parseInt(vas));

                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Lock shared by the singleton field and by listener replacement.
     */
    static private byte[] slock = new byte[0];
    static private GlnkService instance = null;


    private OnDeviceStatusChangedListener mOnDeviceStatusChangedListener = null;

    public GlnkNetStateReceiver getGlnkNetState() {
        return null;
    }



    private GlnkService() {

        Looper looper;
        // Same looper choice as stSdkAuthHandler: the constructing thread's looper, else the main
        // looper. With neither, native events are dropped.
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }

        // Native code gets a weak reference, which postEventFromNative unwraps for each event.
        native_setup(new WeakReference<GlnkService>(this));
        Log.e(TAG, "++++++++++++++++++++++++++++ native_setup");

    }

    /**
     * Creates the instance lazily under slock, so concurrent first calls share one object. After
     * release clears the field, the next call builds a fresh instance and calls native_setup
     * again.
     */
    public static GlnkService getInstance() {
        synchronized (slock) {
            if (instance == null) {
                instance = new GlnkService();
            }
            return instance;
        }
    }

    public Context getContext() {
        return mContext;
    }

    private static class EventHandler extends Handler {
        private GlnkService service;

        public EventHandler(GlnkService service, Looper looper) {
            super(looper);
            this.service = service;
        }

        @Override
        public void handleMessage(Message msg) {
            // Queued messages are logged and dropped once mNativeContext reads 0; this class never
            // assigns that field in Java.
            if (service.mNativeContext == 0) {
                Log.w(TAG, "GlnkService went away with unhandled events");
                return;
            }
            switch (msg.what) {
                case DEV_STATE_CHG:
                    // The gid arrives as msg.obj and is turned into a string by concatenation,
                    // while arg1 carries the state value.
                    if (service.mOnDeviceStatusChangedListener != null && msg.obj !=null) {
                        service.mOnDeviceStatusChangedListener
                                .onChanged("" + msg.obj, msg.arg1);
                    }

                    break;
                case DEV_PUSHSERVER_INFO:
                    String res = msg.obj.toString();
                    // For example, "a:b:30" splits into three parts and yields onPushSvrInfo("a",
                    // "b", 30). Any other part count is ignored, and a third part that is not an
                    // integer makes parseInt throw.
                    String[] arrayStr = res.split(":");

                    if(arrayStr.length!=3) break;

                    String regPushSvrIP =arrayStr[0];
                    String regPushSvrID= arrayStr[1];
                    int regTime = Integer.parseInt(arrayStr[2]);

                    if (service.mOnDeviceStatusChangedListener != null){
                        service.mOnDeviceStatusChangedListener.onPushSvrInfo(regPushSvrIP, regPushSvrID, regTime);
                    }
                    break;

                case NATIVE_CRASH_REPORT:
                    Log.e(TAG, "++++++++++++++++ callback native crash report -----------------");

                    break;
                case DEV_FUN_LIST_INFO:
                    // Splits on the literal "--", so "g1--x" gives devID "g1" and info "x".
                    // Because String.split drops trailing empty strings, "g1--" has length 1 and
                    // is dropped, as are payloads with no separator or with two.
                    String[] sArrayStr = msg.obj.toString().split("--");

                    if(sArrayStr.length!=2) break;
                    String devID = sArrayStr[0];
                    String ftypeInfo = sArrayStr[1];



                    if (service.mOnDeviceStatusChangedListener != null){
                        service.mOnDeviceStatusChangedListener.onDevFunInfo(devID, ftypeInfo);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    public static final String getGlnkIOVersion() {
        return native_getGlnkIOVersion();
    }

    public static final String getGlnkBuildDate() {
        return native_getGlnkBuildDate();
    }

    public int getNetType() {
        return -1;
    }

    public String getLocalIP() {
        return null;
    }

    public int getNetworkClass() {

        return 0;
    }

    public static int setNameserver(String svrAddr) {
        return native_setNameserver(svrAddr);
    }

    public static String getNameserver() {
        return native_getNameserver();
    }

    public static String getLBSAddr() {
        return native_getLBSAddr();
    }

    private void setNetworkType(int type, int flag) {
    }

    public void networkChangeTo(GlnkNetStateReceiver receiver, int type, int flag) {
    }


    // Init tools
    public int init(Context mContext, String AppKey, String serverKey,String serverAddr, int serverPort,
                    int AppCode) {
        // Once init has run, it returns 1 and repeats nothing. The Context stored here is the one
        // that start and release later use for the receiver.
        if (init > 0) {
            return 1;
        }
        this.mContext = mContext;
        // setPackName reads mContext, so the assignment above must come first.
        setPackName();
        // Marked initialised before the native result is known, so even a failing native_init
        // blocks a second init on this instance.
        init = 1;
        return native_init(mContext, AppKey, serverKey, serverAddr,serverPort, AppCode);
    }


    public int start() {
        if (init <= 0)
            return -1;
        // Needs the non-null Context from init, and the flag keeps a second start from registering
        // the receiver twice.
        if ((mContext != null) && !bRegWifi) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mContext.registerReceiver(wifiReceiver, filter);
            bRegWifi = true;
        }
        // native_start runs on every call that passes the init check, whether or not the receiver
        // was registered.
        return native_start();
    }

    public void setPackName() {
        native_setPackageName(mContext.getPackageName());

    }
    public int addGID(String gid, String uid, short devType, short vasId) {
        return native_addGID(gid, uid, devType, vasId);
    }

    public void release() {
        // Unregisters only if start registered, because unregistering a receiver that is not
        // registered throws.
        if (bRegWifi) {
            mContext.unregisterReceiver(wifiReceiver);
            bRegWifi = false;
        }
        // The listener is cleared before native release, so events handled afterwards find no
        // listener.
        _release();
        // Cleared under the same lock as getInstance, so the next getInstance builds a new
        // service.
        synchronized (slock) {
            instance = null;
        }
    }

    private void _release() {
        mOnDeviceStatusChangedListener = null;
        native_release();
    }

    public int setStatusAutoUpdate(boolean value, int timeout) {
        return native_setStatusAutoUpdate(value, timeout);
    }

    public int setNeedKeepHole(boolean value){
        return native_setNeedKeepHole(value);
    }

    final long getGlnkServiceL() {
        return mNativeContext;
    }


    public void setAppKey(String appKey) {
        native_setAppKey(appKey);
    }


    /**
     * Stores the credentials and queues ST_DEV_AUTH_REQ to begin an auth cycle; each call starts
     * another cycle of its own.
     */
    public void setAccountInfo(String com_id, String account, String passwd) {
        this.sAccount = account;
        this.sPasswd = passwd;
        this.sComId = com_id;
        stSdkAuthHandler.sendEmptyMessage(ST_DEV_AUTH_REQ);

    }

    public void addVasId(int vasId) {
        native_addVasId(vasId);
    }

    public void setSdkLan(boolean bEng){
        // Passes true as 1 and false as 0 to the native layer.
        if(bEng) {
            native_setSdkLan(1);
        }else{
            native_setSdkLan(0);
        }
    }


    public int reqDevFunInfo(String GID) {
        // A null or empty GID returns -1 without a native call.
        if(GID == null || GID.isEmpty())
            return -1;

        return native_reqDevFunInfo(GID);
    }

    public String encStAuthInfoStr(String sComID, String sUser, String sPass, String tUser, int vasId, int encType, int vendor) {
        return native_encStAuthInfoStr(sComID,sUser,sPass,tUser,vasId,encType,vendor);
    }
    public String encStAuthPwdInfoStr(String sComID, String sUser, String sPass, String tUser) {
        return native_encStAuthPwdInfoStr(sComID,sUser,sPass,tUser);
    }
    public String encStAuthSdkInfoStr(String sComID, String sUser, String sPass) {
        return native_encStAuthSdkInfoStr(sComID,sUser,sPass);
    }

    public String decStAuthInfoStr(String res, int encType) {
        return native_decStAuthInfoStr(res,encType);
    }

    public void setEncPaswdType(int encType) {
        native_setEncPaswdType(encType);
    }

    @Override
    protected void finalize() throws Throwable {
        // Also frees native state and drops the listener when the object is collected; release
        // calls _release as well, so both paths can reach native_release.
        _release();
        super.finalize();
    }

    private static void postEventFromNative(Object ref, int what, int arg1,
                                            int arg2, Object obj) {
        // Drops the event if the weak reference has been cleared or no looper was found. Otherwise
        // it queues the event so that EventHandler runs on that looper rather than on the calling
        // thread.
        GlnkService service = (GlnkService) ((WeakReference) ref).get();

        if (service == null) {
            return;
        }

        if (service.mEventHandler != null) {
            Message m = service.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            service.mEventHandler.sendMessage(m);
        }
    }

    /**
     * On a worker thread, encrypts the stored credentials, makes the request and reports back
     * through stSdkAuthHandler. An empty response posts an empty result, which triggers the 2 s
     * retry. A decrypted reply whose "re" is not "1" posts that code as the result. A "re" of "1"
     * posts one ST_AUTH_DEV_LIST message per entry of "list" and never posts ST_DEV_AUTH_RESULT.
     */
    public void ReqSdkStAuth(){
        new Thread(new Runnable(){
            @Override
            public void run() {
                String sDecAuthInfo = encStAuthSdkInfoStr(sComId,sAccount,sPasswd);


                String sAuthResult = Presenter.requestSdkStAuth(sDecAuthInfo);

                // the service was released while the request was running
                if(GlnkService.instance  == null) return;

                // Only the empty string is treated as a failed request.
                if(sAuthResult.equals("")){
                    Message  msg = new Message();
                    msg.obj = "";
                    msg.what =  ST_DEV_AUTH_RESULT;
                    stSdkAuthHandler.sendMessage(msg);
                    return;
                }

                String decryptText = decStAuthInfoStr(sAuthResult,1);

                try {


                    // A missing key throws JSONException, which the empty catch swallows, so the
                    // thread ends with no message posted and no retry scheduled.
                    JSONObject jsonObject = (JSONObject) new JSONTokener(decryptText).nextValue();
                    String re = jsonObject.getString("re");

                    if(!re.equals("1")) {
                        Message  msg = new Message();
                        // The listener's onStAuthResult receives this code as its text.
                        msg.obj = re;
                        msg.what =  ST_DEV_AUTH_RESULT;

                        stSdkAuthHandler.sendMessage(msg);

                        return;
                    }
                    JSONArray dataJson = jsonObject.getJSONArray("list");

                    for(int i = 0; i!= dataJson.length(); i++) {
                        Object arrayElement = dataJson.get(i);

                        // Each element is parsed again from its string form before its fields are
                        // read.
                        JSONObject devObject = (JSONObject) new JSONTokener(arrayElement.toString()).nextValue();

                        String gid = devObject.getString("gid");
                        String status = devObject.getString("status");
                        String vas = devObject.getString("vas");

                        Message  msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("gid",gid);
                        data.putString("status",status);
                        data.putString("vas",vas);
                        msg.what =  ST_AUTH_DEV_LIST;
                        msg.setData(data);

                        // One message per device, handled in list order on the handler's thread.
                        stSdkAuthHandler.sendMessage(msg);

                    }


                }catch(JSONException e){


                }

            }}).start(); // 启动线程
    }


    /* setter */
    public void setOnDeviceStatusChangedListener(
            OnDeviceStatusChangedListener listener) {
        // native_lookUpState runs only when a non-null listener replaces a null one. For example,
        // setting A triggers a lookup, replacing it with B does not, clearing to null does not,
        // and then setting C triggers one.
        synchronized (slock) {
            boolean open = (mOnDeviceStatusChangedListener == null);
            mOnDeviceStatusChangedListener = listener;
            if (open && listener != null)
                native_lookUpState();
        }
    }

    private final native static int native_setNameserver(String ip);

    private final native void native_setup(Object weak_this);

    private final native void native_release();

    private final native int native_init(Context mContext, String appKey, String serverKey, String serverAddr,
                                         int serverPort, int appcode);

    private final native int native_start();

    private final native void native_setNetworkType(int type, boolean bRegister);

    private final native void native_networkChange();

    private final native void native_networkChangeTo(int type, boolean bReg);


    private final native int native_setStatusAutoUpdate(boolean value, int timeout);

    private final native int native_setNeedKeepHole(boolean value);


    private final native static String native_getLBSAddr();

    private final native static String native_getNameserver();

    private final native static String native_getGlnkIOVersion();

    private final native static String native_getGlnkBuildDate();

    private final native int native_addGID(String devid, String devName, short devType, short authType);

    private final native int native_lookUpState();

    private final native void native_setPackageName(String packname);
    private final native void native_setAppKey(String appKey);

     private final native int native_setLocalIP(String localIP);

    private final native void native_setAccountInfo(String account, String passwd);

    private final native void native_addVasId(int vasId);

    private final native void native_setSdkLan(int lan);

    private final native int native_reqDevFunInfo(String GID);

    private final native String native_getDevPushServerInfo(String GID);

    private final native String native_encStAuthInfoStr(String sComID,String sUser,String sPass, String tUser, int vasId, int encType, int vendor);
    private final native String native_encStAuthPwdInfoStr(String sComID,String sUser,String sPass, String tUser);

    private final native String native_encStAuthSdkInfoStr(String sComID,String sUser, String macUid);
    private final native String native_decStAuthInfoStr(String sComID, int encType);

    private final native void native_setEncPaswdType(int encType);
}
