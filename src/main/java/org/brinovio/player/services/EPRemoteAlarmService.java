/*
 * Bound Android service that loads alarm history and alarm images through a push-alarm controller
 * and records an alarm's remote video to a file, reporting results to one EPRemoteAlarmCallback.
 * Clients bind, get the service from EPRemoteAlarmBinder, set the callback, then call the start
 * methods; the controller, record thread and handler exist only after the first bind. Controller
 * events arrive in PushAlarmCallback, which forwards them and runs a keep-alive timer while the
 * device is connected. Video download goes through a data-source controller whose
 * DownloadAlramCallback writes audio and video frames to the record thread until about 20 s are
 * recorded, then stops. Unbinding stops the image load, the keep-alive timer and the video
 * download, and clears the record thread.
 */
package org.brinovio.player.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.brinovio.recordsdk.BrinovioRecrodThread;
import com.jaldezo.gsdk.controller.LTDataSourceController;
import com.jaldezo.gsdk.controller.LTPushAlarmController;
import com.jaldezo.gsdk.entry.PushAlarmFile;

import glnk.client.GlnkStreamFormat;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import org.brinovio.player.core.BrinovioWeakHandler;

public class EPRemoteAlarmService extends Service {
    private static final String TAG = EPRemoteAlarmService.class.getName();

