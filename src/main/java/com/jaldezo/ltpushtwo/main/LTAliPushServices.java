/*
 * Wraps the push SDK behind one shared instance. initLTPush registers the cloud channel and caches
 * the device id and app key in fields and shared preferences. The register, modify and cancel
 * methods post an AlarmSetBean, built from those fields plus language, user and system ids, to the
 * alarm-set URL. Run initLTPush and the setters before the network methods, since each bean copies
 * field values at call time. Every SDK or network result goes to an
 * LTCallbackAliPushServicesDelegate. In debug mode each step is also logged and sent to
 * sendDebugInfo.
 */
package com.jaldezo.ltpushtwo.main;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.GcmRegister;
import com.alibaba.sdk.android.push.register.HuaWeiRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.jaldezo.ltpushtwo.configure.LTAliPushConfigure;
import com.jaldezo.ltpushtwo.net.BeanCollections;
import com.jaldezo.ltpushtwo.net.INetworkResponse;
import com.jaldezo.ltpushtwo.net.NetworkRequest;
import com.jaldezo.ltpushtwo.utils.PackageUtil;
import com.jaldezo.ltpushtwo.utils.SharePrefsUtils;

import java.io.IOException;
import java.util.List;

public class LTAliPushServices {

    /**
     * Used as the log tag and also as the NetworkRequest tag, so releaseLTPush can cancel every
     * request these methods post.
     */
    private static final String TAG="LTAliPushServices";
    /**
     * Cached SDK device id, sent as app_token; null until initLTPush loads it from preferences,
     * getDeviceId queries it, or registration succeeds.
     */
    private String ali_deviceId = null;
    private String app_key = null;
    private String imei_Token = null;
    /**
     * Sent as phone_lang; stays "1" unless setPhoneLang or initLTPush with a non-null language
     * replaces it.
     */
    private String phone_lang = "1";
    /**
     * Sent as log_sys_id and account; empty strings until setLTSystemID and setUserID are called.
     */
    private String ltSystemID = "";
    private String userID = "";
    private LTAliPushServices(){}
    private static LTAliPushServices singleton = null;

    /**
     * Creates the instance lazily on the first call and returns that same one afterwards, so state
     * set by any caller is shared.
     */
    public static LTAliPushServices getSingleton(){
        if(singleton == null){
            singleton = new LTAliPushServices();
        }
        return singleton;
    }

