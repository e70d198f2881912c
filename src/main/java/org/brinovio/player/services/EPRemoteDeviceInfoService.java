/*
 * Bound Android service that wraps two SDK controllers: one fetches firmware info and runs device
 * upgrades, the other sends JSON setting commands to a camera identified by gid. A client binds,
 * takes the service from the binder, registers an EPDeviceInfoCallback, and must call start()
 * before loadDeviceInfo or upgradeDevice, since those are gated on isStarted. Each command method
 * serializes a CMD/PAR object with Gson, sends it over the transparent channel and sets isOpen.
 * The first manufacturer reply or failure is passed to onDeviceResult, and a handler-posted task
 * then stops the channel. While the upgrade controller is started, a Timer sends a keep-alive
 * every 19 seconds.
 */
package org.brinovio.player.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.jaldezo.gsdk.controller.LTTransparentDataController;
import com.jaldezo.gsdk.controller.LTUpgradeDeviceController;
import com.jaldezo.gsdk.entry.FirmwareVersionBean;
import com.jaldezo.gsdk.protocol._TLV_V_VersionProgressResponse;

import java.util.Timer;
import java.util.TimerTask;

import org.brinovio.player.core.BrinovioWeakHandler;
import org.brinovio.player.dao.CameraSettingDao;
import org.brinovio.player.dao.JaldeZoDeviceInfoAll;
import org.brinovio.player.dao.JaldeZoMotionDao;

public class EPRemoteDeviceInfoService extends Service
{
    /**
     * Returned from every onBind; the client casts it and calls getService to invoke this
     * instance's methods directly.
     */
    private final Binder mBinder = new EPRemoteDeviceInfoBinder() ;
    // 设备升级相关接口
    private LTUpgradeDeviceController upgradeDeviceController ;
    /**
     * Created in onBind and nulled in onUnbind; every command method does nothing while this is
     * null, so calls before binding or after unbinding are dropped.
     */
    private LTTransparentDataController transparentDataController  ;
    /**
     * Single listener; setting a new one replaces the old, and while it is null all results are
     * discarded.
     */
    private EPDeviceInfoCallback deviceInfoCallback ;
    /**
     * Created in onBind; the transparent-data callbacks use it to post the channel stop.
     */
    private BrinovioWeakHandler handler ;
    /**
     * True from start() until a stop; loadDeviceInfo, upgradeDevice, stopUpgradeDevice and
     * sendKeepAlive do nothing while it is false.
     */
    private boolean isStarted = false ;
    private Timer deviceTimer ;
    private DeviceAliveTimerTask deviceLiveTimer ;
    private static final String TAG  = EPRemoteDeviceInfoService.class.getName() ;


    /**
     * One shared instance reused by every command, created in the same branch as fromGson, so
     * fromGson is non-null whenever this is.
     */
    private CameraSettingDao cameraSettingDao = null ;
    private Gson fromGson ;
    /**
     * Set after each command is sent; reply and failure callbacks ignore input while it is false
     * and clear it when they stop the channel.
     */
    private boolean isOpen = false ;
    /**
     * Public int codes; 0x0010 is sixteen, so EP_SET_MOTION_TIME is below EP_DELETE_TF (0x0011)
     * despite being declared after it.
     */
    public static final int EP_GET_CAMERA_STATUS = 0x0001 ;
    public static final int EP_SET_CAMERA_STATUS = 0x0002 ;
    public static final int EP_SET_CAMERA_ICR = 0x0003 ;
    public static final int EP_SET_TALKING_NOTICE = 0x0004 ;
    public static final int EP_SET_WATCHING_NOTICE = 0x0005 ;
    public static final int EP_SET_PUSH_ALARM = 0x0006 ;
    public static final int EP_SET_SENSITY = 0x0007 ;
    public static final int EP_SET_DETE_PERID = 0x0008 ;
    public static final int EP_SET_DETE_AREA = 0x0009 ;
    public static final int EP_DELETE_TF = 0x0011 ;
    public static final int EP_DELETE_DEVICE = 0x0012 ;
    public static final int EP_SET_MOTION_TIME = 0x0010 ;


    /**
     * Android instantiates services through a public no-argument constructor.
     */
    public EPRemoteDeviceInfoService() { }

