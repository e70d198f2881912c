/*
 * Bound service that links a client to a camera through two controllers: an upgrade controller for
 * device info, firmware upgrade and keep-alive, and a transparent channel that carries JSON
 * commands. onBind creates both controllers and hooks in the inner callback classes, which forward
 * events to the one registered EPDeviceInfoCallback. start opens an upgrade session and schedules
 * a keep-alive task, and the command methods serialize a command object to JSON, send it on the
 * channel and set isOpen. The first reply or failure seen while isOpen is true goes to
 * onDeviceResult, and the channel is then stopped. onUnbind stops both, cancels the keep-alive
 * task and nulls the controllers, so every later call does nothing until the next bind.
 */
package com.brinovio.eapilpanorama.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.brinovio.eapilpanorama.core.BrinovioWeakHandler;
import com.brinovio.eapilpanorama.dao.CameraSettingDao;
import com.brinovio.eapilpanorama.dao.JaldeZoDeviceInfoAll;
import com.brinovio.eapilpanorama.dao.JaldeZoMotionDao;
import com.google.gson.Gson;
import com.jaldezo.gsdk.controller.LTTransparentDataController;
import com.jaldezo.gsdk.controller.LTUpgradeDeviceController;
import com.jaldezo.gsdk.entry.FirmwareVersionBean;
import com.jaldezo.gsdk.protocol._TLV_V_VersionProgressResponse;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 获取云端设备信息与升级
 */
public class EPRemoteDeviceInfoService extends Service {

    public static final int EP_GET_CAMERA_STATUS    = 1;
    public static final int EP_SET_CAMERA_STATUS    = 2;
    public static final int EP_SET_CAMERA_ICR       = 3;
    public static final int EP_SET_TALKING_NOTICE   = 4;
    public static final int EP_SET_WATCHING_NOTICE  = 5;
    public static final int EP_SET_SENSITY          = 6;
    public static final int EP_DELETE_TF            = 17;
    public static final int EP_DELETE_DEVICE        = 18;
    private static final String TAG = EPRemoteDeviceInfoService.class.getName();


    /**
     * Returned from onBind; its getService hands back this instance, so clients call the public
     * methods directly.
     */
    private final Binder mBinder = new EPRemoteDeviceInfoBinder();


    private BrinovioWeakHandler handler;
    private LTUpgradeDeviceController upgradeDeviceController;
    /**
     * True between a successful start and the next stop; loadDeviceInfo, upgradeDevice,
     * sendKeepAlive and both stopUpgradeDevice overloads do nothing while it is false.
     */
    private boolean isStarted= false;
    private EPDeviceInfoCallback deviceInfoCallback;
    /**
     * One instance reused by every command method, which overwrites its CMD and PAR before
     * serializing. fromGson is created in the same block, so a null check on this field also
     * guarantees fromGson exists.
     */
    private CameraSettingDao cameraSettingDao = null;   //通用二级协议
    private LTTransparentDataController transparentDataController;  //数据透传通道
    private Gson fromGson;//解析json使用
    /**
     * Set after each command is sent; both channel callbacks ignore data while it is false, so
     * only the first reply or failure after a send is forwarded.
     */
    private boolean isOpen = false;  //数据透传通道是否开启
    private Timer deviceTimer;
    /**
     * The scheduled keep-alive task; cancelling it stops keep-alives, and it is replaced on each
     * start.
     */
    private DeviceAliveTimerTask deviceLiveTimer;

