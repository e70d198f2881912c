/*
 * Runs one send-and-wait exchange with a device. init stores what to send and where results go.
 * actionStart opens a GlnkChannel and arms a 60-second timer. Once authorization succeeds, the
 * stored payload is sent by the method SendDataType selects. The first reply is copied into a
 * Bundle and posted to myHandler, which cancels the timer and hands the data to the callback. A
 * CLOSE_CHANNEL message queued right after the reply then closes the channel. init must run before
 * actionStart, because sendData reads sendType, dataArr and tlvType.
 */
package com.jaldezo.gsdk.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jaldezo.gsdk.controller.LTTransparentDataController;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

public class TransparentTask {

    private static final String TAG = TransparentTask.class.getName();

    //断开连接
    private static final int CLOSE_CHANNEL = 4;

    //超时计时
    private static final int TIME_OUT = 3;
    private DataSourcListener dataSoureListener;
    private GlnkChannel gChannel = null;
    //发送数据类型
    public SendDataType sendType = SendDataType.TYPE_DATA_DEFAULT;

    /**
     * Only the array reference is stored, so what goes out is the array's contents at send time,
     * not at init.
     */
    public byte[] dataArr;
    public LTTransparentDataController.LTTransparentDataCallback callBack;
    private boolean isLastFinish = true;

    /**
     * Read only for TYPE_DATA_TLV; the three-argument init resets it to 0.
     */
    public int tlvType;

    private TransparentTask() {

    }

    public void init(SendDataType dataType, byte[] data, int tlvType, LTTransparentDataController.LTTransparentDataCallback callback) {
        sendType = dataType;
        dataArr = data;
        this.tlvType = tlvType;
        callBack = callback;

    }
    public void init(SendDataType dataType, byte[] data, LTTransparentDataController.LTTransparentDataCallback callback) {
        sendType = dataType;
        dataArr = data;
        tlvType = 0;
        callBack = callback;
    }

    /**
     * Values given to onTransformDataFailed. RESULT_SEND_FAILED is sent when the send after login
     * fails, RESULT_ERR_LOGIN_FAILED for result -10, and RESULT_ERR_CONNECT_FAILED on disconnect.
     * Other authorization results go through unchanged. A timeout only disconnects and reports
     * nothing, so this class never sends RESULT_ERR_TIME_OUT.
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
     * Message codes for replies: 5 carries manual data, and 6 carries typed data with its type.
     * Both are distinct from CLOSE_CHANNEL (4) and TIME_OUT (3), so a single switch routes all
     * four.
     */
    private static final int CALLBACK_DATA1 = 5, CALLBACK_DATA2 = 6;
    /**
     * 60 000 ms from actionStart to a forced disconnect. A reply, authorization result 2, a login
     * failure, a disconnect or removeTimeout removes the pending TIME_OUT before then. A
     * successful login does not.
     */
    private static final int time_out_value = 60 * 1000;
    /**
     * Bound to the Looper of the thread that constructs the task. Replies therefore reach the
     * callback on that thread, in the order they were posted.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case CLOSE_CHANNEL: //主动断开连接
                case TIME_OUT: //登陆设备超时
                    disconnectDev();

                    break;
                case CALLBACK_DATA1:  //透传回调数据
                    // A reply ends the exchange, so the timer is cancelled before the data is
                    // delivered.
                    removeMessages(TIME_OUT);
                    Bundle bundle = msg.getData();
                    byte[] data1 = bundle.getByteArray("data");
                    callBack.onIOCtrlByManu(data1);

                    break;
                case CALLBACK_DATA2:
                    // The keys "type" and "data" must match the ones onIOCtrl writes.
                    Bundle bundle2 = msg.getData();
                    int type = bundle2.getInt("type");
                    byte[] data2 = bundle2.getByteArray("data");
                    myHandler.removeMessages(TIME_OUT);
                    callBack.onIOCtrl(type, data2);


                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public static TransparentTask newInstanse() {
        return new TransparentTask();
    }

    /**
     * Does nothing without a channel, and the SDK result is dropped.
     */
    public synchronized void keepalive() {

        if (gChannel != null) {
            gChannel.keepliveReq();
        }
    }