    /**
     * Creates new controllers on each bind, replacing any held ones, and registers the callbacks
     * before returning so replies reach this service.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        handler = new BrinovioWeakHandler() ;
        upgradeDeviceController = LTUpgradeDeviceController.newInstance() ;
        upgradeDeviceController.setCallBack(new EPRemoteDeviceInfoCallback());

        // 透传数据相关接口
        transparentDataController = LTTransparentDataController.newInstanse() ;
        transparentDataController.setTransparentCallback(new EPRemoteTransDeviceCallback());

        return mBinder ;
    }

    /**
     * Stops the upgrade controller, then the transparent channel, then cancels the keep-alive
     * task, and only afterwards nulls both controllers so later calls become no-ops.
     */
    @Override
    public boolean onUnbind(Intent intent)
    {
        // 设备升级相关接口
        if(isStarted && upgradeDeviceController != null)
        {
            Log.e(TAG,"onUnbind upgradeDeviceController stop");
            upgradeDeviceController.stop();
            isStarted = false ;
        }


        if(isOpen && transparentDataController != null)
        {
            Log.e(TAG,"onUnbind transparentDataController stop");
            // Cleared before stop(), so a reply arriving afterwards is dropped by the isOpen
            // checks in the callbacks.
            isOpen = false ;
            transparentDataController.stop();
        }

        closeKeepAlive() ;

        upgradeDeviceController = null ;
        transparentDataController = null ;

        return super.onUnbind(intent);
    }

    public void setDeviceInfoCallback(EPDeviceInfoCallback callback)
    {
        this.deviceInfoCallback = callback ;
    }

    public class EPRemoteDeviceInfoBinder extends Binder
    {
        public EPRemoteDeviceInfoService getService()
        {
            return EPRemoteDeviceInfoService.this ;
        }
    }

    /**
     * The answer arrives asynchronously through onDeviceInfo and is relayed to deviceInfoCallback.
     */
    public void loadDeviceInfo()
    {
        if(upgradeDeviceController != null && isStarted)
        {
            upgradeDeviceController.loadDeviceInfo();
        }
    }

    /**
     * Sends CMD "format_sd_card" with an empty PAR, using fixed credentials "admin"/"admin" and
     * channel 0 rather than caller-supplied ones; the reply comes back through onDeviceResult.
     */
    public void deleteTFCard(String gid)
    {
        if(transparentDataController != null)
        {
            if(cameraSettingDao == null)
            {
                cameraSettingDao = new CameraSettingDao();
                fromGson = new Gson() ;
            }
            cameraSettingDao.setCMD("format_sd_card");
            cameraSettingDao.setPAR("");
            // getBytes() encodes with the platform default charset.
            transparentDataController.startTransformManuData((fromGson.toJson(cameraSettingDao)).getBytes(), gid, "admin", "admin", 0);
            isOpen = true;
        }
    }

    /**
     * Cancels only the TimerTask; safe to call repeatedly because the field is nulled after
     * cancelling.
     */
    public void closeKeepAlive()
    {
        if(deviceLiveTimer != null)
        {
            deviceLiveTimer.cancel();
            deviceLiveTimer = null ;
        }
    }

    /**
     * On success it only stops the controller; on failure it first aborts the upgrade and then
     * stops. Both paths clear isStarted, so later keep-alive ticks send nothing.
     */
    public void stopUpgradeDevice(boolean isSuccess)
    {
        if(upgradeDeviceController != null && isStarted)
        {
            if(isSuccess)
            {
                upgradeDeviceController.stop();
                isStarted = false;
            }
            else
            {
                upgradeDeviceController.stopUpgradeDevice();
                upgradeDeviceController.stop();
                isStarted = false;
            }
        }
    }

    /**
     * Same pattern as deleteTFCard, with CMD "unbind_device" and the fixed credentials on channel
     * 0.
     */
    public void unbindDevice(String gid)
    {
        if(transparentDataController != null)
        {
            if(cameraSettingDao == null)
            {
                cameraSettingDao = new CameraSettingDao();
                fromGson = new Gson() ;
            }
            cameraSettingDao.setCMD("unbind_device");
            cameraSettingDao.setPAR("");
            transparentDataController.startTransformManuData((fromGson.toJson(cameraSettingDao,CameraSettingDao.class)).getBytes(), gid, "admin", "admin", 0);
            isOpen = true;
        }
    }

    /**
     * Runs on the Timer's background thread, not the main thread.
     */
    private class DeviceAliveTimerTask extends TimerTask
    {
        @Override
        public void run()
        {
            sendKeepAlive();
        }
    }
    /**
     * Restarts cleanly if already started: stops the controller, cancels the old task, then
     * schedules a new one. Example: calling start at 0 ms sends keep-alives at 19000, 38000 and
     * 57000 ms until closeKeepAlive runs. Does nothing before onBind.
     */
    public void start(String gid , String username , String password , int channel)
    {
        if(upgradeDeviceController != null)
        {
            if(isStarted)
            {
                Log.e(TAG,"upgradeDeviceController start stop");
                upgradeDeviceController.stop();
                isStarted = false ;
            }

            closeKeepAlive() ;
            deviceLiveTimer = new DeviceAliveTimerTask() ;
            deviceTimer = new Timer() ;
            deviceTimer.schedule(deviceLiveTimer , 19000 ,19000);
            upgradeDeviceController.start(gid, username, password, channel);
            isStarted = true ;
        }
    }