    @Override
    public IBinder onBind(Intent intent) {
        /*** 升级和透传 ***/
        handler = new BrinovioWeakHandler();
        // Controllers are created on each bind; the callbacks are inner classes that read this
        // service's fields, not copies of them.
        upgradeDeviceController = LTUpgradeDeviceController.newInstance();
        upgradeDeviceController.setCallBack(new EPRemoteDeviceInfoCallback());

        transparentDataController = LTTransparentDataController.newInstanse();
        transparentDataController.setTransparentCallback(new EPRemoteTransDeviceCallback());

        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {

        // Stop is only called on a session that start opened, and the flag is cleared so a later
        // start does not stop it again.
        if(isStarted){
            if(upgradeDeviceController != null) {
                Log.e(TAG, "onUnbind upgradeDeviceController stop");
                upgradeDeviceController.stop();
                isStarted = false;
            }
        }
        if(isOpen){
            if(transparentDataController != null){
                Log.e(TAG, "onUnbind TransparentDataController stop");
                isOpen = false;
                transparentDataController.stop();
            }
        }

        if (deviceLiveTimer!=null){

            deviceLiveTimer.cancel();
            deviceLiveTimer=null;
        }
        // With both controllers null, every public method fails its null check and returns without
        // effect until onBind runs again.
        upgradeDeviceController = null;
        transparentDataController = null;

        return super.onUnbind(intent);
    }

    //设置回调
    public void setDeviceInfoCallback(EPDeviceInfoCallback deviceInfoCallback) {
        // Holds one listener; a new call replaces the previous one, and with null every event is
        // dropped by the null checks in the callbacks.
        this.deviceInfoCallback = deviceInfoCallback;
    }

    public class EPRemoteDeviceInfoBinder extends Binder {
        public EPRemoteDeviceInfoService getService(){
            return EPRemoteDeviceInfoService.this;
        }
    }


    /*--------设备回调接口----------*/
    public interface EPDeviceInfoCallback{
        void onDeviceInfo(FirmwareVersionBean firmwareVersionBean );
        void onUpgradeStatus(int status);
        void onUpgradeFailed(int status);
        void onUpgradeProgress(_TLV_V_VersionProgressResponse tlv_v_versionProgressResponse);

        void onDeviceResult(String result);
    }
    
    /**
     * Requires an open session from start; the result is not returned here but arrives later
     * through onDeviceInfo.
     */
    public void loadDeviceInfo() {
        if (upgradeDeviceController != null) {
            if (isStarted) {
                upgradeDeviceController.loadDeviceInfo();
            }
        }
    }

    /*--------设备升级回调---------*/
    private class EPRemoteDeviceInfoCallback implements LTUpgradeDeviceController.LTCallbackUpgradeDeviceCallback{

        @Override
        public void onUpgradeStatus(int status) {

            if(deviceInfoCallback != null){
                deviceInfoCallback.onUpgradeStatus(status);
            }
        }

        @Override
        public void onUpgradeFailed(int status) {
            if(deviceInfoCallback != null){
                deviceInfoCallback.onUpgradeFailed(status);
            }
        }

        @Override
        public void onDeviceInfo(FirmwareVersionBean firmwareVersionBean) {
            if(deviceInfoCallback != null){
                deviceInfoCallback.onDeviceInfo(firmwareVersionBean);
            }
        }

        @Override
        public void onUpgradeProgress(_TLV_V_VersionProgressResponse tlv_v_versionProgressResponse) {
            // A null response or a totalSize of 0 or less is not passed on as progress but
            // reported as onUpgradeFailed(0).
            if(tlv_v_versionProgressResponse != null && tlv_v_versionProgressResponse.totalSize > 0) {
                    if (deviceInfoCallback != null) {
                        deviceInfoCallback.onUpgradeProgress(tlv_v_versionProgressResponse);
                    }

            }else{//升级进度异常
                if (deviceInfoCallback != null) {
                    deviceInfoCallback.onUpgradeFailed(0);
                }
            }

        }
    }

    /*--------数据透传回调---------*/
    private class EPRemoteTransDeviceCallback implements LTTransparentDataController.LTTransparentDataCallback{

        @Override
        public void onIOCtrl(int type, byte[] data) {
            // Replies of this form are only logged; nothing reaches deviceInfoCallback.
            Log.e(TAG, "TransparentDataController onIOCtrl callback");
        }

        @Override
        public void onIOCtrlByManu(byte[] data) {
            // The reply bytes are decoded with the platform default charset and forwarded as text
            // only while a command is outstanding.
            if(transparentDataController != null && isOpen) {
                String result = new String(data);
                if(deviceInfoCallback != null){
                    deviceInfoCallback.onDeviceResult(result);
                }

                //收到透传数据后,结束传输透传,释放资源
                if(handler != null) {
                    // The stop runs later in the posted Runnable, not inside this callback, and
                    // isOpen stays true until that Runnable runs.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            isOpen = false;
                            Log.e(TAG, "TransparentDataController onIOCtrlByManu stop");
                            if(transparentDataController != null) {
                                transparentDataController.stop();
                            }
                        }
                    });

                }
            }
        }

        @Override
        public void onTransformDataFailed(int errorCode) {
            if(transparentDataController != null && isOpen) {
                if(deviceInfoCallback != null){
                    // Failure is reported as an empty string and errorCode is not passed on, so
                    // the listener cannot tell it apart from an empty reply.
                    deviceInfoCallback.onDeviceResult("");
                }

                //透传失败后,释放资源
                if(handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            isOpen = false;
                            Log.e(TAG, "TransparentDataController onTransformDataFailed stop");
                            if(transparentDataController != null) {
                                transparentDataController.stop();
                            }
                        }
                    });

                }
            }
        }
    }


    /**
     * Sends the SD card format command to clientId with fixed credentials "admin"/"admin" and
     * channel 0, unlike the other commands, which take these from the caller.
     */
    public void deleteTFCard(String clientId){
        if (transparentDataController != null){

            if(cameraSettingDao==null){
                cameraSettingDao = new CameraSettingDao();
                fromGson = new Gson();
            }
            cameraSettingDao.setCMD("format_sd_card");
            cameraSettingDao.setPAR("");
            String json = fromGson.toJson(cameraSettingDao);

            transparentDataController.startTransformManuData(json.getBytes(),
                    clientId,"admin","admin",0);
            Log.e(TAG, "TransparentDataController format sd card");
            isOpen = true;
        }
    }

    /**
     * Stops only the keep-alive task; the upgrade session and isStarted are left as they are.
     */
    public void closeKeepAlive(){
        if (deviceLiveTimer!=null){

            deviceLiveTimer.cancel();
            deviceLiveTimer=null;
        }
    }

    /**
     * With isStop true only the session is closed; with false any running upgrade is aborted first
     * and then the session is closed. Both paths clear isStarted.
     */
    public void stopUpgradeDevice(boolean isStop) {
        if (upgradeDeviceController != null) {
            if (isStarted) {
                if(isStop){
                    //只是停止与设备保活机制的连接
                    upgradeDeviceController.stop();
                    isStarted = false;
                }else{
                    upgradeDeviceController.stopUpgradeDevice();
                    upgradeDeviceController.stop();
                    isStarted = false;
                }

            }
        }
    }

    public void unbindDevice(String clientId) {
        if (transparentDataController != null) {
            if (cameraSettingDao == null) {
                cameraSettingDao = new CameraSettingDao();
                fromGson = new Gson();
            }
            cameraSettingDao.setCMD("unbind_device");
            cameraSettingDao.setPAR("");
            String json = fromGson.toJson(cameraSettingDao, CameraSettingDao.class);
            transparentDataController.startTransformManuData(json.getBytes(),
                    clientId, "admin", "admin", 0);
            isOpen = true;
        }
    }


    /**
     * Restarts cleanly: an open session is stopped and the old keep-alive task cancelled before a
     * new task and a new Timer are set up.
     */
    public void start(String deviceId, String userName, String password, int channelIndex){
        if (upgradeDeviceController != null){
            if(isStarted) {
                Log.e(TAG, "upgradeDeviceController start stop");
                upgradeDeviceController.stop();
                isStarted = false;
            }
            if (deviceLiveTimer!=null){

                deviceLiveTimer.cancel();
                deviceLiveTimer=null;
            }
            deviceLiveTimer=new DeviceAliveTimerTask();
            deviceTimer=new Timer();
            // The first keep-alive fires 19 * 1000 = 19000 ms after this call, and then every
            // 19000 ms.
            deviceTimer.schedule(deviceLiveTimer,19*1000,19*1000);
            // The session opens before the first keep-alive tick, since that tick is 19 s away.
            upgradeDeviceController.start(deviceId, userName, password, channelIndex);
            isStarted = true;

        }
    }

    /**
     * 发送保活
     */
    private void sendKeepAlive(){
        // Called from the Timer's thread; it is skipped once the controller is gone or the session
        // is stopped, although the task keeps running.
        if (upgradeDeviceController != null){
            if (isStarted){
                upgradeDeviceController.sendKeepALive();
            }
        }
    }

    /**
     * 升级设备
     */
    public void upgradeDevice(){
        if (upgradeDeviceController != null){
            if (isStarted){
                // Only starts the upgrade; progress, status and failure arrive later through
                // EPRemoteDeviceInfoCallback.
                upgradeDeviceController.upgradeDevice();
            }
        }
    }

    /**
     * 摄像机状态改变
     * @param isWakeUp true 唤醒
     */
    public void setCameraStatus(boolean isWakeUp, String devicedId,String username,String password, int chId) {
        if (transparentDataController != null) {
            if(cameraSettingDao == null){
                cameraSettingDao = new CameraSettingDao();
                fromGson = new Gson();
            }
            cameraSettingDao.setCMD("set_camera_status");
            // PAR is "wake_up" for true and "sleep" for false; the reply arrives through
            // onDeviceResult.
            cameraSettingDao.setPAR(isWakeUp?"wake_up":"sleep");

            String json = fromGson.toJson(cameraSettingDao, CameraSettingDao.class);

            transparentDataController.startTransformManuData(json.getBytes(), devicedId,username,password,chId);
            isOpen = true;
        }
    }

    /**
     * 设置ICR
     * @param isWakeUp true 自动模式
     */
    public void setICR(boolean isWakeUp, String devicedId,String username,String password, int chId) {
        if (transparentDataController != null) {
            if(cameraSettingDao == null){
                cameraSettingDao = new CameraSettingDao();
                fromGson = new Gson();
            }
            cameraSettingDao.setCMD("set_icr");
            // PAR is "auto" for true and "color" for false.
            cameraSettingDao.setPAR(isWakeUp?"auto":"color");
            String json = fromGson.toJson(cameraSettingDao, CameraSettingDao.class);
            transparentDataController.startTransformManuData(json.getBytes(), devicedId,username,password,chId);
            isOpen = true;
        }
    }


    /**
     * 设置说话提醒
     * @param isWakeUp true 开启
     */
    public void setTalkingNotice(boolean isWakeUp, String devicedId,String username,String password, int chId) {
        if (transparentDataController != null) {
            if(cameraSettingDao == null){
                cameraSettingDao = new CameraSettingDao();
                fromGson = new Gson();
            }
            cameraSettingDao.setCMD("set_talking_notice");
            // PAR is "on" for true and "off" for false.
            cameraSettingDao.setPAR(isWakeUp?"on":"off");
            String json = fromGson.toJson(cameraSettingDao, CameraSettingDao.class);
            transparentDataController.startTransformManuData(json.getBytes(), devicedId,username,password,chId);
            isOpen = true;
        }
    }


    /**
     * 设置监视提醒
     * @param isWakeUp true 开启
     */
    public void setWatchingNotice(boolean isWakeUp, String devicedId,String username,String password, int chId) {
        if (transparentDataController != null) {
            if(cameraSettingDao == null){
                cameraSettingDao = new CameraSettingDao();
                fromGson = new Gson();
            }
            cameraSettingDao.setCMD("set_watching_notice");
            // PAR is "on" for true and "off" for false, the same mapping as setTalkingNotice.
            cameraSettingDao.setPAR(isWakeUp?"on":"off");
            String json = fromGson.toJson(cameraSettingDao, CameraSettingDao.class);
            transparentDataController.startTransformManuData(json.getBytes(), devicedId,username,password,chId);
            isOpen = true;
        }
    }

    
    /**
     * Aborts a running upgrade but, unlike the boolean overload, keeps the session open and
     * isStarted true, so keep-alives continue.
     */
    public void stopUpgradeDevice(){
        if (upgradeDeviceController != null){
            if (isStarted){
                upgradeDeviceController.stopUpgradeDevice();

            }
        }
    }

    /**
     * Builds its own motion-detection object instead of the shared command object; sensity,
     * detectPeriod and detectArea are passed through unchanged.
     */
    public void setMotionDetection(boolean isWakeUp,
                                   String sensity,
                                   JaldeZoDeviceInfoAll.EPDetectPerid detectPeriod,
                                   String detectArea,
                                   String devicedId,
                                   String username,
                                   String password,
                                   int chId){
        if (transparentDataController != null) {
            // The shared command object is not used here; the block only makes sure fromGson
            // exists.
            if(cameraSettingDao == null){
                cameraSettingDao = new CameraSettingDao();
                fromGson = new Gson();
            }

            JaldeZoMotionDao jaldeZoMotionDao = new JaldeZoMotionDao();
            jaldeZoMotionDao.setCMD("set_motion_detection");
            JaldeZoMotionDao.PAR par = jaldeZoMotionDao.new PAR();
            // String.valueOf turns the flag into the text "true" or "false".
            par.setPush_alarm(String.valueOf(isWakeUp));
            par.setDetecting_area(detectArea);
            par.setDetecting_period(detectPeriod);
            par.setSensitivity(sensity);

            jaldeZoMotionDao.setPAR(par);
            String paramsJson = fromGson.toJson(jaldeZoMotionDao, JaldeZoMotionDao.class);

            transparentDataController.startTransformManuData(paramsJson.getBytes(), devicedId,username,password,chId);
            isOpen = true;
        }

    }

    /**
     * Requests all status values in one command; the reply comes back as a single string through
     * onDeviceResult.
     */
    public void getDeviceInfoAll(String devicedId,String username,String password, int chId) {
        if (transparentDataController != null) {
            if(cameraSettingDao == null){
                cameraSettingDao = new CameraSettingDao();
                fromGson = new Gson();
            }
            cameraSettingDao.setCMD("get_all_status");
            cameraSettingDao.setPAR("");

            String json = fromGson.toJson(cameraSettingDao, CameraSettingDao.class);

            transparentDataController.startTransformManuData(json.getBytes(), devicedId,username,password,chId);
            isOpen = true;
        }
    }


    /**
     * Runs on the Timer's background thread and delegates to sendKeepAlive, which checks the
     * session state on every tick.
     */
    private class DeviceAliveTimerTask extends TimerTask {

        @Override
        public void run() {
            sendKeepAlive();
        }
    }
}
