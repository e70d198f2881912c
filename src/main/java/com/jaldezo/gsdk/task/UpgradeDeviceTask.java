/*
 * Holds a GlnkChannel open for an upgrade session in which the caller drives the traffic.
 * actionStart logs in and arms a 60-second timer. A successful login is reported through
 * onConnected. The caller then sends typed packets with sendData and receives replies through
 * onIoControl. setCallBack must run first, because onAuthorized, onDisconnected and sendData call
 * the callback without a null check. The timer, a failed send, a failed login and a disconnect
 * each end in disconnectDev.
 */
package com.jaldezo.gsdk.task;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jaldezo.gsdk.controller.LTUpgradeDeviceController;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

public class UpgradeDeviceTask {

    private static final String TAG = TransparentTask.class.getName();

    //超时计时
    private static final int TIME_OUT = 3;
    private DataSourcListener dataSoureListener;
    private GlnkChannel gChannel = null;


    /**
     * False from actionStart until disconnectDev; actionStart reads it to find a session still
     * open.
     */
    private boolean isLastFinish = true;

    private UpgradeDeviceTask() {

    }



    /**
     * A successful login does not remove this timer; only a typed reply or a failure does. A
     * session that receives no typed reply within 60 000 ms is therefore closed.
     */
    private static final int time_out_value = 60 * 1000;
    /**
     * Handles only TIME_OUT, and closing here tells the callback nothing.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case TIME_OUT: //登陆设备超时
                    disconnectDev();

                    break;

            }
            super.handleMessage(msg);
        }
    };

    public static UpgradeDeviceTask newInstanse() {
        return new UpgradeDeviceTask();
    }

    /**
     * onSendFailed is called from sendData on the caller's thread. The other three methods are
     * called from DataSourcListener.
     */
    public interface ILTCallbackUpgradeTaskCallback {

        void onSendFailed(int errCode);

        void onConnected();

        void onIoControl(int type, byte[] data);

        void onDisconnect(int errorCode);
    }

    public ILTCallbackUpgradeTaskCallback callBack;

    public void setCallBack(ILTCallbackUpgradeTaskCallback callBack) {
        this.callBack = callBack;
    }

    /**
     * Returns the SDK keepalive result, or -1 with no channel, so a caller can tell that the
     * session has closed.
     */
    public synchronized int keepalive() {

        if (gChannel != null) {
            return gChannel.keepliveReq();


        }

        return -1;
    }

    /**
     * 连接开始
     */
    public int actionStart(String consumeID, String loginName, String psw, int productId) {
        // An unfinished previous run is logged, and its channel is stopped and released before
        // the reference is replaced.
        if (!isLastFinish) {
            Log.i(TAG, "not finosh...");
            disconnectDev();
        }
        isLastFinish = false;
        myHandler.sendEmptyMessageDelayed(TIME_OUT, time_out_value);  //启动超时计时
        if (null == dataSoureListener) {
            dataSoureListener = new DataSourcListener();
        }
        gChannel = new GlnkChannel(dataSoureListener);

        gChannel.setMetaData(consumeID.getBytes(), loginName.getBytes(), psw.getBytes(),
                productId, 3, 0);
        gChannel.setModeChangeable(false);
        int start = gChannel.start();
        Log.i(TAG, "开始连接...");
        // A nonzero start releases the channel but leaves the queued TIME_OUT in place.
        if (start != 0) { //启动失败则断开
            disconnectDev();
        }

        return start;
    }

    /**
     * Neither removes the timer nor clears callBack; the listener removes the timer itself where
     * needed.
     */
    public void disconnectDev() {

        try {
            isLastFinish = true;
            if (gChannel != null) {
                gChannel.stop();
                gChannel.release();
                gChannel = null;
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

    }


    /**
     * RESULT_SEND_FAILED (8) is reported both when no channel exists and when sendData returns
     * nonzero. The channel is released before the callback runs.
     */
    public void sendData(int tlvType, byte[] byteArr) {
        try {
            if (gChannel == null) {
                disconnectDev();
                callBack.onSendFailed(LTUpgradeDeviceController.ResultCode.RESULT_SEND_FAILED);
                return;

            }

            int res = gChannel.sendData(tlvType, byteArr);

            if (res != 0) {
                disconnectDev();
                callBack.onSendFailed(LTUpgradeDeviceController.ResultCode.RESULT_SEND_FAILED);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }


    class DataSourcListener extends DataSourceListener2 {
        @Override
        public void onAuthorized(final int result) {

            super.onAuthorized(result);
            Log.i(TAG, "onAuthorized，result = " + result);

            try {
                // Result 1 reports onConnected. Result 2 only stops the timer. Result -10 and
                // every other value close the channel without telling the callback.
                if (result == 1) {

                    callBack.onConnected();

                } else if (result == 2) {
                    myHandler.removeMessages(TIME_OUT);
                } else if (result == -10) { //登录失败
                    disconnectDev();
                    myHandler.removeMessages(TIME_OUT);
                } else {
                    disconnectDev();
                    myHandler.removeMessages(TIME_OUT);
                }


            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public void onDisconnected(int errcode) {

            Log.e(TAG, "onDisconnected，errcode = " + errcode);
            super.onDisconnected(errcode);
            try {

                // The callback runs while gChannel is still held. If it throws, the timer removal
                // and disconnect below are skipped, and the pending TIME_OUT closes the channel
                // later.
                callBack.onDisconnect(errcode);
                myHandler.removeMessages(TIME_OUT);
                disconnectDev();

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public void onConnected(int r, String ip, int port) {
            super.onConnected(r, ip, port);
            Log.i(TAG, "onConnected，mode = " + r + " ip = " + ip + " port = " + port);
        }


        @Override
        public void onIOCtrl(int type, byte[] data) {
            Log.i(TAG, "onIOCtrl type= " + type);
            try {

              // Any typed reply stops the timer, even when no callback is set.
              myHandler.removeMessages(TIME_OUT);

                if (null!=callBack){
                    callBack.onIoControl(type, data);
                }

                super.onIOCtrl(type, data);

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }


        @Override
        public void onIOCtrlByManu(byte[] data) {
            Log.i(TAG, "onIOCtrl data = " + data.length);

                // Manual-data replies are only logged and passed to the base class, so the timer
                // keeps running.
                super.onIOCtrlByManu(data);
        }


        /**
         * Permission events are ignored.
         */
        @Override
        public void onPermision(int type) {

        }
    }


}
