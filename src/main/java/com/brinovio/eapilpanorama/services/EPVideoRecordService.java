/*
 * Copies a span of a remote camera recording into a local file and reports progress through local
 * broadcasts. onStartCommand reads the record info from the intent, works out the span length in
 * seconds and starts remote playback at the begin time. RecordVideoCallback then gets the stream
 * format, sets up and starts the SimpleRecorder, and pushes copied audio and video buffers into it
 * until the written position reaches the span length. Failures, disconnects and recorder errors
 * broadcast failure and stop the service, and delete the partial file when one was being written.
 * The flags isStarted and isRecord are shared by the lifecycle methods, the receiver and both
 * callbacks, so each path stops the controller or recorder only while its flag is set.
 */
package com.brinovio.eapilpanorama.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.util.SparseIntArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brinovio.eapilpanorama.dao.JaldeZoRecordInfoDao;
import com.brinovio.eapilpanorama.utility.utils.EPDateUtils;
import com.jaldezo.gsdk.controller.LTDataSourceController;
import com.simpleplayer.SimpleRecorder;

import glnk.client.GlnkStreamFormat;

import java.io.File;
import java.util.Calendar;

/**
 * 视频录制到本地
 *     1. onStartCommand -> startRemote, 创建 RecordVideoCallback 和 SimpleRecorder
 *     2. onAVStreamFormat (infoDao -> simpleRecorder(addVieoStream, addAudioStream))
 *     3. onVideoData (写入 SimpleRecorder 并广播录制进度)
 */
public class EPVideoRecordService extends Service {


    private static final String TAG = EPVideoRecordService.class.getName();

    // 录制进度及录制完成时发送
    public static final String EP_VIDEO_RECORD_RATE = "EP_VIDEO_RECORD_RATE";
    // 录制失败后发送
    public static final String EP_VIDEO_RECORD_FAILED = "EP_VIDEO_RECORD_FAILED";

    /**
     * On this action the receiver stops the controller and recorder and then stops the service,
     * keeping the file written so far.
     */
    public static final String EP_VIDEO_RECORD_DESTORY = "EP_VIDEO_RECORD_DESTORY";
    /**
     * On this action the receiver stops the controller and recorder and deletes the output file,
     * but does not call stopSelf.
     */
    public static final String EP_VIDEO_RECORD_CANCEL = "EP_VIDEO_RECORD_CANCEL";

    // glnk 音视频格式 -> SimpleRecorder 格式
    private static SparseIntArray glnkToBrinovio = new SparseIntArray(6);
    static {
        glnkToBrinovio.put(875967048, 1);
        glnkToBrinovio.put(1448497768, 2);
        glnkToBrinovio.put(31257, 2);
        glnkToBrinovio.put(31270, 1);
        glnkToBrinovio.put(31269, 3);
        // Listing -1 makes it map to -1; a key missing from the array would read as 0 instead.
        glnkToBrinovio.put(-1, -1);
    }
    // for data from LT gsdk
    private LTDataSourceController dataSourceController = null;
    /**
     * Created once in onStartCommand together with the controller, and configured only when the
     * stream format arrives.
     */
    private SimpleRecorder simpleRecorder = null;

    /**
     * Set from the start intent; supplies the device id, the begin and end dates in seconds, the
     * output file name and the template stored as metadata.
     */
    private JaldeZoRecordInfoDao infoDao;
    /**
     * Set only after startRemote returns without throwing, and cleared whenever the controller is
     * stopped through it.
     */
    private boolean isStarted = false;
    private boolean isRecord = false;    // 开始拉取远程录像后设置为true
    private Intent successIntent, failedIntent;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Last computed progress; it can pass 100 before completion is detected, so it is clamped when
     * broadcast and caps audio writes.
     */
    private int percent = 0;
    /**
     * Example: begin 1000 and end 1300 give 300, so recording ends once 300 s of media is written.
     */
    private int downloadTime;    // 单位sec, 开始录制之后可知, 判断录制完成: downloaded >= downTime

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service is used only through startService and broadcasts.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later start commands reuse this controller, callback and recorder instead of creating
        // new ones.
        if (dataSourceController == null) {
            dataSourceController = LTDataSourceController.newInstance();
            dataSourceController.setDataListenerCallback(new RecordVideoCallback());
            simpleRecorder = new SimpleRecorder();
        }