    /**
     * 连接开始
     */
    public int actionStart(String consumeID, String loginName, String psw, int productId) {
        isLastFinish = false;
        // Armed before the channel exists; the failure path below releases the channel but leaves
        // this message queued.
        myHandler.sendEmptyMessageDelayed(TIME_OUT, time_out_value);  //启动超时计时
        if (null == dataSoureListener) {
            dataSoureListener = new DataSourcListener();
        }
        gChannel = new GlnkChannel(dataSoureListener);

        gChannel.setMetaData(consumeID.getBytes(), loginName.getBytes(), psw.getBytes(),
                productId, 3, 0);
        gChannel.setModeChangeable(false);
        int start = gChannel.start();
        if (start != 0) { //启动失败则断开
            disconnectDev();
        }
        return start;
    }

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
     * Stops the 60-second limit. The channel then stays open until a reply, a disconnect event or
     * an explicit disconnectDev.
     */
    public void removeTimeout() {
        if (myHandler != null) {
            myHandler.removeMessages(TIME_OUT);
        }

    }


    /**
     * Chooses the SDK send by sendType and returns -1 when there is no channel. A null sendType
     * throws NullPointerException at the switch, and the catch leaves res at -1. onAuthorized
     * treats any result other than 0 as a failure.
     */
    private int sendData() {
        if (gChannel == null) {
            return -1;
        }
        int res = -1;
        try {
            switch (sendType) {

                case TYPE_DATA_DEFAULT:
                    res = gChannel.sendData(dataArr);
                    break;
                case TYPE_DATA_MANU:
                    res = gChannel.sendManuData(dataArr);
                    break;
                case TYPE_DATA_TLV:
                    res = gChannel.sendData(tlvType, dataArr);
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }


        return res;
    }

    /**
     * The send result and failures reach the callback directly from here, while replies and
     * closing are posted to myHandler.
     */
    class DataSourcListener extends DataSourceListener2 {
        @Override
        public void onAuthorized(final int result) {

            super.onAuthorized(result);
            Log.e(TAG, "onAuthorized，result = " + result);

            try {
                // This is the single send of the exchange. After a 0 result nothing happens until
                // a reply arrives or the timer fires.
                if (result == 1) {
                    if (sendData() != 0) { //发送失败时断开并回调
                        myHandler.sendEmptyMessage(CLOSE_CHANNEL);
                        callBack.onTransformDataFailed(ResultCode.RESULT_SEND_FAILED);
                    }

                } else if (result == 2) {
                    // Result 2 only stops the timer. The channel stays open, nothing is sent and
                    // the callback hears nothing.
                    myHandler.removeMessages(TIME_OUT);
                } else if (result == -10) { //登录失败
                    // Closing is queued, so disconnectDev runs on the handler thread after this
                    // listener returns.
                    myHandler.sendEmptyMessage(CLOSE_CHANNEL);
                    myHandler.removeMessages(TIME_OUT);
                    callBack.onTransformDataFailed(ResultCode.RESULT_ERR_LOGIN_FAILED);
                } else {
                    myHandler.sendEmptyMessage(CLOSE_CHANNEL);
                    myHandler.removeMessages(TIME_OUT);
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

                // Reported before the timer is removed and the close is queued. If this callback
                // throws, both steps are skipped and the pending TIME_OUT closes the channel
                // later.
                callBack.onTransformDataFailed(ResultCode.RESULT_ERR_CONNECT_FAILED);
                myHandler.removeMessages(TIME_OUT);
                myHandler.sendEmptyMessage(CLOSE_CHANNEL);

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
            // 这些类型直接忽略
            if (type == 0x39 || type == 0x31 || type == 1238) {
                return;
            }
            try {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("type", type);
                bundle.putByteArray("data", data);
                msg.setData(bundle);
                msg.what = CALLBACK_DATA2;
                myHandler.sendMessage(msg);

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            } finally {
                // Runs even if queuing the reply failed. Both messages go to the same handler in
                // order, so the reply is delivered before disconnectDev closes the channel.
                myHandler.sendEmptyMessage(CLOSE_CHANNEL);
                super.onIOCtrl(type, data);
            }
        }

        @Override
        public void onIOCtrlByManu(byte[] data) {
            Log.i(TAG, "onIOCtrlByManu data = " + data.length);
            try {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putByteArray("data", data);
                msg.setData(bundle);
                msg.what = CALLBACK_DATA1;
                myHandler.sendMessage(msg);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            } finally {
                // Same order as onIOCtrl, reply first and then close, but no type is filtered out
                // here.
                myHandler.sendEmptyMessage(CLOSE_CHANNEL);
                super.onIOCtrlByManu(data);
            }
        }


        /**
         * Permission events are ignored.
         */
        @Override
        public void onPermision(int type) {

        }
    }


    /**
     * 发送数据的类型
     */
    public enum SendDataType {
        /**
         * 使用GlnkChannel.sendData()
         */
        TYPE_DATA_DEFAULT,
        /**
         * 使用GlnkChannel.sendManuData()
         */
        TYPE_DATA_MANU,
        /**
         * 使用GlnkChannel.sendData(type, value)
         */
        TYPE_DATA_TLV,
    }
}
