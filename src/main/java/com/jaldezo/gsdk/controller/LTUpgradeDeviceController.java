/*
 * Drives a device firmware upgrade over one UpgradeDeviceTask by sending typed request packets and
 * turning the typed responses into callback events. start creates the task once and wires an inner
 * callback to it; after that, loadDeviceInfo, upgradeDevice and stopUpgradeDevice each send a
 * request type, and onIoControl routes the matching response type back. Connect and disconnect
 * come back as onUpgradeStatus, and parse errors come back as onUpgradeFailed. The outer callback
 * is read on every call, so setCallBack should come before start.
 */
package com.jaldezo.gsdk.controller;

import android.util.Log;

import com.google.gson.Gson;
import com.jaldezo.gsdk.entry.FirmwareVersionBean;
import com.jaldezo.gsdk.protocol._TLV_V_StopUpdateResponse;
import com.jaldezo.gsdk.protocol._TLV_V_VersionProgressResponse;
import com.jaldezo.gsdk.protocol._TLV_V_VersionRequest;
import com.jaldezo.gsdk.protocol._TLV_V_VersionResponse;
import com.jaldezo.gsdk.task.UpgradeDeviceTask;

public class LTUpgradeDeviceController {

    /**
     * Each request type has a response type listed beside it, and onIoControl switches only on the
     * response types.
     */
    public static final int TLV_T_VERSION_FIRMWARE_REQ=0x01d5;//检查更新
    public static final int TLV_T_VERSION_FIRMWARE_RSP=0x01d6;//检查更新返回

    public static final int TLV_T_UPDATE_FIRMWARE_REQ=0x04c4;//开始更新
    public static final int TLV_T_UPDATE_FIRMWARE_RSP=0x04c5;//开始更新返回

    public static final int TLV_T_STOP_UPDATE_FIRMWARE_REQ=0x04ca;//停止更新
    public static final int TLV_T_STOP_UPDATE_FIRMWARE_RSP=0x04cb;//停止更新返回

    private static final String TAG = LTUpgradeDeviceController.class.getName();
    /**
     * Created in start and kept for the life of this controller; stop disconnects it but leaves
     * the field set, so a later start reuses the same task.
     */
    private UpgradeDeviceTask currentTask;

    private LTCallbackUpgradeDeviceCallback callBack;

    private LTUpgradeDeviceController(){
    }

    public static LTUpgradeDeviceController newInstance(){
        return new LTUpgradeDeviceController();
    }

    public void setCallBack(LTCallbackUpgradeDeviceCallback callBack){
            this.callBack=callBack;
    }

    public interface  LTCallbackUpgradeDeviceCallback{
        void onDeviceInfo(FirmwareVersionBean mFirmwareVersionBean);

        /**
         * 更新进度
         * */
        void onUpgradeProgress(_TLV_V_VersionProgressResponse mVersionProgressResponse);

        void onUpgradeStatus(int result);

        void onUpgradeFailed(int resultCode);
    }

    /**
     * Codes handed to the outer callback; the task's own error codes pass through onSendFailed and
     * onDisconnect unchanged, so they share this number space.
     */
    public static class ResultCode{

        private static final int RESULT_SDK_ILLEGAL = -556;
        public static final int RESULT_LOGIN_SUCCESS =1;//连接成功

        public static final int RESULT_SEND_CANCEL = -1;//发送的数据取消
        public static final int RESULT_ERR_DEVICE_NOTCONNECT = -2;//DEVICE_NOTCONNECT

        public static final int RESULT_ERR_INFO=2;//资料是空
        public static final int    RESULT_ERR_CONNECT_FAILED=3;//CONNECT_FAILED
        public static final int    RESULT_ERR_TIME_OUT=4; //连接超时 TIME_OUT
        public static final int RESULT_ERR_LOGIN_FAILED=-10;//登录失败

        public static final int RESULT_SEND_FAILED=8;//发送失败

