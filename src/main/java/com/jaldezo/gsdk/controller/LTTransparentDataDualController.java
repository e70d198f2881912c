/*
 * Wraps one TransparentDualTask so an app can open a transparent data channel to a device and push
 * raw bytes through it. A callback must be set before startTransformData, which creates the task
 * lazily and hands it that callback. The send methods and keepalive all go to that same task, and
 * stop disconnects it and drops it so the next start builds a fresh one.
 */
package com.jaldezo.gsdk.controller;

import android.util.Log;

import com.jaldezo.gsdk.LTController;
import com.jaldezo.gsdk.task.TransparentDualTask;

public class LTTransparentDataDualController {
 private static final String TAG=LTTransparentDataDualController.class.getName();
    private static final int RESULT_SDK_ILLEGAL = -556;
    /**
     * Null before the first start and again after stop; while it is null the send methods return
     * -1 and keepalive does nothing.
     */
    private TransparentDualTask currentTask;
    private LTTransparentDataDualCallback callBack;

    private LTTransparentDataDualController(){
    }

    public static LTTransparentDataDualController newInstanse(){
        return new LTTransparentDataDualController();
    }

    public void setTransparentCallback(LTTransparentDataDualCallback callBack){
            this.callBack=callBack;
    }

    public interface  LTTransparentDataDualCallback{
        void onIOCtrl(int type, byte[] bytes);

        void onIOCtrlByManu(byte[] bytes);

        void onAllowSendData();

        void onTransformDataFailed(int resultCode);
    }
    /**
     * 开始连接设备
     * */
    public int startTransformData(String devId, String devAccount, String devPassword, int channel){
        int ret=-1;
        // With no callback there is nowhere to report a failure, so the call returns -1 and never
        // touches the task.
        if (callBack == null) {
            return ret;
        }
        // An unverified SDK is reported through the callback as -556, and the call still returns
        // -1.
        if(!LTController.isSDKVerify()){
            callBack.onTransformDataFailed(RESULT_SDK_ILLEGAL);
            return ret;
        }
        // A task left from an earlier start is reused, not replaced.
        if(currentTask == null){
            currentTask = TransparentDualTask.newInstanse();
        }

        ret=currentTask.actionStart(devId,devAccount,devPassword,channel,callBack);
        return ret;
    }

    /**
     *发送自定义数据
     */
    public int sendData(byte[] sendData){
        int ret=-1;
        // ret stays -1 when the task call throws, because the exception skips the assignment.
        try{
            if(currentTask == null){
                return ret;
            }
            ret=currentTask.sendData(sendData);
        }catch (Exception e){
            Log.e(TAG,e.toString());
        }
        return ret;
    }

    /**
     * 通过ioctrl 发送自定义数据
     */
    public int sendData(int type,byte[] sendData){
        int ret=-1;
        try{
            if(currentTask == null){
                return ret;
            }
            ret=currentTask.sendData(type,sendData);
        } catch (Exception e){
            Log.e(TAG,e.toString());
        }
        return ret;
    }
    /**
     * 手动发送自定义数据
     */
    public int sendManuData(byte[] sendData){
        int ret=-1;
        try{
            if(currentTask == null){
                return ret;
            }
            ret=currentTask.sendManuData(sendData);
        } catch (Exception e){
            Log.e(TAG,e.toString());
        }
        return ret;
    }

    /**
     * 发送心跳包
     * */
    public void keepalive() {
        // Unlike the send methods, any exception from the task's keepalive is not caught here.
        if(currentTask == null){
            return;
        }
        currentTask.keepalive();
    }

    /**
     * 断开连接
     */
    public void stop(){
        try{
            if(currentTask == null){
                return;
            }
            currentTask.disconnectDev();
            // Clearing the field makes the next start create a new task; if disconnectDev throws,
            // this line is skipped and the old task stays.
            currentTask = null;
        }catch (Exception e){
            Log.e(TAG,e.toString());
        }
    }
}