    /**
     * Queries the SDK only while the cached id is null or empty; once a non-empty id is cached it
     * is returned without a new query. Unlike the registration success path, nothing is written to
     * preferences here.
     */
    public String getDeviceId(){
        if(TextUtils.isEmpty(ali_deviceId)){
            CloudPushService pushService = PushServiceFactory.getCloudPushService();
            ali_deviceId = pushService.getDeviceId();
        }
        if(LTAliPushConfigure.DEBUG_MODE){
            Log.i(TAG,"LTAliPushServices ali_deviceId : "+ali_deviceId);
            LTAliPushConfigure.sendDebugInfo("LTAliPushServices ali_deviceId : "+ali_deviceId);
        }
        return ali_deviceId;
    }
    /**
     * Reads the com.alibaba.app.appkey meta-data with "" as default; if the entry is absent the
     * field stays empty, so the next call reads the manifest again.
     */
    public String getAppKey(Context context){
        if(TextUtils.isEmpty(app_key)){
            app_key = PackageUtil.getMetaDataFromApplication(context,"com.alibaba.app.appkey","");;
        }
        if(LTAliPushConfigure.DEBUG_MODE){
            Log.i(TAG,"LTAliPushServices app_key : "+app_key);
            LTAliPushConfigure.sendDebugInfo("LTAliPushServices app_key : "+app_key);
        }
        return app_key;
    }
    /**
     * Also saved to shared preferences, so a later initLTPush reloads it into imei_Token.
     */
    public void setImeiToken(Context context,String imeiToken){
        this.imei_Token = imeiToken;
        SharePrefsUtils.setImeiToken(context.getApplicationContext(),imei_Token);
    }
    public void setLTSystemID(String systemID){
        this.ltSystemID = systemID;
    }
    public void setUserID(String account){
        this.userID = account;
    }
    public void setPhoneLang(String phoneLang){
        phone_lang = phoneLang;
    }
    /**
     * Only switches debug on; passing false leaves DEBUG_MODE as it was. The application context
     * is stored in LTAliPushConfigure before the first sendDebugInfo call.
     */
    public void setDebugMode(Context applicationContext,boolean open){
        if(open){
            LTAliPushConfigure.DEBUG_MODE = true;
            LTAliPushConfigure.applicationContext = applicationContext.getApplicationContext();
            Log.d(TAG,"Open debug Mode" );
            LTAliPushConfigure.sendDebugInfo("Open debug Mode" );
        }
    }
    /**
     * Keeps the current phone_lang when language is null. Registration is started first, then the
     * fields are loaded from preferences, which hold what setImeiToken or an earlier successful
     * registration saved; the registration success handler also writes these fields.
     */
    public void initLTPush(Context context,String language,Class pushServiceCls,LTCallbackAliPushServicesDelegate callback){
        if(language != null){
           phone_lang = language;
        }
        Context applicationContext = context.getApplicationContext();
        initCloudChannel(applicationContext, pushServiceCls, callback);
        app_key =  SharePrefsUtils.getAppkey(applicationContext);
        ali_deviceId = SharePrefsUtils.getAliDeviceID(applicationContext);
        imei_Token = SharePrefsUtils.getImeiToken(applicationContext);
    }
    /**
     * Same as the shorter overload, plus MiPushRegister, HuaWeiRegister and GcmRegister
     * registration with the given ids and keys, done after cloud channel registration is started.
     */
    public void initLTPush(Context context,String language,Class pushServiceCls,String miAppId,String miAppKey,String gcmId,String gcmKey,LTCallbackAliPushServicesDelegate callback){
        if(language != null){
            phone_lang = language;
        }
        Context applicationContext = context.getApplicationContext();
        initCloudChannel(applicationContext, pushServiceCls, callback);
        MiPushRegister.register(applicationContext,miAppId,miAppKey);
        HuaWeiRegister.register(applicationContext);
        GcmRegister.register(applicationContext, gcmId, gcmKey);
        app_key = SharePrefsUtils.getAppkey(applicationContext);
        ali_deviceId = SharePrefsUtils.getAliDeviceID(applicationContext);
        imei_Token = SharePrefsUtils.getImeiToken(applicationContext);
    }
    /**
     * PushServiceFactory.init must run before getCloudPushService. A null pushServiceCls leaves
     * the SDK's intent service setting untouched. callback must not be null, since both outcomes
     * call it.
     */
    private void initCloudChannel(final Context applicationContext, Class pushServiceCls, final LTCallbackAliPushServicesDelegate callback) {
        PushServiceFactory.init(applicationContext);
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        if(pushServiceCls != null){
            pushService.setPushIntentService(pushServiceCls);
        }
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                if(LTAliPushConfigure.DEBUG_MODE)
                {
                    Log.d(TAG, "init cloudChannel success");
                    LTAliPushConfigure.sendDebugInfo("init cloudChannel success");
                }
                // Device id and app key are assigned and persisted before the callback, so getters
                // and network methods called from the callback see the new values.
                ali_deviceId = pushService.getDeviceId();
                SharePrefsUtils.setAliDeviceID(applicationContext,ali_deviceId);
                if(LTAliPushConfigure.DEBUG_MODE)
                {
                    Log.d(TAG, "ali_deviceId: " + ali_deviceId);
                    LTAliPushConfigure.sendDebugInfo("ali_deviceId:" + ali_deviceId);
                }

                app_key = PackageUtil.getMetaDataFromApplication(applicationContext,"com.alibaba.app.appkey","");
                SharePrefsUtils.setAppkey(applicationContext, app_key);
                if(LTAliPushConfigure.DEBUG_MODE)
                {
                    Log.d(TAG, "app_key: " + app_key);
                    LTAliPushConfigure.sendDebugInfo("app_key:" + app_key);
                }
                // Reports the constant "1" together with the SDK's response text.
                callback.callbackExcute_succeed(LTCallbackAliPushServicesDelegate.CODE_RESULT_SUCCEED,response);
                if(LTAliPushConfigure.DEBUG_MODE)
                {
                    Log.d(TAG, "LTAliPushServices init done!");
                    LTAliPushConfigure.sendDebugInfo("LTAliPushServices done!");
                }
            }
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                if(LTAliPushConfigure.DEBUG_MODE)
                {
                    String content = "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage;
                    Log.e(TAG, content);
                    LTAliPushConfigure.sendDebugInfo(content);
                }
                // The SDK's error code and message are passed through unchanged.
                callback.callbackExcute_failed(errorCode,errorMessage);
            }
        });
    }
    /**
     * Re-enables delivery on the channel and reports the SDK outcome through callback, success as
     * CODE_RESULT_SUCCEED.
     */
    private void turnOnLTPush(final LTCallbackAliPushServicesDelegate callback){
        PushServiceFactory.getCloudPushService().turnOnPushChannel(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                if(LTAliPushConfigure.DEBUG_MODE)
                {
                    Log.i(TAG, "turnOnPushChannel success :"+response);
                    LTAliPushConfigure.sendDebugInfo("turnOnPushChannel success :"+response);
                }
                callback.callbackExcute_succeed(LTCallbackAliPushServicesDelegate.CODE_RESULT_SUCCEED,response);
            }

            @Override
            public void onFailed(String code, String errorMessage) {
                if(LTAliPushConfigure.DEBUG_MODE)
                {
                    String content = "turnOnPushChannel Failed -- errorcode:" + code + " -- errorMessage:" + errorMessage;
                    Log.i(TAG, content);
                    LTAliPushConfigure.sendDebugInfo(content);
                }
                callback.callbackExcute_failed(code,errorMessage);
            }
        });
    }
    /**
     * Disables delivery on the channel, reporting the outcome the same way as turnOnLTPush.
     */
    private void turnOffLTPush(final LTCallbackAliPushServicesDelegate callback){
        PushServiceFactory.getCloudPushService().turnOffPushChannel(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                if(LTAliPushConfigure.DEBUG_MODE)
                {
                    Log.i(TAG, "turnOffPushChannel success :"+response);
                    LTAliPushConfigure.sendDebugInfo("turnOffPushChannel success :"+response);
                }
                callback.callbackExcute_succeed(LTCallbackAliPushServicesDelegate.CODE_RESULT_SUCCEED,response);
            }

            @Override
            public void onFailed(String code, String errorMessage) {
                if(LTAliPushConfigure.DEBUG_MODE)
                {
                    String content = "turnOffPushChannel Failed -- errorcode:" + code + " -- errorMessage:" + errorMessage;
                    Log.i(TAG, content);
                    LTAliPushConfigure.sendDebugInfo(content);
                }
                callback.callbackExcute_failed(code,errorMessage);
            }
        });
    }
    /**
     * The channel shutdown result arrives later through callback, while pending TAG-tagged network
     * requests are cancelled right away.
     */
    public void releaseLTPush(LTCallbackAliPushServicesDelegate callback){
        turnOffLTPush(callback);
        NetworkRequest.getInstance().cancel(TAG);
    }

    /**
     * Posts act_type "5" with the given device list. The bean copies token, IMEI, key, language,
     * account and system id from the fields now, so later setter calls do not affect this request.
     * The success code passed to callback is the network code as a string rather than
     * CODE_RESULT_SUCCEED.
     */
    public void registerDevicesPushService(final List<BeanCollections.DeviceBean> deviceBeans,final LTCallbackAliPushServicesDelegate callback) {
        BeanCollections.AlarmSetBean alarmSetBean = new BeanCollections.AlarmSetBean();
        alarmSetBean.act_type = "5";
        alarmSetBean.app_token = ali_deviceId;
        alarmSetBean.phone_imei = imei_Token;
        // push_platform, push_mode and phone_type are fixed values shared by all three request
        // builders.
        alarmSetBean.push_platform = "1";
        alarmSetBean.app_key = app_key;
        alarmSetBean.push_mode = "1";
        alarmSetBean.phone_lang = phone_lang;
        alarmSetBean.phone_type = "3";
        alarmSetBean.account = userID;
        alarmSetBean.log_sys_id = ltSystemID;
        alarmSetBean.dev_list = deviceBeans;

        if(LTAliPushConfigure.DEBUG_MODE) {
            Log.d(TAG, "resetDevicesPushServer app_token: " + alarmSetBean.app_token + "    app_key: " + alarmSetBean.app_key);
            LTAliPushConfigure.sendDebugInfo("resetDevicesPushServer app_token: " + alarmSetBean.app_token + "    app_key: " + alarmSetBean.app_key);
        }
        NetworkRequest.getInstance().post(LTAliPushConfigure.getAlarmSetUrl(), alarmSetBean, TAG, new INetworkResponse() {
            @Override
            public void onFailure(int code, IOException ex) {
                if(LTAliPushConfigure.DEBUG_MODE) {
                    Log.d(TAG, "resetDevicesPushServer IOException " + ex.getMessage());
                    // deviceBeans must be non-null when debug mode is on, since its size is logged
                    // in both handlers.
                    LTAliPushConfigure.sendDebugInfo("resetDevicesPushServer deviceBeans contains:" + deviceBeans.size() + " failed!");
                    LTAliPushConfigure.sendDebugInfo("resetDevicesPushServer deviceBeans contains:" + deviceBeans.size() + " IOException" + ex.getMessage());
                }
                // The network code, turned into a string, and the exception message form the error
                // pair.
                callback.callbackExcute_failed(Integer.toString(code),ex.getMessage());
            }

            @Override
            public void onSucceed(int code, String result) {
                if(LTAliPushConfigure.DEBUG_MODE){
                    LTAliPushConfigure.sendDebugInfo("resetDevicesPush deviceBeans contains:" + deviceBeans.size() + " success!");
                    LTAliPushConfigure.sendDebugInfo("resetDevicesPush deviceBeans contains:" + deviceBeans.size() + " result:"+result);
                }
                callback.callbackExcute_succeed(Integer.toString(code),result);
            }
        });
    }
    /**
     * Identical to registerDevicesPushService except for act_type "3"; the same fields and
     * callback codes apply.
     */
    public void modifyDevicesPushService(List<BeanCollections.DeviceBean> deviceBeans,final LTCallbackAliPushServicesDelegate callback) {
        BeanCollections.AlarmSetBean alarmSetBean = new BeanCollections.AlarmSetBean();
        alarmSetBean.act_type = "3";
        alarmSetBean.app_token = ali_deviceId;
        alarmSetBean.phone_imei = imei_Token;
        alarmSetBean.push_platform = "1";
        alarmSetBean.app_key = app_key;
        alarmSetBean.push_mode = "1";
        alarmSetBean.phone_lang = phone_lang;
        alarmSetBean.phone_type = "3";
        alarmSetBean.account = userID;
        alarmSetBean.log_sys_id = ltSystemID;
        alarmSetBean.dev_list = deviceBeans;

        if(LTAliPushConfigure.DEBUG_MODE) {
            Log.d(TAG, "modifyDevicesPushService app_token: " + alarmSetBean.app_token + "    app_key: " + alarmSetBean.app_key);
            LTAliPushConfigure.sendDebugInfo("modifyDevicesPushService app_token: " + alarmSetBean.app_token + "    app_key: " + alarmSetBean.app_key);
        }
        NetworkRequest.getInstance().post(LTAliPushConfigure.getAlarmSetUrl(), alarmSetBean, TAG, new INetworkResponse() {
            @Override
            public void onFailure(int code, IOException ex) {
                if(LTAliPushConfigure.DEBUG_MODE) {
                    Log.d(TAG, "modifyDevicesPushService IOException " + ex.getMessage());
                    LTAliPushConfigure.sendDebugInfo("modifyDevicesPushService deviceBeans contains:" + deviceBeans.size() + " failed!");
                    LTAliPushConfigure.sendDebugInfo("modifyDevicesPushService deviceBeans contains:" + deviceBeans.size() + " IOException" + ex.getMessage());
                }
                callback.callbackExcute_failed(Integer.toString(code),ex.getMessage());
            }

            @Override
            public void onSucceed(int code, String result) {
                if(LTAliPushConfigure.DEBUG_MODE){
                    LTAliPushConfigure.sendDebugInfo("modifyDevicesPushService deviceBeans contains:" + deviceBeans.size() + " success!");
                    LTAliPushConfigure.sendDebugInfo("modifyDevicesPushService deviceBeans contains:" + deviceBeans.size() + " result:"+result);
                }
                callback.callbackExcute_succeed(Integer.toString(code),result);
            }
        });
    }
    /**
     * Sends act_type "2" with no device list, otherwise built like the register request from the
     * current fields.
     */
    public void cancelDevicesPushService(final LTCallbackAliPushServicesDelegate callback) {
        BeanCollections.AlarmSetBean alarmSetBean = new BeanCollections.AlarmSetBean();
        alarmSetBean.act_type = "2";
        alarmSetBean.app_token = ali_deviceId;
        alarmSetBean.phone_imei = imei_Token;
        alarmSetBean.push_platform = "1";
        alarmSetBean.app_key = app_key;
        alarmSetBean.push_mode = "1";
        alarmSetBean.phone_lang = phone_lang;
        alarmSetBean.phone_type = "3";
        alarmSetBean.account = userID;
        alarmSetBean.log_sys_id = ltSystemID;
        alarmSetBean.dev_list = null;

        if(LTAliPushConfigure.DEBUG_MODE) {
            Log.d(TAG, "cancelDevicesPushService app_token: " + alarmSetBean.app_token + "    app_key: " + alarmSetBean.app_key);
            LTAliPushConfigure.sendDebugInfo("cancelDevicesPushService app_token: " + alarmSetBean.app_token + "    app_key: " + alarmSetBean.app_key);
        }
        NetworkRequest.getInstance().post(LTAliPushConfigure.getAlarmSetUrl(), alarmSetBean, TAG, new INetworkResponse() {
            @Override
            public void onFailure(int code, IOException ex) {
                if(LTAliPushConfigure.DEBUG_MODE) {
                    Log.d(TAG, "cancelDevicesPushService IOException " + ex.getMessage());
                    LTAliPushConfigure.sendDebugInfo("cancelDevicesPushService IOException" + ex.getMessage());
                }
                callback.callbackExcute_failed(Integer.toString(code),ex.getMessage());
            }

            @Override
            public void onSucceed(int code, String result) {
                if(LTAliPushConfigure.DEBUG_MODE){
                    LTAliPushConfigure.sendDebugInfo("cancelDevicesPush success!");
                }
                // As in the other requests, success carries the network code as a string.
                callback.callbackExcute_succeed(Integer.toString(code),result);
            }
        });
    }
}