       /**
        * These private values reach callers only as numbers: loadDeviceInfo arrives through
        * onUpgradeStatus on connect, and stopUpgradeDevice arrives there on a confirmed stop.
        */
       private static final int	loadDeviceInfo=0x435a;//获取设备信息
       private static final int	upgradeDevice=0x435b;//升级设备
       private static final int	stopUpgradeDevice=0x435c;//停止升级设备

	   /**
	    * Sent through onUpgradeFailed when a response cannot be parsed, or when the device answers
	    * a stop request with a result other than 1.
	    */
	   private static final int	Code_upgradeDevice_error_data=0x435e;//升级设备数据错误

	}

    /**
     * 开始连接设备
     * */
    public void start(String devId, String devAccount, String devPassword, int channel){
        // The password is masked in the log; the device id and account are logged in full.
        Log.v(TAG,"on start connection,gid:"+devId+",username:"+devAccount+",password:***,channel:"+channel);

        try{
           // The inner callback is wired only when the task is first created, so repeat calls to
           // start do not register it again.
           if(currentTask == null){
               currentTask = UpgradeDeviceTask.newInstanse();
               setUpgradeTaskCallback();
           }

            currentTask.actionStart(devId,devAccount,devPassword,channel);
        }catch (Exception e){
            Log.e(TAG,e.toString());
        }
    }

    /**
     * 发送心跳
     */
    public int sendKeepALive() {
        Log.v(TAG,"on sendKeepALive...");
       try{
           if(currentTask == null){
               callBack.onUpgradeFailed(ResultCode.RESULT_ERR_DEVICE_NOTCONNECT);
               return ResultCode.RESULT_SEND_CANCEL;
           }
       }catch (Exception e){
           Log.e(TAG,e.toString());
       }

        return currentTask.keepalive();
    }

    /**
     * 获取设备信息
     */
    public  void loadDeviceInfo() {
        Log.v(TAG,"on loadDeviceInfo...");
        try{
            if(currentTask == null){
                callBack.onUpgradeFailed(ResultCode.RESULT_ERR_DEVICE_NOTCONNECT);
                return;
            }

            // The version request is built by the protocol class, while the upgrade and stop
            // requests below send a fixed payload.
            byte[] bytes = _TLV_V_VersionRequest.packetDataByte(0);

            currentTask.sendData(TLV_T_VERSION_FIRMWARE_REQ,bytes);
        }catch (Exception e){
            Log.e(TAG,e.toString());
        }

    }

    /**
     * 开始更新设备
     */
    public  void upgradeDevice() {
        Log.v(TAG,"on upgradeDevice...");
        try{
            if(currentTask == null){
                callBack.onUpgradeFailed(ResultCode.RESULT_ERR_DEVICE_NOTCONNECT);
                return;
            }
            // "\0" yields a single zero byte, used as the payload when no arguments are needed.
            byte[] bytes = "\0".getBytes();
            currentTask.sendData(TLV_T_UPDATE_FIRMWARE_REQ,bytes);
        }catch (Exception e){
            Log.e(TAG,e.toString());
        }

    }

    /**
     * 停止更新设备
     */
    public  void stopUpgradeDevice() {
        try{
            if(currentTask == null){
                callBack.onUpgradeFailed(ResultCode.RESULT_ERR_DEVICE_NOTCONNECT);
                return;
            }
            byte[] bytes = "\0".getBytes();
            currentTask.sendData(TLV_T_STOP_UPDATE_FIRMWARE_REQ,bytes);
        }catch (Exception e){
            Log.e(TAG,e.toString());
        }

    }

    /**
     * 停止连接
     */
    public void stop() {
        try{
            if(currentTask == null){
                callBack.onUpgradeFailed(ResultCode.RESULT_ERR_DEVICE_NOTCONNECT);
                return;
            }
            // Only disconnects; whether a disconnect event follows depends on the task calling
            // onDisconnect.
            currentTask.disconnectDev();
        }catch (Exception e){
            Log.e(TAG,e.toString());
        }

    }