        // The receiver is registered only once, matching the single unregister in onDestroy.
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(EP_VIDEO_RECORD_DESTORY);
            intentFilter.addAction(EP_VIDEO_RECORD_CANCEL);
            localBroadcastManager.registerReceiver(recordReceiver, intentFilter);
        }
        // A missing extra yields null and a NullPointerException, a wrong type a
        // ClassCastException; both take the failure path below.
        try {
            infoDao = (JaldeZoRecordInfoDao) intent.getSerializableExtra("info");
            // Begin date is in seconds and is turned into milliseconds for the Calendar and the
            // log.
            long timeStamp = infoDao.getBeignDate() * 1000L;
            downloadTime = (int) (infoDao.getEndDate() - infoDao.getBeignDate());
            Log.e("brinovio","download begin : "+ EPDateUtils.translateFromatThree(timeStamp) + ",downloadTime:"+downloadTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeStamp);
            dataSourceController.startRemote(infoDao.getGid(), "admin", "admin", 0, calendar);
            isStarted = true;
            isRecord = true;
        } catch (Exception e) {
            // Any file already at the target path is removed and failure is broadcast, but the
            // service is not stopped here.
            deleteFile();
            if (failedIntent == null) {
                failedIntent = new Intent(EP_VIDEO_RECORD_FAILED);
            }
            if (localBroadcastManager != null) {
                localBroadcastManager.sendBroadcast(failedIntent);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        percent = 0;
        if (isStarted ) {
            if (dataSourceController != null) {
                Log.e(TAG, "onVideoData onDestroy stop");
                dataSourceController.stop();
                isStarted = false;
            }
        }

        dataSourceController = null;
        // Stopped here whatever isRecord says, even if a callback stopped it earlier.
        if (simpleRecorder != null) {
            simpleRecorder.stop();
        }
        // The manager is set only when the receiver is registered, so this unregisters only a
        // registered receiver.
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(recordReceiver);
        }
        super.onDestroy();
    }

    /**
     * Does nothing when there is no record info or no file name; the result of delete is ignored.
     */
    public void deleteFile() {
        if (infoDao != null && infoDao.getFilename() != null) {
            File file = new File(infoDao.getFilename());
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private BroadcastReceiver recordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case EP_VIDEO_RECORD_DESTORY:
                    if (isStarted) {
                        if (dataSourceController != null) {
                            isStarted = false;
                            dataSourceController.stop();
                        }
                    }

                    if (isRecord) {
                        if (simpleRecorder != null) {
                            simpleRecorder.stop();
                            isRecord = false;
                        }
                    }

                    stopSelf();
                    break;
                // Same stop steps as the destroy action, followed by removal of the file.
                case EP_VIDEO_RECORD_CANCEL:
                    if (isStarted) {
                        if (dataSourceController != null) {
                            isStarted = false;
                            dataSourceController.stop();
                        }
                    }

                    if (isRecord) {
                        if (simpleRecorder != null) {
                            simpleRecorder.stop();
                            isRecord = false;
                        }
                    }

                    deleteFile();
                    break;
            }
        }
    };

    /**
     * Only the format, video, audio, disconnect and end-of-file handlers act; every other callback
     * is empty.
     */
    private class RecordVideoCallback implements LTDataSourceController.DataSourceCallBack {

        @Override
        public void onAVStreamFormat(byte[] bytes) {
            GlnkStreamFormat format = GlnkStreamFormat.getGlnkStreamFormat(bytes);
            // A missing format or a zero video width is treated as an unusable stream: the file is
            // removed, failure is broadcast and the service stops.
            if (format == null || format.getVideoWidth() == 0) {
                deleteFile();
                if (failedIntent == null) {
                    failedIntent = new Intent(EP_VIDEO_RECORD_FAILED);
                }
                if (localBroadcastManager != null) {
                    localBroadcastManager.sendBroadcast(failedIntent);
                }
                isRecord = false;
                stopSelf();
                return;
            }

            if (format.getAudioSampleRate() >= 8000)	{
                format.setDataType(2);
            }
            simpleRecorder.setDataDestination(infoDao.getFilename());
            simpleRecorder.registerCallback(new RecordCallback());
            // Codec ids not in glnkToBrinovio map to SparseIntArray's default of 0. The last argument
            // is 1024 * 1024 = 1048576.
            simpleRecorder.addVieoStream(glnkToBrinovio.get(format.getVideofmt()), format.getVideoWidth(), format.getVideoHeight(), format.getVideoFramerate(), 1024 * 1024);
            simpleRecorder.addAudioStream(glnkToBrinovio.get(format.getAudiofmt()), format.getAudioSampleRate(), format.getAudioChannels());
            // The record info's template is stored under the "comment" metadata key.
            simpleRecorder.addMetaInfo("comment", infoDao.getTemplate());
            simpleRecorder.start();
        }

        /**
         * video数据
         * 1. 检查录制数据是否已经完成（downloadTime）
         *
         * @param buffer
         * @param bufferSize
         * @param bufferFlag
         * @param isIframe
         */
        @Override
        public void onVideoData(byte[] buffer, int bufferSize, int bufferFlag, boolean isIframe) {
            // Once completion or failure clears isRecord, later video frames are dropped.
            if (isRecord && simpleRecorder != null) {
                // Position is in milliseconds: 150000 ms with downloadTime 300 gives 150 / 300 *
                // 100 = 50.
                percent = (int)(simpleRecorder.getPosition() * 0.001f / downloadTime * 100);
                // Integer division truncates, so 299999 ms gives 299 and keeps writing while
                // 300000 ms gives 300 and completes; the frame that completes is not written. With
                // downloadTime 0 the first frame completes.
                if ((int)(simpleRecorder.getPosition()/1000) >= downloadTime) {
                    isRecord = false;
                    if (simpleRecorder != null) {
                        simpleRecorder.stop();
                    }

                    if (successIntent == null) {
                        successIntent = new Intent(EP_VIDEO_RECORD_RATE);
                    }
                    successIntent.putExtra("percent", 100);
                    successIntent.putExtra("filename", infoDao.getFilename());
                    if (localBroadcastManager != null) {
                        localBroadcastManager.sendBroadcast(successIntent);
                    }
                    stopSelf();
                } else {
                    // The whole array is copied and pushed with its full length; bufferSize is not
                    // used.
                    byte[] buf = new byte[buffer.length];
                    System.arraycopy(buffer, 0, buf, 0, buffer.length);
                    simpleRecorder.pushAVData(true, buf, buf.length, bufferFlag, isIframe);
                    if (successIntent == null) {
                        successIntent = new Intent(EP_VIDEO_RECORD_RATE);
                    }
                    // A progress broadcast goes out for every written video frame, clamped to 100.
                    successIntent.putExtra("percent", percent > 100?100:percent);
                    if (localBroadcastManager != null) {
                        localBroadcastManager.sendBroadcast(successIntent);
                    }
                }
            }
        }
        /**
         * 音频数据
         *  1. 录制进度超过100%时不再写入
         * @param buffer
         * @param bufferFlag
         */
        @Override
        public void onAudioData(byte[] buffer, int bufferFlag) {
            // Uses the percent from the last video frame, so audio stops once video progress
            // passes 100.
            if (isRecord && percent <= 100) {
                byte[] buf = new byte[buffer.length];
                System.arraycopy(buffer, 0, buf, 0, buffer.length);
                simpleRecorder.pushAVData(false, buf, buf.length, bufferFlag, false);
            }
        }

        @Override
        public void onDisconnected(int i) {
            // Failure is broadcast even if recording already finished; the file is deleted only
            // while recording was still under way, so a finished file is kept.
            if (failedIntent == null) {
                failedIntent = new Intent(EP_VIDEO_RECORD_FAILED);
            }
            if (localBroadcastManager != null) {
                localBroadcastManager.sendBroadcast(failedIntent);
            }
            if (isRecord) {
                isRecord = false;
                if (simpleRecorder != null) {
                    simpleRecorder.stop();
                    deleteFile();
                }
            }
            stopSelf();
        }

        @Override
        public void onEndOfFile(int result) {
            // Playback ended before downloadTime was reached, as when the clip ends with the
            // camera's last recording: what was written is the whole clip.
            if (isRecord && simpleRecorder != null && simpleRecorder.getPosition() > 0) {
                isRecord = false;
                simpleRecorder.stop();
                if (successIntent == null) {
                    successIntent = new Intent(EP_VIDEO_RECORD_RATE);
                }
                successIntent.putExtra("percent", 100);
                successIntent.putExtra("filename", infoDao.getFilename());
                if (localBroadcastManager != null) {
                    localBroadcastManager.sendBroadcast(successIntent);
                }
                stopSelf();
            } else if (isRecord) {
                onDisconnected(result);
            }
        }

        /**
         * This and the callbacks below are not needed for recording and do nothing.
         */
        @Override
        public void onModeChanged(int i, String s, int i1) {
        }

        @Override
        public void onIOCtrlByManu(byte[] bytes) {

        }

        @Override
        public void onReConnecting() {

        }

        @Override
        public void onConnected(int openModel, String url, int loginStatus) {

        }

        @Override
        public void onConnecting() {

        }

        @Override
        public void onAuthorized(int i) {

        }

        @Override
        public void onPermision(int i) {
        }

        @Override
        public void onDataRate(int datarate) {

        }

        @Override
        public void onTalkingResp(int mode, int result, int ret_mode, int reason, int code) {

        }

        @Override
        public void onRemoteFileCtrlResp(int i, int i1) {

        }

        @Override
        public void onRecvDevRecVersion(int supportRec, int dataModel) {

        }

        @Override
        public void onRemoteFileCtrlResp2(int i, int i1) {

        }

        @Override
        public void onIOCtrl(int isSupportDownLoad, byte[] bytes) {

        }

        @Override
        public void onSwitchStreamResp(byte[] bytes) {

        }
    }

    private class RecordCallback implements SimpleRecorder.SimpleRecorderCallback {
        @Override
        public void onRecorderError() {
            if (failedIntent == null) {
                failedIntent = new Intent(EP_VIDEO_RECORD_FAILED);
            }
            if (localBroadcastManager != null) {
                localBroadcastManager.sendBroadcast(failedIntent);
            }
            // Failure is broadcast at once, but the stop, delete and stopSelf are posted to the
            // main looper so they run on the main thread with the service's other lifecycle and
            // receiver code.
            Looper mainLooper = Looper.getMainLooper();
            Handler handler = new Handler(mainLooper);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked when the runnable runs, so if completion cleared isRecord first, the
                    // file is kept and only stopSelf runs.
                    if (isRecord) {
                        isRecord = false;
                        if (simpleRecorder != null) {
                            simpleRecorder.stop();
                            deleteFile();
                        }
                    }
                    stopSelf();
                }
            });
        }
    }
}