    private EPRemoteAlarmBinder mBinder = new EPRemoteAlarmBinder();
    private LTPushAlarmController pushAlarmController = null;
    /**
     * True while an image load started by downloadImage is running, so stopLoadImage is called at
     * most once per load.
     */
    private boolean isStartedDownload = false;
    private EPRemoteAlarmCallback callback;
    /**
     * Keep-alive timer and its task, created on device connect and both discarded by
     * stopTimerTask.
     */
    private Timer timer = null;
    private ALiveTimerTask timerTask = null;
    private LTDataSourceController dataSourceController = null;
    private BrinovioRecrodThread recrodThread = null;
    /**
     * Reused fields that hold a fresh copy of each frame before it is pushed to the record thread.
     */
    private byte[] video = null, audio = null;
    /**
     * Video download progress, 0 until the first video frame arrives and reset by stopDownload;
     * audio frames are written only while it is at most 100.
     */
    private int percent = 0;
    /**
     * Output path and metadata comment text for the recording, set by startDownload and read when
     * the stream format arrives.
     */
    private String videoPath;
    private String template;
    private boolean isDownloadVideo = false;
    private BrinovioWeakHandler handler;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Runs once per service instance, on the first bind; later binds reuse the same
        // controller, record thread and handler.
        if (pushAlarmController == null) {
            pushAlarmController = LTPushAlarmController.newInstance();
            pushAlarmController.setTransparentCallback(new PushAlarmCallback());
            pushAlarmController.setBasicUrl("http://yitong.sydefen.org");
            recrodThread = new BrinovioRecrodThread();
            handler = new BrinovioWeakHandler();
        }
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Image load and keep-alive timer go first, then the video download; the record thread is
        // cleared last because stopDownload still calls uninitRecord on it.
        stopDownloadImage();
        stopDownload();
        if (recrodThread != null) {
            recrodThread.clearThread();
        }
        return super.onUnbind(intent);
    }

    public class EPRemoteAlarmBinder extends Binder {
        public EPRemoteAlarmService getService() {
            return EPRemoteAlarmService.this;
        }
    }

    public void setAlarmCallback(EPRemoteAlarmCallback re) {
        this.callback = re;
    }

    /**
     * Ignored before the first bind, while the controller is still null; results come back through
     * PushAlarmCallback.
     */
    public void startLoadingAlarmHistory(String gid, String begin, String end, int eventtype) {
        if (pushAlarmController != null) {
            pushAlarmController.startLoadingAlarmHistory(gid, begin, end, eventtype);
        }
    }

    public void stopDownloadImage() {
        if (pushAlarmController != null && isStartedDownload) {
            pushAlarmController.stopLoadImage();
            isStartedDownload = false;
        }
        stopTimerTask();
    }

    public void downloadImage(String thumbnail) {
        // Any load in progress is stopped first so at most one image load runs; the second check
        // then passes whenever the controller exists.
        if (pushAlarmController != null && isStartedDownload) {
            pushAlarmController.stopLoadImage();
            isStartedDownload = false;
        }
        if (pushAlarmController != null && !isStartedDownload) {
            // Credentials are fixed strings and the last argument is zero.
            pushAlarmController.startLoadImage(thumbnail, "admin", "admin", 0);
            isStartedDownload = true;
        }
    }

    public void downLoadWithFileName(String filename) {
        if (pushAlarmController != null) {
            try {
                // Only failures thrown here become onDownloadFailed with code 6; failures reported
                // later arrive through PushAlarmCallback.
                pushAlarmController.loadImageWithFileName(filename);
            } catch (Exception ex) {
                if (callback != null) {
                    callback.onDownloadFailed(6);
                }
            }
        }
    }

    public void startDownload(String thumbnail, Calendar current, String template, String videopath) {
        // Created lazily and reused until stopDownload drops it, so each download after a stop
        // gets a new instance with a new listener.
        if (dataSourceController == null) {
            dataSourceController = LTDataSourceController.newInstance();
            dataSourceController.setDataListenerCallback(new DownloadAlramCallback());
        }
        // Template and path are stored before startRemote because onAVStreamFormat reads them when
        // it initialises the recording.
        this.template = template;
        this.videoPath = videopath;
        dataSourceController.startRemote(thumbnail, "admin", "admin", 0, current);
        isDownloadVideo = true;
    }

    public void stopDownload() {
        // Does nothing unless a download was started; resetting percent and the recorded time
        // makes the next download's progress start at 0.
        if (isDownloadVideo) {
            recrodThread.uninitRecord();
            if (dataSourceController != null) {
                Log.e(TAG, "onVideoData dataSourceController stop");
                dataSourceController.stop();
            }
            dataSourceController = null;
            isDownloadVideo = false;
            percent = 0;
            if (recrodThread != null) {
                recrodThread.setTime(0);
            }
        }
    }

    /**
     * A cancelled Timer or TimerTask cannot be scheduled again, so both are dropped and
     * onConnectDeviceSucceed creates new ones.
     */
    private void stopTimerTask() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    private class ALiveTimerTask extends TimerTask {
        @Override
        public void run() {
            if (pushAlarmController != null) {
                pushAlarmController.keepALive();
            }
        }
    }


    /**
     * Receives every result of this service; each call is skipped while no callback is set.
     */
    public interface EPRemoteAlarmCallback {
        void onGetAlarmFileFailed(int code);

        void onGetAlarmFileSucceed(ArrayList<PushAlarmFile> pushAlarmFiles);

        void onConnectDeviceSucceed();

        void onConnectDeviceFailed(int errorcode);

        void onDownloadFailed(int code);

        void onDownloadFinish(ByteBuffer buffers);

        void onDownloadVideoRate(int rate);

        void onDownloadVideoFailed();
    }

    public class PushAlarmCallback implements LTPushAlarmController.LTPushAlarmControlCallBack {

        @Override
        public void onGetAlarmFileFailed(int code) {
            if (callback != null) {
                callback.onGetAlarmFileFailed(code);
            }
        }

        @Override
        public void onGetAlarmFileSucceed(ArrayList<PushAlarmFile> alarmFile) {
            if (callback != null) {
                // The list is reversed in place before it is handed over, and only when a callback
                // is set.
                Collections.reverse(alarmFile);
                callback.onGetAlarmFileSucceed(alarmFile);
            }
        }

        @Override
        public void onConnectDeviceSucceed() {
            // Any earlier timer is cancelled first so repeated connects never leave two keep-alive
            // timers running.
            stopTimerTask();
            if (timer == null) {
                timer = new Timer();
            }
            if (timerTask == null) {
                timerTask = new ALiveTimerTask();
            }
            // First run 20 s after connecting, then every 20 s (20 * 1000 ms), until a connect
            // failure, stopDownloadImage or unbind cancels it.
            timer.schedule(timerTask, 20 * 1000, 20 * 1000);    //should keep alive
            if (callback != null) {
                callback.onConnectDeviceSucceed();
            }
        }

        @Override
        public void onConnectDeviceFailed(int errorcode) {
            stopTimerTask();
            if (callback != null) {
                callback.onConnectDeviceFailed(errorcode);
            }
        }

        @Override
        public void onDownloadFailed(int errorcode) {
            if (callback != null) {
                callback.onDownloadFailed(errorcode);
            }
        }

        @Override
        public void onDownloadFinish(ByteBuffer buffers) {
            if (callback != null) {
                callback.onDownloadFinish(buffers);
            }
        }
    }

    private class DownloadAlramCallback implements LTDataSourceController.DataSourceCallBack {

        /**
         * Empty callbacks in this class are ignored events; only end of file, disconnect, stream
         * format and media data drive the download.
         */
        @Override
        public void onConnecting() {

        }

        @Override
        public void onConnected(int arg0, String arg1, int arg2) {

        }

        @Override
        public void onEndOfFile(int result) {
            // Playback ended before 20 s were written, as when the camera's recording after the
            // alarm is shorter: what was written is the whole video.
            if (isDownloadVideo && recrodThread != null && recrodThread.getTime() > 0) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopDownload();
                        }
                    });
                }
                // Reported as 100 even when fewer than 20 s were recorded.
                if (callback != null) {
                    callback.onDownloadVideoRate(100);
                }
            } else if (isDownloadVideo) {
                // With nothing recorded, end of file is handled the same way as a failed download.
                onDisconnected(result);
            }
        }

        @Override
        public void onModeChanged(int arg0, String arg1, int arg2) {

        }

        @Override
        public void onDisconnected(int arg0) {
            // The partial file is deleted before the failure is reported; the stop is posted
            // through the handler rather than called here, and no stop happens while the handler
            // is null.
            if (recrodThread != null) {    //downlload failed
                recrodThread.deleteFile();
            }
            if (callback != null) {
                callback.onDownloadVideoFailed();
            }
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopDownload();
                    }
                });
            }
        }

        @Override
        public void onReConnecting() {

        }

        @Override
        public void onAuthorized(int result) {

        }

        @Override
        public void onPermision(int permission) {

        }

        @Override
        public void onDataRate(int rate) {

        }

        @Override
        public void onAVStreamFormat(byte[] arg0) {
            GlnkStreamFormat mediaFormat = GlnkStreamFormat.getGlnkStreamFormat(arg0);
            if (mediaFormat != null) {
                // Data type 2 is set on formats whose audio sample rate is at least 8000, before
                // the record thread is initialised with the format.
                if (mediaFormat.getAudioSampleRate() >= 8000) {
                    mediaFormat.setDataType(2);
                }
                // The recording must be initialised here, before frames are pushed, using the path
                // from startDownload; the template is added as comment metadata.
                recrodThread.initRecord(videoPath, mediaFormat.getVideofmt(), mediaFormat.getVideoWidth(), mediaFormat.getVideoHeight(),
                        mediaFormat.getAudiofmt(), mediaFormat.getAudioSampleRate(), mediaFormat.getAudioBitsPerSample(), mediaFormat.getAudioChannels());
                recrodThread.addMetaInfo("comment", template);
            } else {
                // A stream format that cannot be parsed fails the download in the same way as a
                // disconnect.
                if (recrodThread != null) {    //downlload failed
                    recrodThread.deleteFile();
                }
                if (callback != null) {
                    callback.onDownloadVideoFailed();
                }
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopDownload();
                        }
                    });
                }
            }
        }

        @Override
        public void onAudioData(byte[] audio1, int timestamp) {
            // Audio frames stop being written once video progress has passed 100.
            if (percent <= 100) {
                if (audio1 != null) {
                    audio = new byte[audio1.length];
                    System.arraycopy(audio1, 0, audio, 0, audio1.length);
                    // Each frame is copied before it is pushed, with 1 in the fourth argument
                    // where video frames pass 0.
                    recrodThread.pushVideoInfo(audio, audio.length, timestamp, 1, 0);
                }
            }
        }

        @Override
        public void onVideoData(byte[] video1, int len, int timestamp, boolean key) {
            if (isDownloadVideo) {
                if (recrodThread != null && recrodThread.getTime() >= 0) {
                    // Progress is recorded time over 20 s: getTime() of 5 gives 5 / 20 * 100 = 25,
                    // 20 gives 100 and a stop, and 21 gives 105, which is reported as it is.
                    percent = (int) ((recrodThread.getTime() * 1.0f) / 20.0 * 100);
                } else {
                    // With no record thread or a negative time, progress jumps to 100 and the
                    // download is stopped.
                    percent = 100;
                }
                if (percent >= 100) {
                    // The stop is only posted, so the frame that reaches the limit is still
                    // written and its rate reported before the stop runs.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                stopDownload();
                            }
                        });
                    }
                    if (video1 != null) {
                        video = new byte[video1.length];
                        System.arraycopy(video1, 0, video, 0, video1.length);
                        recrodThread.pushVideoInfo(video, video.length, timestamp, 0, key ? 1 : 0);
                    }
                    if (callback != null) {
                        callback.onDownloadVideoRate(percent);
                    }
                } else {
                    // Below the limit every non-null frame is written and the current percent is
                    // reported.
                    if (video1 != null) {
                        video = new byte[video1.length];
                        System.arraycopy(video1, 0, video, 0, video1.length);
                        recrodThread.pushVideoInfo(video, video.length, timestamp, 0, key ? 1 : 0);
                    }
                    if (callback != null) {
                        callback.onDownloadVideoRate(percent);
                    }
                }
            }
        }

        @Override
        public void onIOCtrlByManu(byte[] arg0) {

        }

        @Override
        public void onIOCtrl(int arg0, byte[] arg1) {

        }

        @Override
        public void onRemoteFileCtrlResp(int CMDID, int result) {
			/*
			 * 远程文件控制
			 * */
        }

        @Override
        public void onRemoteFileCtrlResp2(int arg0, int arg1) {
			/*
			 * 远程文件控制2
			 * */
        }

        @Override
        public void onRecvDevRecVersion(int gid, int version) {

        }

        @Override
        public void onTalkingResp(int arg0, int arg1, int arg2, int arg3, int arg4) {
			/*
			 * talk 响应
			 * */
        }

        @Override
        public void onSwitchStreamResp(byte[] arg0) {
			/*
			 * switch stream callback
			 * */
        }
    }
}
