/*
 * Drives one device connection through a GlnkChannel, for live viewing, two kinds of recorded
 * playback, two-way talk and raw data sending. The channel and its listener are created on first
 * use by start, startRemoteFile or startRemote and reused after that. stop releases the channel
 * but keeps the listener for the next channel. The inner GLiveDataSource passes every SDK event on
 * to the optional DataSourceCallBack. The filename and startTime fields decide what onAuthorized
 * does once the device accepts the login: old-protocol file playback, new-protocol time playback,
 * or plain live view. Playback and talk controls return -1 or false while no channel exists.
 */
package com.jaldezo.gsdk.controller;

import android.util.Log;

import com.jaldezo.gsdk.LTController;
import com.jaldezo.gsdk.entry.RemoteFile;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkStreamFormat;
import glnk.client.RecPlayCtrl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class LTDataSourceController {
    private static final String TAG = LTDataSourceController.class.getName();
    /**
     * Optional receiver for every event from GLiveDataSource; while it is null, events are only
     * logged or dropped. Set it before any start method so connection events are not missed.
     */
    private DataSourceCallBack callBack;
    /**
     * Created lazily and set back to null by stop, so callers can tell whether a session is open.
     * Every control method checks it first.
     */
    private GlnkChannel liveChannel = null;
    /**
     * Created once and kept across stop, so each later GlnkChannel reuses the same listener
     * instance.
     */
    private GLiveDataSource liveSource = null;
    /**
     * Set only for old-protocol playback; onAuthorized checks it first and sends remoteFileRequest
     * with it.
     */
    private String filename = null;
    /**
     * Set only by startRemote; when filename is null, onAuthorized calls requestRemoteFile2, which
     * reads this value.
     */
    private Calendar startTime = null;
    /**
     * Used only by start for live view; both playback starts pass a fixed 2 to setMetaData
     * instead.
     */
    private int streamType = 1;
    /**
     * Passed to onDisconnected when LTController.isSDKVerify() fails, so the caller gets a failure
     * through the usual disconnect path.
     */
    private static final int RESULT_SDK_ILLEGAL = -556;

    /**
     * Filled by requestRemoteFile2 from startTime; the hour, minute and second there stay local.
     */
    private int nStartYear = 0;
    private int nStartMonth = 0;
    private int nStartDay = 0;

    /**
     * Private, so instances come only from newInstance; each instance holds its own channel and
     * playback state.
     */
    private LTDataSourceController() {

    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public static LTDataSourceController newInstance() {
        return new LTDataSourceController();
    }

    public void setDataListenerCallback(DataSourceCallBack callBack) {
        this.callBack = callBack;
    }

    public void start(String gid, String username, String password, int channel) {
        // Start is refused until SDK verification passes; no channel is created and the callback,
        // if set, gets onDisconnected(RESULT_SDK_ILLEGAL).
        if (!LTController.isSDKVerify()) {
            if (callBack != null)
                callBack.onDisconnected(RESULT_SDK_ILLEGAL);
            return;
        }
        // Both playback markers are cleared so onAuthorized falls through to the live branch for
        // this session.
        if (filename != null) {
            filename = null;
        }
        if (startTime != null) {
            startTime = null;
        }
        // Reuses the existing listener and channel when present, so calling start again without
        // stop reconfigures the same channel.
        if (liveSource == null) {
            Log.i(TAG, "-----创建liveSource-----");
            liveSource = new GLiveDataSource();
        }
        if (liveChannel == null) {
            Log.i(TAG, "-----创建liveChannel-----");
            liveChannel = new GlnkChannel(liveSource);
        }
        // The stream type set through setStreamType is applied here, so change it before calling
        // start; the last argument is a fixed 2.
        liveChannel.setMetaData(gid, username, password, channel, streamType, 2);
        liveChannel.start();
        Log.e(TAG, "直播start live，gid = " + gid + ",username:" + username + ",channel:" + channel);
    }

    public void startCloudFile(String gid, String username, String password) {

    }

    public void stopCloudFile() {

    }

    public int switchStream(int streamType, int streamFormat) {
        try {
            Log.i(TAG, "-----switchStream-----");
            // No open session gives -1; a call that throws also ends in -1 after logging.
            if (liveChannel == null)
                return -1;
            return liveChannel.switchStream(streamType, streamFormat);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return -1;
    }

    public int keepAlive() {
        try {
            Log.i(TAG, "-----keepAlive-----");
            if (liveChannel == null)
                return -1;
            return liveChannel.keepliveReq();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return -1;
    }

    public void stop() {
        try {
            // Only filename is cleared here; startTime is replaced by the next startRemote or
            // cleared by start.
            if (filename != null) {
                filename = null;
            }
            if (startTime != null) {
                filename = null;
            }
            Log.i(TAG, "-----开始 stop-----");
            if (liveChannel != null) {
                liveChannel.stop();
                // After stop and release the reference is dropped, so the next start builds a new
                // GlnkChannel around the kept liveSource.
                liveChannel.release();
                liveChannel = null;
                Log.i(TAG, "-----liveChannel置为null-----");
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    public void startRemoteFile(String filename, String gid, String username, String password, int channel) {
        Log.i(TAG, "旧协议回放start live，gid = " + gid + ",username:" + username + ",channel:" + channel);
        if (!LTController.isSDKVerify()) {
            callBack.onDisconnected(RESULT_SDK_ILLEGAL);
            return;
        }
        // A null filename returns before any channel is created, so no session opens.
        if (null == filename) {
            return;
        }
        if (liveSource == null) {
            Log.i(TAG, "-----创建liveSource-----");
            liveSource = new GLiveDataSource();
        }
        if (liveChannel == null) {
            Log.i(TAG, "-----创建liveChannel-----");
            liveChannel = new GlnkChannel(liveSource);
        }
        // Stored rather than requested now; the request is sent from onAuthorized once the device
        // accepts the login.
        this.filename = filename;
        liveChannel.setMetaData(gid, username, password, channel, 2, 2);
        liveChannel.start();
    }

    public void setRemoteFile(String filename) {
        Log.i(TAG, "-----设置回放文件 setRemoteFile-----");
        // Asks for another file on an already open session without waiting for authorization; it
        // does nothing without a channel or with a null name.
        if (liveChannel != null) {
            if (null != filename) {
                this.filename = filename;
                liveChannel.remoteFileRequest(filename);
            }
        }
    }

    public void stopRemoteFile() {
        Log.i(TAG, "-----停止回放 stopRemoteFile-----");
        if (liveChannel != null) {
            // Old-protocol stop goes through remoteFileCtrlRequest, while the new-protocol
            // controls below use remoteFileCtrlRequest2.
            liveChannel.remoteFileCtrlRequest(RecPlayCtrl.Play_Ctrl_Stop, 0, 0, 0);
        }
    }

    public void startRemote(String gid, String username, String password, int channel, Calendar startTime) {
        Log.i(TAG, "新协议回放on startRemote，gid = " + gid + ",username:" + username + ",channel:" + channel + ",startTime:");
        // Calendar.MONTH is zero-based, so the month logged here is one lower than the one
        // requestRemoteFile2 sends.
        Log.i("startRemote", "新版本开始播放时间，" + startTime.get(Calendar.YEAR) + "-" + startTime.get(Calendar.MONTH) + "-" + startTime.get(Calendar.DAY_OF_MONTH) + " " + startTime.get(Calendar.HOUR_OF_DAY) + ":" + startTime.get(Calendar.MINUTE) + ":" + startTime.get(Calendar.SECOND));
        if (!LTController.isSDKVerify()) {
            callBack.onDisconnected(RESULT_SDK_ILLEGAL);
            return;
        }
        if (liveSource == null) {
            Log.i(TAG, "-----创建liveSource-----");
            liveSource = new GLiveDataSource();
        }
        if (liveChannel == null) {
            Log.i(TAG, "-----创建liveChannel-----");
            liveChannel = new GlnkChannel(liveSource);
        }
        // filename is not cleared here, and onAuthorized tests filename before startTime, so a
        // file name left from startRemoteFile takes priority.
        this.startTime = startTime;
        liveChannel.setMetaData(gid, username, password, channel, 2, 2);
        // The start result is only logged; a failure shows up through the listener callbacks.
        int re = liveChannel.start();
        Log.i(TAG, "re:" + re);
    }

    /**
     * 新协议暂停回放
     */
    public boolean pausePlayRemote() {
        Log.i(TAG, "-----新协议暂停 pausePlayRemote-----");
        try {
            if (liveChannel != null) {
                // true only when the SDK returns 0; no channel, a non-zero code or an exception
                // all give false.
                int ret = liveChannel.remoteFileCtrlRequest2(RecPlayCtrl.Play_Ctrl_Pause, 0, 0, 0);//暂停
                if (ret == 0)
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 新协议恢复回放
     */
    public boolean resumePlayRemote() {
        Log.i(TAG, "-----新协议恢复回放 resumePlayRemote-----");
        try {
            if (liveChannel != null) {
                // Same result rule as pausePlayRemote: true only on a return of 0.
                int ret = liveChannel.remoteFileCtrlRequest2(RecPlayCtrl.Play_Ctrl_Resume, 0, 0, 0);//恢复播放
                if (ret == 0)
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 新协议速率
     *
     * @param speed 速率：负数减速，否则加速
     */
    public boolean xNPlayRemote(int speed) {
        Log.i(TAG, "-----新协议速率 xNPlayRemote-----");
        if (liveChannel == null)
            return false;
        int ret = -1;
        // The sign picks the command and the magnitude is sent: -2 sends Play_Ctrl_Minus with 2, 4
        // sends Play_Ctrl_Plus with 4, and 0 sends Play_Ctrl_Plus with 0.
        if (speed < 0) {
            ret = liveChannel.remoteFileCtrlRequest2(RecPlayCtrl.Play_Ctrl_Minus, speed * -1, 0, 0);//减速
        } else {
            ret = liveChannel.remoteFileCtrlRequest2(RecPlayCtrl.Play_Ctrl_Plus, speed, 0, 0);//加速
        }
        return ret == 0;
    }

    /**
     * 时间跳转
     */
    public int seekToPlayRemote(int year, int mouth, int day, int hour, int minute, int second) {
        Log.i(TAG, "-----新协议时间跳转 seekToPlayRemote-----");
        if (liveChannel != null) {
            // Year in the top 16 bits, month in bits 8 to 15, day in the low 8 bits; for example
            // year 1, month 2, day 3 gives 65536 + 512 + 3 = 66051. Fields wider than their masks
            // are cut off.
            int nDate = ((year & 0xFFFF) << 16) | ((mouth & 0xFF) << 8) | (day & 0xFF);
            // Same layout for the time: hour 10, minute 20, second 30 gives 655360 + 5120 + 30 =
            // 660510.
            int nTime = ((hour & 0XFFFF) << 16) | ((minute & 0xFF) << 8) | (second & 0xFF);
            Log.i("seekTime", "新版本设置时间，" + year + "-" + mouth + "-" + day + " " + hour + ":" + minute + ":" + second);
            Log.i("seekTime", "nDate = " + nDate + ",nTime:" + nTime);
            // The raw SDK code is returned and -1 means no channel; the device reply comes later
            // through onRemoteFileCtrlResp2.
            int ret = liveChannel.remoteFileCtrlRequest2(RecPlayCtrl.Play_Ctrl_SeekTo, 0, nDate, nTime);
            Log.i("seekTime", "ret = " + ret);
            return ret;
        }
        return -1;
    }


    public int sendData(byte data[]) {
        // Each send method returns -1 without an open channel and otherwise returns the SDK result
        // unchanged.
        if (liveChannel == null)
            return -1;
        return liveChannel.sendData(data);
    }

    public int sendData(int type, byte[] data) {
        if (liveChannel == null)
            return -1;
        return liveChannel.sendData(type, data);
    }

    public int sendMaundata(byte data[]) {
        if (liveChannel == null)
            return -1;
        return liveChannel.sendManuData(data);
    }

    public int sendPTZCmd(int command, int gear) {
        return 0;
    }


    public void switchFishEyeMode(int mode) {

    }

    public void startLoadingFishEyeModeInfos() {

    }

    public int sendAudioData(byte[] data, int pcmPackage, int g711PackageLen) {

        if (liveChannel == null) {
            return -1;
        }
        // Only pcmPackage and data reach the channel.
        return liveChannel.sendAudioData(pcmPackage, data);
    }

    public int startTalk() {
        if (liveChannel == null) {
            return -1;
        }
        // Talk state comes back through onTalkingResp, which forwards to the callback and then to
        // the base listener.
        return liveChannel.startTalking();
    }

    public int stopTalk() {
        if (liveChannel == null) {
            return -1;
        }
        return liveChannel.stopTalking();
    }

    /**
     * Bridges GlnkChannel events to callBack; each handler wraps its work in try/catch so an
     * exception thrown by the app callback is logged and does not reach the SDK.
     */
    private class GLiveDataSource extends DataSourceListener2 {
        @Override
        public void onConnecting() {
            Log.v(TAG, "onConnecting :");
            try {
                if (callBack != null)
                    callBack.onConnecting();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public void onConnected(int result, String host, int port) {
            Log.v(TAG, "onConnected :" + result);
            try {
                if (callBack != null)
                    callBack.onConnected(result, host, port);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public void onModeChanged(int connectType, String ip, int port) {
            try {
                if (callBack != null)
                    callBack.onModeChanged(connectType, ip, port);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public void onDisconnected(int i) {
            Log.v(TAG, "onDisconnected :" + i);
            try {
                if (callBack != null)
                    callBack.onDisconnected(i);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public void onReConnecting() {
            try {
                if (callBack != null)
                    callBack.onReConnecting();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public void onAuthorized(int i) {
            Log.v(TAG, "onAuthorized :" + i);
            try {
                if (callBack != null)
                    callBack.onAuthorized(i);
                // Picks the session mode after login: filename means old-protocol file request,
                // otherwise startTime means new-protocol time request, otherwise live view with
                // nothing more to send.
                if (filename != null) {
                    Log.i(TAG, "设置播放文件");
                    liveChannel.remoteFileRequest(filename);
                } else if (startTime != null) {
                    Log.i(TAG, "播放新协议录像");
                    requestRemoteFile2();
                } else {
                    Log.i(TAG, "直播");
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public void onDataRate(int i) {
            try {
                if (callBack != null)
                    callBack.onDataRate(i);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public void onAVStreamFormat(byte[] data) {
            try {
                if (callBack != null)
                    callBack.onAVStreamFormat(data);

                GlnkStreamFormat.getGlnkStreamFormat(data);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public void onVideoData(byte[] data, int i, int timestamp, boolean keyframe) {
            try {
                if (callBack != null)
                    callBack.onVideoData(data, i, timestamp, keyframe);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public void onAudioData(byte[] data, int frameFlag) {
            try {
                if (callBack != null)
                    callBack.onAudioData(data, frameFlag);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public void onIOCtrlByManu(byte[] data) {
            try {
                if (callBack != null)
                    callBack.onIOCtrlByManu(data);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public void onRemoteFileCtrlResp(int result, int ctrlCmd) {
            Log.i("onRemoteFileCtrlResp", "---onRemoteFileCtrlResp result = " + result + ",ctrlCmd = " + ctrlCmd);
            try {
                if (callBack != null)
                    callBack.onRemoteFileCtrlResp(result, ctrlCmd);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public void onRemoteFileCtrlResp2(int result, int ctrlCmd) {
            Log.i("onRemoteFileCtrlResp2", "---onRemoteFileCtrlResp2 result = " + result + ",ctrlCmd = " + ctrlCmd);
            try {
                if (callBack != null)
                    callBack.onRemoteFileCtrlResp2(result, ctrlCmd);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public void onRemoteFileResp(int i, int i1, int i2) {
            try {
                // The playback start command is sent only when the first value is 2, with the
                // third value passed through as its last argument; other values are ignored.
                if (2 == i) {
                    if (liveChannel != null) {
                        liveChannel.remoteFileCtrlRequest(RecPlayCtrl.Play_Ctrl_Start, 0, 0, i2);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        protected void onRemoteFileResp2(int resp, int nCtrlCmd, int nSession) {
            // New-protocol playback starts as soon as the time request is answered, passing
            // nSession back; resp is not checked before starting.
            super.onRemoteFileResp2(resp, nCtrlCmd, nSession);
            try {
                if (liveChannel != null) {
                    liveChannel.remoteFileCtrlRequest2(RecPlayCtrl.Play_Ctrl_Start, 0, 0, nSession);
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        /**
         * 对讲开始的状态
         */
        @Override
        public void onTalkingResp(int value, int codecOnce, int audioLen, int sampleRate, int BTLC) {
            Log.v("onTalkingResp", "------ result = " + value);
            try {
                if (callBack != null)
                    callBack.onTalkingResp(value, codecOnce, audioLen, sampleRate, BTLC);
                // The app callback runs before the base listener's handling, so the app sees the
                // talk result first.
                super.onTalkingResp(value, codecOnce, audioLen, sampleRate, BTLC);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public void onIOCtrl(int type, byte[] data) {
            Log.v("onTalkingResp", "------ type = " + type);
            try {
                if (callBack != null)
                    callBack.onIOCtrl(type, data);
                super.onIOCtrl(type, data);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public void onEndOfFileCtrl(int i) {
            // The base handler runs first, then the callback's onEndOfFile, which defaults to
            // doing nothing.
            super.onEndOfFileCtrl(i);
            try {
                if (callBack != null)
                    callBack.onEndOfFile(i);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public void onPermision(int i) {
            Log.v(TAG, "onPermision =" + i);
            try {
                if (callBack != null)
                    callBack.onPermision(i);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public void onSwitchStreamResp(byte[] data) {
            try {
                if (callBack != null)
                    callBack.onSwitchStreamResp(data);
                super.onSwitchStreamResp(data);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    private ArrayList<RemoteFile> remoteFiles;

    //发送新协议时间段请求
    private void requestRemoteFile2() {
        // Called only from onAuthorized when startTime is non-null, so it can read startTime
        // without a null check.
        Date dt = startTime.getTime();
        // Formatting to colon-separated fields and splitting gives six numeric parts; the MM
        // pattern makes the month 1 to 12 and HH gives hours 0 to 23.
        String time = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss").format(dt);
        Log.i(TAG, "time:" + time);
        String[] times = time.split(":");
        nStartYear = Integer.valueOf(times[0]);
        nStartMonth = Integer.valueOf(times[1]);
        nStartDay = Integer.valueOf(times[2]);
        int nStartHour = Integer.valueOf(times[3]);
        int nStartMinute = Integer.valueOf(times[4]);
        int nStartSecond = Integer.valueOf(times[5]);
        Log.i(TAG, "开始请求");
        if (liveChannel != null) {
            Log.i(TAG, "before 请求");
            // The request result is only logged; the reply arrives in onRemoteFileResp2, which
            // then starts playback.
            int re = liveChannel.remoteFileRequest2(nStartYear, nStartMonth, nStartDay, nStartHour, nStartMinute, nStartSecond);
            Log.i(TAG, "请求 re:" + re);
        }
    }


    /**
     * 获取sdk数据
     */
    public interface DataSourceCallBack {
        /**
         * Receives the SDK events relayed by GLiveDataSource; each method except onEndOfFile must
         * be implemented, and onEndOfFile defaults to doing nothing.
         */
        void onConnecting();

        void onReConnecting();

        void onConnected(int serviceId, String ip, int port);

        void onModeChanged(int serviceType, String ip, int port);

        void onAuthorized(int result);

        void onDisconnected(int nErr);

        void onDataRate(int rate);

        void onAVStreamFormat(byte[] streamFormatData);

        void onVideoData(byte[] videoBytes, int nIndex, int timestamp, boolean isKeyframe);

        void onAudioData(byte[] audioBytes, int nFrameFlag);

        void onIOCtrl(int ioType, byte ioCtrlData[]);

        void onSwitchStreamResp(byte data[]);

        void onIOCtrlByManu(byte[] data);

        /**
         * 远程文件回放 回调
         */
        void onRemoteFileCtrlResp(int result, int ctrlCmd);

        void onRemoteFileCtrlResp2(int result, int ctrlCmd);

        void onTalkingResp(int result, int codecOnce, int audioLen, int sampleRate, int btlc);

        void onPermision(int permission);

        void onRecvDevRecVersion(int major, int minor);

        /**
         * 回放结束
         */
        default void onEndOfFile(int result) {
        }
    }
}
