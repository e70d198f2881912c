/*
 * Binds to clients in-process and wraps two SDK controllers: a push-alarm controller that fetches
 * alarm history lists and alarm images, and a data-source controller that plays back a device's
 * remote recording from an alarm time and writes it into a file through SimpleRecorder. Every SDK
 * event is relayed to one client callback set with setAlarmCallback, and each relay is skipped
 * while that callback is null. onBind creates the push controller and handler, so alarm and image
 * calls made before binding do nothing. A video download runs startDownload, then onAVStreamFormat
 * builds the recorder, then frames are pushed until 20 s are written, and then stopDownload is
 * posted to the handler. Failures also delete the partial file, and a keep-alive timer pings the
 * push controller every 20 s after the device connects.
 */
package com.brinovio.eapilpanorama.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.util.SparseIntArray;

import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.core.BrinovioWeakHandler;
import com.jaldezo.gsdk.controller.LTDataSourceController;
import com.jaldezo.gsdk.controller.LTPushAlarmController;
import com.jaldezo.gsdk.entry.PushAlarmFile;
import com.simpleplayer.SimpleRecorder;

import glnk.client.GlnkStreamFormat;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class EPRemoteAlarmService extends Service {
    private static final String TAG = EPRemoteAlarmService.class.getName();

    /**
     * Maps SDK stream codec ids to recorder codec ids and is filled once in the static block; a
     * key that was never put makes SparseIntArray.get return 0.
     */
    private static SparseIntArray glnkToBrinovio = new SparseIntArray(6);

    private EPRemoteAlarmBinder mBinder = new EPRemoteAlarmBinder();
    /**
     * The only listener; while it is null, results and errors are dropped.
     */
    private EPRemoteAlarmCallback callback;
    private LTPushAlarmController pushAlarmController;
    private BrinovioWeakHandler handler;

    /**
     * True between startLoadImage and stopLoadImage, so that stopLoadImage is only called for a
     * load that was started.
     */
    private boolean isStartedDownload = false;
    /**
     * The timer and its task are both null when no keep-alive is running.
     */
    private Timer timer = null;
    private ALiveTimerTask timerTask = null;

    /**
     * Created in startDownload and set to null in stopDownload, so each download gets a new
     * controller with a new data callback.
     */
    private LTDataSourceController dataSourceController;
    private SimpleRecorder recorder = null;
    /**
     * Progress of the current video as 0 to 100, derived from the recorder position; it is reset
     * to 0 by stopDownload and also decides whether audio is written.
     */
    private int percent = 0;
    private String videoPath;
    /**
     * Written into the recorded file as "comment" metadata when the recorder is created.
     */
    private String template;
    /**
     * True from startRemote until stopDownload; video frames and end-of-file handling are ignored
     * while it is false.
     */
    private boolean isDownloadVideo = false;

    public EPRemoteAlarmService() {
    }

    /**
     * Hands bound clients the service object itself, so clients call its public methods directly.
     */
    public class EPRemoteAlarmBinder extends Binder {
        public EPRemoteAlarmService getService() {
            return EPRemoteAlarmService.this;
        }
    }

    public interface EPRemoteAlarmCallback {
        /**
         * 请求云告警包调用
         *
         * @param files 告警列表
         */
        void onGetAlarmFileSucceed(ArrayList<PushAlarmFile> files);

        /**
         * 获取云告警包失败
         *
         * @param errorCode
         */
        void onGetAlarmFileFailed(int errorCode);

        /**
         * 设备连接成功
         */
        void onConnectDeviceSucceed();

        /**
         * 设备连接失败
         *
         * @param errorCode
         */

        void onConnectDeviceFailed(int errorCode);

        /**
         * @param errorCode 全景拍照下载告警图片失败
         */
        void onDownloadFailed(int errorCode);

        /**
         * @param imgData 全景拍照下载告警图片成功
         */
        void onDownloadFinish(ByteBuffer imgData);

        /**
         * @param rate 录像下载进度
         */
        void onDownloadVideoRate(int rate);

        void onDownloadVideoFailed();
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Runs only for the first bind of this service instance; later binds reuse the same
        // controller and handler.
        if (pushAlarmController == null) {
            pushAlarmController = LTPushAlarmController.newInstance();
            pushAlarmController.setTransparentCallback(new PushAlarmCallback());
            pushAlarmController.setBasicUrl("http://yitong.sydefen.org");
            handler = new BrinovioWeakHandler();
        }
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Stops the image load, the keep-alive timer and any video download when clients unbind,
        // so nothing keeps writing afterwards.
        stopDownloadImage();
        stopDownload();
        return super.onUnbind(intent);
    }

    /**
     * 设置告警回调
     *
     * @param callback 告警回调
     */
    public void setAlarmCallback(EPRemoteAlarmCallback callback) {
        this.callback = callback;
    }

    /**
     * 获取设备告警消息
     *
     * @param devId     设备id
     * @param beginTime 消息开始时间
     * @param endTime   消息结束时间
     * @param type      设备类型
     */
    public void startLoadingAlarmHistory(String devId, String beginTime, String endTime, int type) {
        // Ignored before onBind; the list or error comes back through PushAlarmCallback.
        if (pushAlarmController != null) {
            pushAlarmController.startLoadingAlarmHistory(devId, beginTime, endTime, type);
        }
    }

    /**
     * 停止获取截图
     */
    public void stopDownloadImage() {
        if (pushAlarmController != null && isStartedDownload) {
            pushAlarmController.stopLoadImage();
            isStartedDownload = false;
        }
        // The keep-alive timer is stopped even when no image load was marked as started.
        stopTimerTask();
    }

    /**
     * 下载截图
     *
     * @param url 截图下载地址
     */
    public void downloadImage(String url) {
        // Cancels a load that is still running, so only one image load is active at a time.
        if (pushAlarmController != null && isStartedDownload) {
            pushAlarmController.stopLoadImage();
            isStartedDownload = false;
        }
        if (pushAlarmController != null) {
            // The keep-alive timer is not started here; it starts when the controller reports
            // onConnectDeviceSucceed.
            pushAlarmController.startLoadImage(url, "admin", "admin", 0);
            isStartedDownload = true;
        }
    }

    /**
     * 根据消息头获取截图
     *
     * @param rectFileName 消息头中的缩略图文件
     */
    public void downLoadWithFileName(String rectFileName) {
        if (pushAlarmController != null) {
            try {
                pushAlarmController.loadImageWithFileName(rectFileName);
            } catch (Exception e) {
                // Any exception from the controller is reported as download failure code 6.
                if (callback != null) {
                    callback.onDownloadFailed(6);
                }
            }
        }
    }

    /**
     * 下载告警视频
     *
     * @param devId    设备id
     * @param clickEvt 消息时间
     * @param path     文件路径
     */
    public void startDownload(String devId, Calendar clickEvt, String templeType, String path) {
        // Ends any running download first; that also nulls dataSourceController, so the check
        // below always creates a new controller.
        stopDownload();
        if (dataSourceController == null) {
            dataSourceController = LTDataSourceController.newInstance();
            dataSourceController.setDataListenerCallback(new DownloadAlramCallback());
        }
        // Stored before startRemote because onAVStreamFormat reads both when it creates the
        // recorder.
        template = templeType;
        videoPath = path;
        dataSourceController.startRemote(devId, "admin", "admin", 0, clickEvt);
        isDownloadVideo = true;
    }

    /**
     * 停止下载视频文件
     */
    public void stopDownload() {
        // Does nothing when no download is running, so repeated or early calls are harmless.
        if (isDownloadVideo) {
            if (recorder != null) {
                recorder.stop();
                recorder = null;
            }
            if (dataSourceController != null) {
                Log.e(TAG, "onVideoData dataSourceController stop");
                dataSourceController.stop();
            }
            dataSourceController = null;
            percent = 0;
            isDownloadVideo = false;
        }
    }

    // SDK codec ids mapped to the recorder's codec ids
    static {
        // Two SDK ids map to recorder id 2 and two map to 1; -1 maps to -1.
        glnkToBrinovio.put(875967048, 1);
        glnkToBrinovio.put(1448497768, 2);
        glnkToBrinovio.put(31257, 2);
        glnkToBrinovio.put(31270, 1);
        glnkToBrinovio.put(31269, 3);
        glnkToBrinovio.put(-1, -1);
    }

    /**
     * Forwards push-alarm results to the client and starts or stops the keep-alive timer on device
     * connect and failure.
     */
    public class PushAlarmCallback implements LTPushAlarmController.LTPushAlarmControlCallBack {

        @Override
        public void onGetAlarmFileFailed(int errorCode) {
            //errorCode为2则为没有图片
            if (errorCode == 2) {
                // The client receives an empty list instead of a failure.
                if (callback != null) {
                    callback.onGetAlarmFileSucceed(new ArrayList<>());
                }
            } else if (callback != null) {
                callback.onGetAlarmFileFailed(errorCode);
            }
        }

        @Override
        public void onGetAlarmFileSucceed(ArrayList<PushAlarmFile> alarmFile) {
            if (callback != null) {
                callback.onGetAlarmFileSucceed(alarmFile);
            }
        }

        @Override
        public void onConnectDeviceSucceed() {
            // startTimerTask schedules only when no task exists, so repeated connects keep a
            // single keep-alive.
            startTimerTask();
            if (callback != null) {
                callback.onConnectDeviceSucceed();
            }
        }

        @Override
        public void onConnectDeviceFailed(int errorCode) {
            stopTimerTask();
            if (callback != null) {
                callback.onConnectDeviceFailed(errorCode);
            }
        }

        @Override
        public void onDownloadFailed(int errorCode) {
            if (callback != null) {
                callback.onDownloadFailed(errorCode);
            }
        }

        @Override
        public void onDownloadFinish(ByteBuffer imgData) {
            if (callback != null) {
                callback.onDownloadFinish(imgData);
            }
        }
    }

    /**
     * Only disconnect, end of file, stream format, and video and audio data change state; the
     * other events are ignored.
     */
    private class DownloadAlramCallback implements LTDataSourceController.DataSourceCallBack {

        @Override
        public void onConnecting() {

        }

        @Override
        public void onReConnecting() {

        }

        @Override
        public void onConnected(int timeout, String host, int port) {

        }

        @Override
        public void onPermision(int type) {

        }

        @Override
        public void onAuthorized(int timeout) {

        }

        @Override
        public void onRecvDevRecVersion(int userId, int recVersion) {

        }

        @Override
        public void onDisconnected(int errorCode) {
            // Reports failure at once, then posts the stop and the deletion of the partial file to
            // the handler.
            if (callback != null) {
                callback.onDownloadVideoFailed();
            }
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopDownload();
                        deleteFile();
                    }
                });
            }
        }

        @Override
        public void onEndOfFile(int result) {
            // Playback ended before 20 s were written, as when the camera's recording after the
            // alarm is shorter: what was written is the whole video.
            SimpleRecorder rec = recorder;
            // Any written position above 0 counts as a finished video and reports 100.
            if (isDownloadVideo && rec != null && rec.getPosition() > 0) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopDownload();
                        }
                    });
                }
                if (callback != null) {
                    callback.onDownloadVideoRate(100);
                }
            } else if (isDownloadVideo) {
                // Nothing was written, so this takes the disconnect path: failure, stop, and file
                // deletion.
                onDisconnected(result);
            }
        }

        @Override
        public void onModeChanged(int sessionId, String devName, int mode) {

        }

        @Override
        public void onAVStreamFormat(byte[] data) {
            // A null result means the format header could not be parsed and leads to the failure
            // path below.
            GlnkStreamFormat streamFormat = GlnkStreamFormat.getGlnkStreamFormat(data);
            if (streamFormat != null) {
                // The data type is changed to 2 for sample rates of 8000 and up, before the
                // recorder streams are added.
                if (streamFormat.getAudioSampleRate() >= 8000) {
                    streamFormat.setDataType(2);
                }
                recorder = new SimpleRecorder();
                recorder.setDataDestination(videoPath);
                recorder.registerCallback(new RecordCallback());
                // Codec ids are translated through glnkToBrinovio; an unmapped SDK id reaches the
                // recorder as 0.
                recorder.addVieoStream(glnkToBrinovio.get(streamFormat.getVideofmt()), streamFormat.getVideoWidth(), streamFormat.getVideoHeight(), streamFormat.getVideoFramerate(), 1024 * 1024);
                recorder.addAudioStream(glnkToBrinovio.get(streamFormat.getAudiofmt()), streamFormat.getAudioSampleRate(), streamFormat.getAudioChannels());
                recorder.addMetaInfo("comment", template);
                recorder.start();
            } else {
                if (callback != null) {
                    callback.onDownloadVideoFailed();
                }
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopDownload();
                            deleteFile();
                        }
                    });
                }
            }
        }

        @Override
        public void onVideoData(byte[] data, int keyFrame, int timeStamp, boolean reverse) {
            // Frames that arrive after stopDownload, or before any download started, are dropped.
            if (!isDownloadVideo){
                return;
            }
            // A local copy keeps this call on one recorder even if stopDownload sets the field to
            // null meanwhile.
            SimpleRecorder rec = recorder;
            if (rec == null) {
                return;
            }
            // Position is treated as milliseconds: 5000 ms gives 5.0 s / 20 × 100 = 25, and 20000
            // ms gives 100.
            percent = (int) (((rec.getPosition() * 0.001f) / 20.0f) * 100);
            // Truncates to whole seconds, so 19999 ms gives 19 and writing continues, while 20000
            // ms stops; this frame is not written, and until the posted stop runs, later frames
            // report 100 again.
            if ((int) (rec.getPosition() / 1000.0f) >= 20) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopDownload();
                        }
                    });
                }
                if (callback != null) {
                    callback.onDownloadVideoRate(100);
                }
            } else {
                if (data != null) {
                    // The recorder gets its own copy of the frame rather than the callback's
                    // array.
                    byte[] temp = new byte[data.length];
                    System.arraycopy(data, 0, temp, 0, data.length);
                    rec.pushAVData(true, temp, temp.length, timeStamp, reverse);
                }
                if (callback != null) {
                    // Clamped because the position can pass 20 s before the stop check catches it.
                    callback.onDownloadVideoRate(percent <= 100 ? percent : 100);
                }
            }
        }

        @Override
        public void onAudioData(byte[] data, int timeStamp) {
            // Audio is gated only by percent; once stopDownload has nulled the recorder, the null
            // check below skips writing.
            if (percent <= 100) {
                //没有录像时停止录音
                SimpleRecorder rec = recorder;
                if (rec != null) {
                    byte[] temp = new byte[data.length];
                    System.arraycopy(data, 0, temp, 0, data.length);
                    rec.pushAVData(false, temp, temp.length, timeStamp, false);
                }
            }
        }

        @Override
        public void onIOCtrl(int type, byte[] data) {

        }

        @Override
        public void onIOCtrlByManu(byte[] data) {

        }

        @Override
        public void onTalkingResp(int timeout, int ioctrl, int status, int channelNo, int talkingType) {

        }

        @Override
        public void onSwitchStreamResp(byte[] msg) {

        }

        @Override
        public void onRemoteFileCtrlResp(int userId, int evt) {

        }

        @Override
        public void onRemoteFileCtrlResp2(int userId, int evt) {

        }

        @Override
        public void onDataRate(int rate) {

        }
    }

    /**
     * A recorder error takes the same path as a disconnect: report failure, stop the download, and
     * delete the file.
     */
    private class RecordCallback implements SimpleRecorder.SimpleRecorderCallback {
        @Override
        public void onRecorderError() {
            if (callback != null) {
                callback.onDownloadVideoFailed();
            }
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopDownload();
                        deleteFile();
                    }
                });
            }
        }
    }

    /**
     * Each run sends keepALive through the push controller while that controller exists.
     */
    private class ALiveTimerTask extends TimerTask {
        @Override
        public void run() {
            if (pushAlarmController != null) {
                pushAlarmController.keepALive();
            }
        }
    }

    private void startTimerTask() {
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new ALiveTimerTask();
            // The first ping is sent 20 s after connect and then every 20 s; a second call
            // schedules nothing while timerTask is set.
            timer.schedule(timerTask, 20000, 20000);
        }
    }

    private void stopTimerTask() {
        if (timer != null) {
            // A cancelled Timer cannot take new tasks, so it is nulled and startTimerTask builds a
            // new one.
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    private void deleteFile() {
        // Runs on the application executor and reads videoPath when the task runs, not when
        // deleteFile is called; the result of delete is ignored.
        EPApplication.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (videoPath != null && !videoPath.isEmpty()) {
                    File file = new File(videoPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        });
    }
}