    /**
     * The null check is a guard; start calls this only right after creating the task.
     */
    private void setUpgradeTaskCallback(){
        try{
            if(currentTask == null){
                callBack.onUpgradeFailed(ResultCode.RESULT_ERR_DEVICE_NOTCONNECT);
                return;
            }
        }catch (Exception e){
            Log.e(TAG,e.toString());
        }
        currentTask.setCallBack(new UpgradeDeviceTask.ILTCallbackUpgradeTaskCallback() {
            @Override
            public void onSendFailed(int errCode) {
                try{
                    if(callBack == null){
                        return;
                    }
                    callBack.onUpgradeFailed(errCode);
                }catch (Exception e){
                    Log.e(TAG,e.toString());
                }

            }

            @Override   
            public void onIoControl(int ctrlType, byte[] bytes) {
                if(callBack == null){
                    return;
                }
                // The raw response bytes are logged as text before parsing, whatever the type.
                Log.i(TAG,"onIoControl 返回的数据："+new String(bytes));
                // Response types other than these three fall through the switch and are ignored.
                switch (ctrlType) {
                    case TLV_T_VERSION_FIRMWARE_RSP: //获取版本信息
                        try {
                            _TLV_V_VersionResponse mVersionResponse=new _TLV_V_VersionResponse(bytes);
                            String versionJson = new String(mVersionResponse.VersionBuf);
                            // trim removes leading and trailing characters up to U+0020, NUL
                            // padding included, so Gson sees only the JSON text. The parsed fields
                            // are then turned into an encoded copy before the callback gets them.
                            FirmwareVersionBean model = new Gson().fromJson(versionJson.trim(), FirmwareVersionBean.class);
                            callBack.onDeviceInfo(model.getEncryptionBody());
                        }catch (Exception e){
                            callBack.onUpgradeFailed(ResultCode.Code_upgradeDevice_error_data);
                            e.printStackTrace();
                        }
                        break;
                    case TLV_T_UPDATE_FIRMWARE_RSP: //返回升级设备的进度
                       try {
                           _TLV_V_VersionProgressResponse mVersionProgressResponse=new _TLV_V_VersionProgressResponse(bytes);
                           callBack.onUpgradeProgress(mVersionProgressResponse);
                       }catch (Exception e){
                           callBack.onUpgradeFailed(ResultCode.Code_upgradeDevice_error_data);
                           e.printStackTrace();
                       }
                        break;
                    case TLV_T_STOP_UPDATE_FIRMWARE_RSP: //返回停止升级设备信息
                        try {
                            _TLV_V_StopUpdateResponse mStopUpdateResponse=new _TLV_V_StopUpdateResponse(bytes);
                            // Only a result of exactly 1 counts as a confirmed stop; any other
                            // value is reported as error data.
                            if(mStopUpdateResponse.result==1){
                                callBack.onUpgradeStatus(ResultCode.stopUpgradeDevice) ;
                            }else {
                                callBack.onUpgradeFailed(ResultCode.Code_upgradeDevice_error_data);
                            }

                        } catch (Exception e) {
                            callBack.onUpgradeFailed(ResultCode.Code_upgradeDevice_error_data) ;
                            e.printStackTrace();
                        }
                        break;
                }
            }

            @Override
            public void onDisconnect(int errorCode) {
                try{
                    if(callBack == null){
                        return;
                    }
                    // The disconnect error code is passed through as an upgrade status,
                    // sharing that callback with the ResultCode status values.
                    callBack.onUpgradeStatus(errorCode);

                }catch (Exception e){
                    Log.e(TAG,e.toString());
                }

            }

            @Override
            public void onConnected() {
                try{
                    if(callBack == null){
                        return;
                    }
                    //返回连接成功
                    callBack.onUpgradeStatus(ResultCode.loadDeviceInfo) ;
                }catch (Exception e){
                    Log.e(TAG,e.toString());
                }

            }

        });
    }

}
