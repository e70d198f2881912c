/*
 * Records a clip from a camera's remote playback into a local file as a started service.
 * onStartCommand reads the record info from the intent, picks the clip length (stored per camera
 * id, else 30) and starts remote playback. The SDK callback then opens the recorder from the
 * stream format, pushes copied video and audio frames, and broadcasts progress. Reaching the
 * length, end of file, a dropped link, a stream without video or an EP_VIDEO_RECORD_DESTORY
 * broadcast clear isRecord and stop the service. onDestroy then stops playback and clears the
 * recording thread.
 */
package org.brinovio.player.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.brinovio.recordsdk.BrinovioRecrodThread;
import com.jaldezo.gsdk.controller.LTDataSourceController;

import glnk.client.GlnkStreamFormat;

import java.util.Calendar;

import org.brinovio.player.dao.EPDownLoadTimeDao;
import org.brinovio.player.dao.JaldeZoRecordInfoDao;
import org.brinovio.player.utility.EPUtilsClass;

/**
 * 通过摄像头添加录像
 */

public class EPVideoRecordService extends Service {
    private static final String TAG = EPVideoRecordService.class.getName();
    /**
     * Local broadcast action this service listens for; on receipt it finalizes any recording in
     * progress and stops itself.
     */
    public static final String EP_VIDEO_RECORD_DESTORY = "EP_VIDEO_RECORD_DESTORY";
    /**
     * Sent when the start fails, the stream has no video or the connection drops; it carries no
     * extras.
     */
    public static final String EP_VIDEO_RECORD_FAILED = "EP_VIDEO_RECORD_FAILED";
    /**
     * Progress action: carries an int percent extra on each written frame, plus the filename once
     * the clip is complete.
     */
    public static final String EP_VIDEO_RECORD_RATE = "EP_VIDEO_RECORD_RATE";
    //制定一个数据采集对象
    private LTDataSourceController dataSourceController = null;
    //添加录像线程
    private BrinovioRecrodThread recrodThread = null;
    /**
     * Record description from the start intent; it supplies the camera id, begin date, offset,
     * output filename and comment metadata.
     */
    private JaldeZoRecordInfoDao infoDao;
    //是否连接成功
    private boolean isStarted = false;
    //本地广播
    private LocalBroadcastManager localBroadcastManager;
    private IntentFilter intentFilter;
    /**
     * Both intents are built lazily and then reused, so extras put on successIntent stay on it for
     * later broadcasts.
     */
    private Intent successIntent;
    private Intent failedIntent;

    //是否开启录像
    private boolean isRecord = false;
    /**
     * Per-frame copies handed to the recording thread; every frame allocates a new array.
     */
    private byte[] video, audio;
    //录像时长
    private int downloadTime;
    private EPDownLoadTimeDao downLoadTimeDao;
    //进度信息
    private int percent = 0;