    /**
     * Skipped once the controller is stopped or released, even if a tick is still pending.
     */
    private void sendKeepAlive()
    {
        if(upgradeDeviceController != null && isStarted)
        {
            upgradeDeviceController.sendKeepALive();
        }
    }

    /**
     * Status, progress and failure are reported through the upgrade callbacks.
     */
    public void upgradeDevice()
    {
        if(upgradeDeviceController != null && isStarted)
        {
            upgradeDeviceController.upgradeDevice();
        }
    }

    /**
     * isOn true sends PAR "wake_up", false sends "sleep".
     */
    public void setCameraStatus(boolean isOn , String gid , String username , String pwd , int channel)
    {
        if(transparentDataController != null)
        {
            if(cameraSettingDao == null)
            {
                cameraSettingDao = new CameraSettingDao();
                fromGson = new Gson() ;
            }
            cameraSettingDao.setCMD("set_camera_status");
            cameraSettingDao.setPAR(isOn ? "wake_up" : "sleep");
            transparentDataController.startTransformManuData((fromGson.toJson(cameraSettingDao,CameraSettingDao.class)).getBytes(), gid, username,pwd, channel);
            isOpen  = true ;
        }
    }

    /**
     * isOn true sends PAR "auto", false sends "color".
     */
    public void setICR(boolean isOn , String gid , String username , String pwd , int channel)
    {
        if(transparentDataController != null)
        {
            if(cameraSettingDao == null)
            {
                cameraSettingDao = new CameraSettingDao();
                fromGson = new Gson() ;
            }
            cameraSettingDao.setCMD("set_icr");
            cameraSettingDao.setPAR(isOn ? "auto" : "color");
            transparentDataController.startTransformManuData((fromGson.toJson(cameraSettingDao,CameraSettingDao.class)).getBytes(), gid, username,pwd, channel);
            isOpen  = true;
        }
    }

    /**
     * isOn maps to PAR "on" or "off".
     */
    public void setTalkingNotice(boolean isOn , String gid , String username , String pwd , int channel)
    {
        if(transparentDataController != null)
        {
            if(cameraSettingDao == null)
            {
                cameraSettingDao = new CameraSettingDao();
                fromGson = new Gson() ;
            }
            cameraSettingDao.setCMD("set_talking_notice");
            cameraSettingDao.setPAR(isOn ? "on" : "off");
            transparentDataController.startTransformManuData((fromGson.toJson(cameraSettingDao,CameraSettingDao.class)).getBytes(), gid, username,pwd, channel);
            isOpen  = true;
        }
    }

    public void setWatchingNotice(boolean isOn , String gid , String username , String pwd , int channel)
    {
        if(transparentDataController != null)
        {
            if(cameraSettingDao == null)
            {
                cameraSettingDao = new CameraSettingDao();
                fromGson = new Gson() ;
            }
            cameraSettingDao.setCMD("set_watching_notice");
            cameraSettingDao.setPAR(isOn ? "on" : "off");
            transparentDataController.startTransformManuData((fromGson.toJson(cameraSettingDao,CameraSettingDao.class)).getBytes(), gid, username,pwd, channel);
            isOpen  = true;
        }
    }

    /**
     * Aborts the upgrade but, unlike the boolean overload, leaves the controller started and
     * isStarted true, so keep-alives continue.
     */
    public void stopUpgradeDevice()
    {
        if(upgradeDeviceController != null && isStarted)
        {
            upgradeDeviceController.stopUpgradeDevice();
        }
    }


    /**
     * Uses its own JaldeZoMotionDao with a structured PAR; cameraSettingDao is created here only
     * so fromGson exists.
     */
    public void setMotionDetection(boolean isPush , String sensity , JaldeZoDeviceInfoAll.EPDetectPerid detecting_period , String detecting_area , String gid , String username , String pwd , int channel)
    {
        if(transparentDataController != null)
        {
            if(cameraSettingDao == null)
            {
                cameraSettingDao = new CameraSettingDao();
                fromGson = new Gson() ;
            }

            JaldeZoMotionDao motionDao = new JaldeZoMotionDao() ;
            motionDao.setCMD("set_motion_detection");
            // PAR is an inner class, so it needs the motionDao instance to be constructed.
            JaldeZoMotionDao.PAR par = motionDao.new PAR() ;

            // The boolean is sent as text, e.g. true becomes "true".
            par.setPush_alarm(String.valueOf(isPush));
            par.setDetecting_area(detecting_area);
            par.setDetecting_period(detecting_period);
            par.setSensitivity(sensity);

            motionDao.setPAR(par);

            String toJson = fromGson.toJson(motionDao, JaldeZoMotionDao.class);

            transparentDataController.startTransformManuData(toJson.getBytes(), gid, username,pwd, channel);
            isOpen  = true;
        }
    }

