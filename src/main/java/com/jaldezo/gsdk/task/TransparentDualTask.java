/*
 * Keeps a GlnkChannel to one device open for two-way pass-through traffic. actionStart logs in and
 * stores the callback. Once authorization succeeds, the callback is told it may send through any
 * of the three send methods. DataSourcListener receives channel events on the SDK side: it passes
 * replies and failures straight to the callback, but it posts disconnects and the send permission
 * to myHandler. gChannel and callBack are shared by every member. disconnectDev clears both, after
 * which each send returns -1 until actionStart runs again.
 */
package com.jaldezo.gsdk.task;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jaldezo.gsdk.controller.LTTransparentDataDualController;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

public class TransparentDualTask {

    private static final String TAG = TransparentTask.class.getName();

    //断开连接
    private static final int DISCONNECT = 4;
    /**
     * Created on the first actionStart and reused by later ones, so every new channel reports to
     * the same listener instance.
     */
    private DataSourcListener dataSoureListener;
    private GlnkChannel gChannel = null;
    /**
     * Listener methods call this without a null check, so a null here ends in their catch blocks,
     * which only log.
     */
    public LTTransparentDataDualController.LTTransparentDataDualCallback callBack;


    //允许发送数据指令
    private static final int ALLOW_SEND_DATA = 0;

    private TransparentDualTask() {

    }

    public static TransparentDualTask newInstanse() {
        return new TransparentDualTask();
    }

    /**
     * Codes passed to onTransformDataFailed. Authorization result 2 maps to RESULT_ERR_INFO and
     * -10 to RESULT_ERR_LOGIN_FAILED. onDisconnected sends RESULT_ERR_CONNECT_FAILED. Any other
     * authorization result is passed on unchanged.
     */
    public static class ResultCode {

        /**
         * 任务此时未执行
         */
        public static final int RESULT_TASK_UNDONE = -555;
        /**
         * 发送取消操作
         */
        public static final int RESULT_SEND_CANCEL = -1;

        /**
         * 数据发送失败。
         */
        public static final int RESULT_SEND_FAILED = 0;

        /**
         * 登录设备失败
         */
        public static final int RESULT_ERR_LOGIN_FAILED = -10;

        /**
         * 连接设备成功
         */
        public static final int RESULT_LOGIN_SUCCESS = 1;

        /**
         * 参数错误
         */
        public static final int RESULT_ERR_INFO = 2;

        /**
         * 连接设备失败
         */
        public static final int RESULT_ERR_CONNECT_FAILED = 3;

        /**
         * 未接收到回调包，连接超时
         */
        public static final int RESULT_ERR_TIME_OUT = 4;
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs the
     * task, so work posted from listener callbacks runs on that thread. Any exception, such as
     * from a null callBack, is logged and dropped.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {

                switch (msg.what) {
                    case DISCONNECT:
                        disconnectDev();
                        break;
                    case ALLOW_SEND_DATA: //允许发送数据
                        callBack.onAllowSendData();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    };

    /**
     * 连接开始
     */
    public int actionStart(String consumeID, String loginName, String psw, int productId, LTTransparentDataDualController.LTTransparentDataDualCallback callBack) {
        if (null == dataSoureListener) {
            dataSoureListener = new DataSourcListener();
        }
        gChannel = new GlnkChannel(dataSoureListener);
        // getBytes() encodes with the platform default charset; the remaining arguments go to the
        // SDK as given.
        gChannel.setMetaData(consumeID.getBytes(), loginName.getBytes(), psw.getBytes(),
                productId, 3, 0);
        gChannel.setModeChangeable(false);
        int start = gChannel.start();
        // disconnectDev also clears callBack, but the assignment below runs afterwards, so
        // callBack stays set even when start() returns nonzero.
        if (start != 0) { //启动失败则断开
            disconnectDev();
        }
        this.callBack = callBack;
        return start;
    }

    /**
     * 透传tlv数据
     */
    public int sendData(int type, byte[] data) {
        // Returns -1 when there is no channel or the SDK throws; otherwise it returns the SDK's
        // own result.
        int result = -1;
        try {

            if (gChannel == null) {
                Log.e(TAG, "sendData tlv, Channel is null");
                return result;
            }
            result = gChannel.sendData(type, data);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return result;
    }
  /**
     * 透传数据
     */
    public int sendData(byte[] data) {
        // Same contract as the typed overload, but sends raw bytes without a type tag.
        int result = -1;
        try {

            if (gChannel == null) {
                Log.e(TAG, "sendData, Channel is null");
                return result;
            }
            result = gChannel.sendData(data);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return result;
    }


    /**
     * 透传manual数据
     */
    public int sendManuData(byte[] data) {
        // Same -1 contract as the other sends, routed through the SDK's manual-data send.
        int result = -1;
        try {

            if (gChannel == null) {
                Log.e(TAG, "sendManuData, Channel is null");
                return result;
            }
            result = gChannel.sendManuData(data);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return result;
    }

    /**
     * Does nothing without a channel, and the SDK's return value is dropped.
     */
    public synchronized void keepalive() {
        if (gChannel != null) {
            gChannel.keepliveReq();
        }
    }


    /**
     * Repeat calls do nothing once gChannel is null. Listener events that arrive after this find
     * callBack null and end in their catch blocks.
     */
    public void disconnectDev() {

        try {
            if (gChannel != null) {
                gChannel.stop();
                gChannel.release();
                gChannel = null;
                callBack = null;
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

    }

    /**
     * Data and failure reports call the callback directly from the listener. Only disconnecting
     * and the send permission go through myHandler.
     */
    class DataSourcListener extends DataSourceListener2 {
        @Override
        public void onAuthorized(final int result) {

            super.onAuthorized(result);

            try {
                // Result 1 grants sending. Result 2 reports RESULT_ERR_INFO but keeps the channel
                // open. Result -10 and every other value close the channel.
                if (result == 1) {
                    myHandler.sendEmptyMessage(ALLOW_SEND_DATA); // 登录成功
                } else if (result == 2) {
                    callBack.onTransformDataFailed(ResultCode.RESULT_ERR_INFO);
                } else if (result == -10) { //登录失败
                    // DISCONNECT is only queued, so the failure callback below still finds
                    // callBack set; disconnectDev clears it later on the handler thread.
                    myHandler.sendEmptyMessage(DISCONNECT);
                    callBack.onTransformDataFailed(ResultCode.RESULT_ERR_LOGIN_FAILED);

                } else {
                    myHandler.sendEmptyMessage(DISCONNECT);
                    callBack.onTransformDataFailed(result);
                }

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public void onDisconnected(int errcode) {
            super.onDisconnected(errcode);
            Log.i(TAG, "onDisconnected，errcode = " + errcode);
            try {
                // Queued before the callback, yet handled afterwards, for the same reason as in
                // onAuthorized.
                myHandler.sendEmptyMessage(DISCONNECT);
                callBack.onTransformDataFailed(ResultCode.RESULT_ERR_CONNECT_FAILED);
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


                // If the caller's handler throws, or callBack is null, the channel is closed.
                callBack.onIOCtrl(type, data);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                myHandler.sendEmptyMessage(DISCONNECT);

            }
            super.onIOCtrl(type, data);
        }

        @Override
        public void onIOCtrlByManu(byte[] data) {
            // A null data array throws here, outside the try block.
            Log.i(TAG, "onIOCtrl data = " + data.length);

            try {
                 callBack.onIOCtrlByManu(data);
            } catch (Exception e) {
                myHandler.sendEmptyMessage(DISCONNECT);
                Log.e(TAG, e.toString());
            }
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