    /**
     * Binding is not supported; the service is driven only through start commands and local
     * broadcasts.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The controller and recording thread are created once per service instance; a later start
        // command reuses them and calls startRemote again.
        if (dataSourceController == null) {
            dataSourceController = LTDataSourceController.newInstance();
            dataSourceController.setDataListenerCallback(new RecordVideoCallback());
            recrodThread = new BrinovioRecrodThread();
        }
        // Registered before the try block so the failure broadcast in the catch can still be sent.
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(this);
            intentFilter = new IntentFilter();
            intentFilter.addAction(EP_VIDEO_RECORD_DESTORY);
            localBroadcastManager.registerReceiver(recordReceiver, intentFilter);
        }
        // A null intent or a missing info extra throws here and falls into the catch, which
        // reports failure.
        try {
            //获取数据
            infoDao = (JaldeZoRecordInfoDao) intent.getSerializableExtra("info");
            // The clip length is looked up by camera id; when none is stored it falls back to 30.
            downLoadTimeDao = EPUtilsClass.getDb().findById(infoDao.getGid(), EPDownLoadTimeDao.class);
            if (downLoadTimeDao == null) {
                //默认时长
                downloadTime = 30;
            } else {
                downloadTime = downLoadTimeDao.getTime();
            }
            // Playback starts (2880 - offset) minutes before the begin date, the factor 60 * 1000
            // turning minutes into milliseconds; with an offset of 2870 the start is 600000 ms,
            // ten minutes, earlier.
            long curTime = infoDao.getBeignDate() - (2880 - infoDao.getOffset()) * 60 * 1000;
            Calendar startTime = Calendar.getInstance();
            startTime.setTimeInMillis(curTime);
            dataSourceController.startRemote(infoDao.getGid(), "admin", "admin", 0, startTime);
            // Both flags go up only after startRemote returns: isStarted tells onDestroy that
            // stop() is needed, isRecord lets the callbacks write frames.
            isStarted = true;
            isRecord = true;
        } catch (Exception e) {
            // Any partial file is deleted before the failure is announced.
            if (recrodThread != null) recrodThread.deleteFile();
            if (failedIntent == null)
                failedIntent = new Intent(EP_VIDEO_RECORD_FAILED);
            if (localBroadcastManager != null)
                localBroadcastManager.sendBroadcast(failedIntent);
        }
        // The return value is the base Service default.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        percent = 0;
        // stop() is called only when startRemote succeeded; the controller is dropped either way,
        // so the next start command builds a fresh one.
        if (isStarted) {
            if (dataSourceController != null) {
                Log.e(TAG, "onVideoData onDestroy stop");
                dataSourceController.stop();
                isStarted = false;
            }
        }
        dataSourceController = null;
        if (recrodThread != null) recrodThread.clearThread();
        // Pairs with the single registration made in onStartCommand.
        if (localBroadcastManager != null)
            localBroadcastManager.unregisterReceiver(recordReceiver);
        super.onDestroy();
    }

    /**
     * Handles the stop action: a recording in progress is finalized, not deleted, and no progress
     * or failure broadcast is sent before stopSelf.
     */
    private BroadcastReceiver recordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case EP_VIDEO_RECORD_DESTORY://停止服务
                    if (isRecord)
                        if (recrodThread != null) {
                            recrodThread.uninitRecord();
                            isRecord = false;
                        }
                    EPVideoRecordService.this.stopSelf();
                    break;
            }
        }
    };
    //设置回调实现
    private class RecordVideoCallback implements LTDataSourceController.DataSourceCallBack {
        @Override
        public void onConnecting() {

        }

        @Override
        public void onConnected(int TotalChannel, String cameraName, int ChannelStatus) {

        }

        @Override
        public void onEndOfFile(int result) {
            // Playback ended before downloadTime was reached, as when the clip ends with the
            // camera's last recording: what was written is the whole clip.
            if (isRecord && recrodThread != null && recrodThread.getTime() > 0) {
                isRecord = false;
                recrodThread.uninitRecord();
                if (successIntent == null)
                    successIntent = new Intent(EP_VIDEO_RECORD_RATE);
                successIntent.putExtra("percent", 100);
                successIntent.putExtra("filename", infoDao.getFilename());
                if (localBroadcastManager != null)
                    localBroadcastManager.sendBroadcast(successIntent);
                // Announces the finished file path to listeners of the new-media action.
                if (localBroadcastManager != null && infoDao != null && infoDao.getFilename() != null) {
                    Intent sendIntent = new Intent("EP_MESSAGE_NEW_MEDIA");
                    sendIntent.putExtra("filepath", infoDao.getFilename());
                    localBroadcastManager.sendBroadcast(sendIntent);
                }
                EPVideoRecordService.this.stopSelf();
            } else if (isRecord) {
                onDisconnected(result);
            }
        }

        @Override
        public void onModeChanged(int TimeLen, String StartString, int curPlayMode) {

        }

        /**
         * Called by the SDK on a dropped link and by onEndOfFile when nothing was recorded; it
         * deletes the partial file and broadcasts failure.
         */
        @Override
        public void onDisconnected(int Result) {
            //断开连接
            if (recrodThread != null) recrodThread.deleteFile();
            if (failedIntent == null)
                failedIntent = new Intent(EP_VIDEO_RECORD_FAILED);
            if (localBroadcastManager != null)
                localBroadcastManager.sendBroadcast(failedIntent);
            if (localBroadcastManager != null && infoDao != null && infoDao.getFilename() != null) {
                Intent sendIntent = new Intent("EP_MESSAGE_NEW_MEDIA");
                sendIntent.putExtra("filepath", infoDao.getFilename());
                localBroadcastManager.sendBroadcast(sendIntent);
            }
            // The recorder is uninitialized and the service stopped only while recording is still
            // active.
            if (isRecord) {
                isRecord = false;
                recrodThread.uninitRecord();
                EPVideoRecordService.this.stopSelf();
            }
        }

        @Override
        public void onReConnecting() {

        }

        @Override
        public void onAuthorized(int Type) {

        }

        @Override
        public void onPermision(int flag) {

        }

        @Override
        public void onDataRate(int rate) {

        }

        @Override
        public void onAVStreamFormat(byte[] Data) {
            // A format is usable only if it reports a nonzero video width; otherwise the file is
            // deleted, failure is broadcast and the service stops.
            GlnkStreamFormat streamFormat = GlnkStreamFormat.getGlnkStreamFormat(Data);
            if (streamFormat != null && streamFormat.getVideoWidth() != 0) {
                // For sample rates of 8000 and above the format's data type is set to 2 before the
                // recorder is opened.
                if (streamFormat.getAudioSampleRate() >= 8000) {
                    //重新定义内部音频数据类型
                    streamFormat.setDataType(2);
                }

                // The recorder is opened here, before any frame is pushed, with the output
                // filename and the stream's video and audio parameters; the record template is
                // stored as the comment metadata.
                recrodThread.initRecord(infoDao.getFilename(), streamFormat.getVideofmt(),
                        streamFormat.getVideoWidth(), streamFormat.getVideoHeight(),
                        streamFormat.getAudiofmt(), streamFormat.getAudioSampleRate(),
                        streamFormat.getAudioBitsPerSample(), streamFormat.getAudioChannels());
                recrodThread.addMetaInfo("comment", infoDao.getTemplate());
            } else {
                if (recrodThread != null) recrodThread.deleteFile();
                if (failedIntent == null)
                    failedIntent = new Intent(EP_VIDEO_RECORD_FAILED);
                if (localBroadcastManager != null)
                    localBroadcastManager.sendBroadcast(failedIntent);
                isRecord = false;
                EPVideoRecordService.this.stopSelf();
            }
        }

        @Override
        public void onVideoData(byte[] Data, int Type, int Param, boolean Key) {
            if (isRecord) {
                if (recrodThread != null && recrodThread.getTime() >= 0) {
                    // Progress is recorded time over the target length: with downloadTime 30 and
                    // getTime() 15 the float result is 50; a negative time or no thread counts as
                    // 100 and finishes.
                    percent = (int) (recrodThread.getTime() * 1.0f / downloadTime * 100.0f);
                } else {
                    percent = 100;
                }
                // Completion is checked before the current frame is written, so the frame that
                // reaches the target is not stored; the file is finalized, success with the
                // filename is broadcast, then the new-media path.
                if (percent >= 100) {
                    isRecord = false;
                    recrodThread.uninitRecord();
                    if (successIntent == null)
                        successIntent = new Intent(EP_VIDEO_RECORD_RATE);
                    successIntent.putExtra("percent", percent);
                    successIntent.putExtra("filename", infoDao.getFilename());
                    if (localBroadcastManager != null)
                        localBroadcastManager.sendBroadcast(successIntent);
                    if (localBroadcastManager != null && infoDao != null && infoDao.getFilename() != null) {
                        Intent sendIntent = new Intent("EP_MESSAGE_NEW_MEDIA");
                        sendIntent.putExtra("filepath", infoDao.getFilename());
                        localBroadcastManager.sendBroadcast(sendIntent);
                    }
                    EPVideoRecordService.this.stopSelf();
                } else {
                    // The frame is copied into a fresh array so the recording thread holds its own
                    // bytes, then pushed with 0 as the fourth argument and the key-frame flag as 1
                    // or 0.
                    video = new byte[Data.length];
                    System.arraycopy(Data, 0, video, 0, Data.length);
                    recrodThread.pushVideoInfo(video, video.length, Param, 0, Key ? 1 : 0);
                    if (successIntent == null)
                        successIntent = new Intent(EP_VIDEO_RECORD_RATE);
                    // Each written frame sends a progress broadcast with the current percent.
                    successIntent.putExtra("percent", percent);
                    if (localBroadcastManager != null) {
                        localBroadcastManager.sendBroadcast(successIntent);
                    }
                }
            }
        }

        @Override
        public void onAudioData(byte[] Data, int Param) {
            // Audio frames are copied like video and pushed with 1 as the fourth argument and no
            // key flag, only while recording is active.
            if (isRecord && percent <= 100) {
                //保存录像的音频信息
                audio = new byte[Data.length];
                System.arraycopy(Data, 0, audio, 0, Data.length);
                recrodThread.pushVideoInfo(audio, audio.length, Param, 1, 0);
            }
        }

        @Override
        public void onIOCtrlByManu(byte[] buf) {

        }

        @Override
        public void onIOCtrl(int type, byte[] buf) {

        }

        @Override
        public void onRemoteFileCtrlResp(int miRecId, int Result) {

        }

        @Override
        public void onRemoteFileCtrlResp2(int milRecId, int Result) {

        }

        @Override
        public void onRecvDevRecVersion(int iPre, int iCurRecVersion) {

        }

        @Override
        public void onTalkingResp(int iRandom, int iKey, int iViewId, int iResult, int iTalkingType) {

        }

        @Override
        public void onSwitchStreamResp(byte[] buf) {

        }
    }

}