    /**
     * Asks for CMD "get_all_status"; the raw reply text goes to onDeviceResult, and parsing is
     * left to the listener.
     */
    public void getDeviceInfoAll(String gid , String username , String password ,int channel)
    {
        if(transparentDataController != null)
        {
            if(cameraSettingDao == null)
            {
                cameraSettingDao = new CameraSettingDao();
                fromGson = new Gson() ;
            }
            cameraSettingDao.setCMD("get_all_status");
            cameraSettingDao.setPAR("");
            transparentDataController.startTransformManuData((fromGson.toJson(cameraSettingDao,CameraSettingDao.class)).getBytes(), gid, username,password, channel);
            isOpen  = true;
        }
    }

    /**
     * onDeviceResult receives the decoded reply text, or an empty string when the transfer failed.
     */
    public interface EPDeviceInfoCallback
    {
        void onUpgradeStatus(int status);
        void onUpgradeFailed(int status );
        void onDeviceInfo(FirmwareVersionBean response);
        void onUpgradeProgress(_TLV_V_VersionProgressResponse response);
        void onDeviceResult(String result);
    }


    /**
     * Relays each upgrade event unchanged; events are dropped while no listener is set.
     */
    private class EPRemoteDeviceInfoCallback implements LTUpgradeDeviceController.LTCallbackUpgradeDeviceCallback
    {

        @Override
        public void onUpgradeStatus(int i)
        {
            if(deviceInfoCallback != null)
            {
                deviceInfoCallback.onUpgradeStatus(i);
            }
        }

        @Override
        public void onUpgradeFailed(int i)
        {
            if(deviceInfoCallback != null)
            {
                deviceInfoCallback.onUpgradeFailed(i);
            }
        }

        @Override
        public void onDeviceInfo(FirmwareVersionBean firmwareVersionBean)
        {
            if(deviceInfoCallback != null)
            {
                deviceInfoCallback.onDeviceInfo(firmwareVersionBean);
            }
        }

        @Override
        public void onUpgradeProgress(_TLV_V_VersionProgressResponse tlv_v_versionProgressResponse)
        {
            if(deviceInfoCallback != null)
            {
                deviceInfoCallback.onUpgradeProgress(tlv_v_versionProgressResponse);
            }
        }
    }

    private class EPRemoteTransDeviceCallback implements LTTransparentDataController.LTTransparentDataCallback
    {

        /**
         * Only logs the payload; it neither touches isOpen nor notifies the listener.
         */
        @Override
        public void onIOCtrl(int i, byte[] bytes)
        {
            Log.e("EPRemoteTrans" , "onIOCtrl") ;
            String result = new String(bytes) ;
            Log.e("EPRemoteTrans" , result) ;
        }

        /**
         * Handles the reply to the outstanding command: it forwards the text, then posts the
         * channel stop to the handler instead of stopping inside the SDK callback.
         */
        @Override
        public void onIOCtrlByManu(byte[] bytes)
        {
            Log.e("EPRemoteTrans" , "onIOCtrlByManu") ;

            if(transparentDataController == null ||  !isOpen)
            {
                return ;
            }

            String value = new String(bytes) ;


            if(deviceInfoCallback != null)
            {
                deviceInfoCallback.onDeviceResult(value);
            }


            if(handler != null)
            {
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Checked again because onUnbind or another callback may have cleared the
                        // state between the post and this run.
                        if(transparentDataController == null ||  !isOpen)
                        {
                            return ;
                        }

                        isOpen = false ;
                        transparentDataController.stop();
                    }
                });
            }

        }

        /**
         * An empty string tells the listener the command failed; the error code i is not passed
         * on.
         */
        @Override
        public void onTransformDataFailed(int i)
        {
            if(transparentDataController == null ||  !isOpen)
            {
                return ;
            }


            if(deviceInfoCallback != null)
            {
                deviceInfoCallback.onDeviceResult("");
            }

            if(handler != null)
            {
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if(transparentDataController == null ||  !isOpen)
                        {
                            return ;
                        }

                        isOpen = false ;
                        transparentDataController.stop();
                    }
                });

            }

        }
    }

}
