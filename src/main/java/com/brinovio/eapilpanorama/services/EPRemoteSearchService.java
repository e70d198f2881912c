/*
 * Bound Android service that runs one device session for each purpose: the live or history stream,
 * the recording search, JSON command exchanges and firmware upgrade. Each session uses an SDK
 * controller that onBind creates and onUnbind stops. Clients get the instance through the binder,
 * register an EPLiveVideoCallback, then call the public methods; SDK callbacks forward results to
 * that callback. Boolean flags record which controller is running, so a repeated call stops the
 * earlier session first and onUnbind stops only what runs. History start and seek requests, and
 * stops triggered from SDK callbacks, are posted to RemoteHandler.
 */
package com.brinovio.eapilpanorama.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brinovio.core.BrinovioWeakHandler;
import com.brinovio.eapilpanorama.callback.EPLiveVideoCallback;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.CameraSettingDao;
import com.brinovio.eapilpanorama.dao.JaldeZoHisDao;
import com.brinovio.eapilpanorama.dao.JaldeZoResultDao;
import com.brinovio.eapilpanorama.utility.utils.EPDateUtils;
import com.google.gson.Gson;
import com.jaldezo.gsdk.controller.LTDataSourceController;
import com.jaldezo.gsdk.controller.LTSearchRemoteController;
import com.jaldezo.gsdk.controller.LTTransparentDataController;
import com.jaldezo.gsdk.controller.LTUpgradeDeviceController;
import com.jaldezo.gsdk.entry.FirmwareVersionBean;
import com.jaldezo.gsdk.protocol._TLV_V_VersionProgressResponse;
import com.simpleplayer.SimplePlayer;

import glnk.client.GlnkStreamFormat;
import glnk.client.GlnkSwitchRespFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.brinovio.master.utils.EPPriorityExecutor;

public class EPRemoteSearchService extends Service {
    private static final String TAG = EPRemoteSearchService.class.getName();
    /**
     * The same binder object is returned from every onBind; a client in the same process casts it
     * to EPRemoteSearchBinder to reach this service.
     */
    private final IBinder mBinder = new EPRemoteSearchBinder();
    private LTUpgradeDeviceController upgradeDeviceController;
    /**
     * True from start() until the upgrade session is stopped; loadDeviceInfo, upgradeDevice and
     * the keep-alive task do nothing while it is false.
     */
    private boolean isStarted;
    private LTSearchRemoteController remotrController = null;
    /**
     * Recordings from the search: type 2 items go to jaldeZoMotionHisDao and all other types to
     * jaldeZoNormalHisDao, and both list objects are handed to the callback as they are.
     */
    private List<JaldeZoHisDao> jaldeZoNormalHisDao;
    private List<JaldeZoHisDao> jaldeZoMotionHisDao;
    private boolean isSearchStarted = false;
    /**
     * Set from the end time passed to searchRemote; HisRunnable only tests it for null, so no
     * history request is sent until a search with a parsable end time has run.
     */
    private Date beginDate;
    private LTTransparentDataController resTransparentDataController = null;
    private LTDataSourceController dataSourceController = null;
    /**
     * Running sum of item counts reported by the search; results are delivered once the two lists
     * together hold this many entries. Only clearLocalHisVideo resets it.
     */
    private int count = 0;
    private Gson formatGson;
    /**
     * Created in onBind, so it is null before the first bind, which is why every post tests it.
     */
    private RemoteHandler remoteHandler;
    /**
     * hisGid, hisUsername, hisPwd and hisChannel are saved by playRemoteHis and read by
     * RemoteHandler; playRemoteHisAfterRecord reuses whatever the last playRemoteHis stored.
     */
    private String hisGid;
    private String hisUsername;
    private String hisPwd;
    private int hisChannel;
    /**
     * Receives every result this service forwards; while it is null, between onUnbind and the next
     * setLiveCallbackInterface, results are dropped.
     */
    private EPLiveVideoCallback liveCallbackInterface;
    /**
     * True while a resolution command is outstanding; onUnbind stops resTransparentDataController
     * only in that case.
     */
    private boolean isSetRes;
    public boolean isSetStatus = false;
    public boolean isOpenController = false;
    // 是否连接
    private boolean isConnected = false;
    /**
     * True while dataSourceController streams live or history; the stop paths check it so the
     * controller is not stopped twice.
     */
    public boolean isStartPlay = false;

    /**
     * Message codes for RemoteHandler: a fresh history start, a start after recording, and a seek
     * within the running history stream.
     */
    private static final int EP_HIS_PLAY_TIME = 1;
    private static final int EP_HIS_PLAY_AFTER_RECORD = 2;
    private static final int EP_HIS_PLAY_SEEK = 3;
    /**
     * cameraSettingDao and fromGson are built on the first getDeviceInfoAll and reused by later
     * calls.
     */
    private CameraSettingDao cameraSettingDao = null;
    private Gson fromGson;
    private LTTransparentDataController dataController = null;
    /**
     * Set by getDeviceInfoAll and cleared once its reply is handled; DataCallBack ignores replies
     * while it is false.
     */
    private boolean isOpen = false;

    private DeviceAliveTimerTask deviceLiveTimer;

    private LTTransparentDataController transparentDataController = null;
    /**
     * True after a successful startTalk until stopTalk; sendAudioData sends only while it is set.
     */
    private boolean isTalked = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind builds fresh lists, a new handler and new controllers, each with its own
        // callback object.
        formatGson = new Gson();
        jaldeZoNormalHisDao = new ArrayList<>();
        jaldeZoMotionHisDao = new ArrayList<>();
        remoteHandler = new RemoteHandler(this);
        remotrController = LTSearchRemoteController.newInstanse();
        remotrController.setTransparentCallback(new SearchRemoteCallBack());
        transparentDataController = LTTransparentDataController.newInstanse();
        transparentDataController.setTransparentCallback(new TransparentDataCallback());

        // A separate controller for device-info queries, so its replies reach DataCallBack and not
        // TransparentDataCallback, which serves camera-status commands.
        dataController = LTTransparentDataController.newInstanse();
        dataController.setTransparentCallback(new DataCallBack());

        upgradeDeviceController = LTUpgradeDeviceController.newInstance();
        upgradeDeviceController.setCallBack(new EPRemoteDeviceInfoCallback());
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Each controller is stopped only if its flag shows it running, and the flag is cleared
        // first. The stream, search and resolution controllers are also set to null when stopped
        // here, so searchRemote does nothing until the next onBind creates a new search
        // controller.
        if (dataSourceController != null) {
            if (isStartPlay) {
                isStartPlay = false;
                Log.e(TAG, "onUnbind " + "dataSourceController stop");
                dataSourceController.stop();
                dataSourceController = null;
            }
        }
        if (transparentDataController != null) {
            if (isOpenController) {
                isOpenController = false;
                Log.e(TAG, "onUnbind " + "transparentDataController stop");
                transparentDataController.stop();
            }
        }
        if (remotrController != null) {
            if (isSearchStarted) {
                Log.e(TAG, "onUnbind " + "remotrController stop");
                isSearchStarted = false;
                remotrController.stop();
                remotrController = null;
            }
        }
        if (resTransparentDataController != null) {
            if (isSetRes) {
                isSetRes = false;
                resTransparentDataController.stop();
                resTransparentDataController = null;
            }
        }
        if (isStarted) {
            if (upgradeDeviceController != null) {
                Log.e(TAG, "onUnbind " + "upgradeDeviceController stop");
                upgradeDeviceController.stop();
                isStarted = false;
            }
        }
        // The keep-alive task is cancelled before the upgrade controller is dropped, so the timer
        // no longer reaches it.
        cancelKeepAlive();
        upgradeDeviceController = null;
        jaldeZoMotionHisDao.clear();
        jaldeZoNormalHisDao.clear();
        // With the callback gone, results from SDK callbacks that still arrive after unbinding are
        // not forwarded.
        liveCallbackInterface = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "destory remote service");
        super.onDestroy();
    }

    /**
     * Needs an upgrade session opened by start(); the reply arrives through
     * EPRemoteDeviceInfoCallback.onDeviceInfo.
     */
    public void loadDeviceInfo() {
        if (upgradeDeviceController != null) {
            if (isStarted) {  //检测设备信息
                upgradeDeviceController.loadDeviceInfo();
            }
        }
    }

    /**************************************历史数据处理逻辑*****************************************/

    /**
     * 清理本地的数据
     */
    public void clearLocalHisVideo() {
        if (jaldeZoMotionHisDao != null) {
            jaldeZoMotionHisDao.clear();
        }
        if (jaldeZoNormalHisDao != null) {
            jaldeZoNormalHisDao.clear();
        }
        // Resetting count with the lists keeps the completion check in SearchRemoteCallBack
        // comparing totals from a single search.
        count = 0;
    }


    /**************************************升级逻辑********************************************/

    public void start(String gid, String username, String password, int channel) {
        // Does nothing before onBind or after onUnbind, when upgradeDeviceController is null.
        if (upgradeDeviceController != null) {
            if (isStarted) {
                Log.e(TAG, "upgradeDeviceController start stop");
                upgradeDeviceController.stop();   //防止没有停止的情况下重新启动
                isStarted = false;
            }
            // Any earlier keep-alive task is cancelled before a new one is scheduled, so one task
            // sends keep-alives. The first goes out 19 seconds (19 * 1000 ms) after start, then
            // one every 19 seconds.
            cancelKeepAlive();
            deviceLiveTimer = new DeviceAliveTimerTask();
            new Timer().schedule(deviceLiveTimer, 19 * 1000, 19 * 1000);
            upgradeDeviceController.start(gid, username, password, channel);
            isStarted = true;
        }

    }


    /**
     * Cancelling the task stops its future runs; with no task scheduled the call does nothing.
     */
    public void cancelKeepAlive() {
        if (deviceLiveTimer != null) {
            deviceLiveTimer.cancel();
            deviceLiveTimer = null;
        }
    }

    /**
     * 停止升级
     */
    public void stopUpgradeDevice(boolean isSuccessed) {
        // isSuccessed true just ends the session after a finished upgrade; false first asks the
        // controller to abort the upgrade and then ends it. In both cases the keep-alive task
        // stays scheduled but sends nothing, since isStarted is now false.
        if (upgradeDeviceController != null) {
            if (isStarted) {
                if (isSuccessed) {
                    upgradeDeviceController.stop();
                    isStarted = false;
                } else {
                    upgradeDeviceController.stopUpgradeDevice();
                    upgradeDeviceController.stop();
                    isStarted = false;
                }
            }
        }
    }

    /**
     * Runs on the Timer's own thread, not on the handler's.
     */
    private class DeviceAliveTimerTask extends TimerTask {

        @Override
        public void run() {
            sendKeepAlive();
        }
    }

    /**
     * 开启直播
     *
     * @param gid      GID
     * @param username 账号
     * @param password 密码
     * @param position 码流类型
     */
    public void play(String gid, String username, String password, int position) {
        // An earlier stream is stopped and its controller dropped only if isStartPlay is set; a
        // new controller is then created in every case. position is passed as the stream type,
        // while the channel is fixed at 0.
        if (dataSourceController != null) {
            if (isStartPlay) {
                isStartPlay = false;
                dataSourceController.stop();
                dataSourceController = null;
            }
        }
        dataSourceController = LTDataSourceController.newInstance();
        dataSourceController.setDataListenerCallback(new DataSourceResultCallBack());
        dataSourceController.setStreamType(position);
        dataSourceController.start(gid, username, password, 0);
        isStartPlay = true;
        // Clearing isPlayHis makes the next playRemoteHis restart playback at a time instead of
        // seeking.
        isPlayHis = false;
    }

    /**
     * 开启对讲
     */
    public boolean startTalk() {
        // Talk needs a controller and isConnected, which onAVStreamFormat sets once a stream
        // format arrives; an SDK return of 0 counts as success.
        if (dataSourceController != null) {
            if (isConnected) {
                isTalked = dataSourceController.startTalk() == 0 ? true : false;
            } else {
                isTalked = false;
            }
            return isTalked;
        } else {
            return false;
        }
    }

    /**
     * 关闭通话
     */
    public boolean stopTalk() {
        if (dataSourceController != null) {
            // isTalked is cleared whatever stopTalk returns, so sendAudioData no longer sends
            // audio; the result reports whether stopping succeeded (0).
            isTalked = false;
            return dataSourceController.stopTalk() == 0;
        } else {
            return false;
        }
    }

    /**
     * 关闭直播
     */
    public void stopLive() {
        // Unlike play, the controller is kept, so RemoteHandler can call startRemote on the same
        // instance right after.
        if (dataSourceController != null) {
            if (isStartPlay) {
                dataSourceController.stop();
                isStartPlay = false;
            }
        }
    }

    /**
     * 搜索录像数据
     *
     * @param gid          GID
     * @param username     账号
     * @param password     密码
     * @param position     通道号
     * @param timeBegining 开始时间
     * @param timeEnd      结束时间
     */
    public void searchRemote(String gid, String username, String password, int position, String
            timeBegining, String timeEnd) {
        // Does nothing once onUnbind has dropped remotrController. A running search is stopped
        // first so that one search runs at a time; the lists and count are not cleared here, so
        // callers use clearLocalHisVideo to start from zero.
        if (remotrController != null) {
            if (isSearchStarted) {
                remotrController.stop();
                Log.e(TAG, "remotrController stop controller");
                isSearchStarted = false;
            }
            remotrController.start(gid, username, password, position, timeBegining, timeEnd);
            isSearchStarted = true;
            Log.e(TAG, "remotrController searchRemote start" + " startTime: " + timeBegining + " endTime: " + timeEnd);
            // The end time must match sdf's pattern; if it does not parse, the error is printed
            // and beginDate keeps its earlier value.
            try {
                beginDate = new Date(sdf.parse(timeEnd).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Field initializers run when the service is constructed, so sdf is ready before searchRemote
     * runs although it is declared below it.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());


    /**
     * 停止搜索录像数据
     */
    public void stopSearchRemote() {
        // Stops only a running search; the controller is kept for the next searchRemote.
        if (isSearchStarted) {
            if (remotrController != null) {
                isSearchStarted = false;
                remotrController.stop();
            }
        }
    }

    /**
     * 设置录像分辨率
     */
    public void setConfiguration(String gid, String value) {
        // The controller and its callback are created on first use and then reused;
        // ResTranparentCallback stops it, without setting it to null, after each reply or failure.
        if (resTransparentDataController == null) {
            resTransparentDataController = LTTransparentDataController.newInstanse();
            resTransparentDataController.setTransparentCallback(new ResTranparentCallback());
        }
        CameraSettingDao settingDao = new CameraSettingDao();
        settingDao.setCMD("set_resolution");
        settingDao.setPAR(value);
        // The command is the Gson JSON form of a CameraSettingDao, turned into bytes with the
        // platform's default charset.
        String json = formatGson.toJson(settingDao);
        // Unlike the other commands, the login values and channel are fixed in this call rather
        // than passed in.
        resTransparentDataController.startTransformManuData(json.getBytes(), gid, "admin", "admin", 0);
        isSetRes = true;
    }

    /******************************************播放录像相关回调***************************************/

    private boolean isPlayHis = false;

    /**
     * 播放录像
     *
     * @param gid
     * @param username 账号
     * @param pwd      密码
     * @param channel  通道号
     */
    public void playRemoteHis(String gid, String username, String pwd, int channel) {
        // Saved first because the handler reads them later, after HisRunnable has run on the
        // executor.
        hisGid = gid;
        hisUsername = username;
        hisPwd = pwd;
        hisChannel = channel;
        // The start time is worked out on the app's priority executor at HIGH priority; the
        // controller calls happen afterwards on the handler.
        EPApplication.getInstance().getExecutor().execute(
                new EPPriorityExecutor.EPPriorityRunnable(EPPriorityExecutor.EPRunnablePriority.HIGH
                        , new HisRunnable(false)));
    }

    /**
     * 录像创建之后播放
     */
    public void playRemoteHisAfterRecord() {
        // Takes no connection values: it relies on hisGid and the others left by an earlier
        // playRemoteHis.
        EPApplication.getInstance().getExecutor().execute(
                new EPPriorityExecutor.EPPriorityRunnable(EPPriorityExecutor.EPRunnablePriority.HIGH
                        , new HisRunnable(true)));
    }

    /**
     * Must be set after binding for any result to be delivered; onUnbind sets it back to null.
     */
    public void setLiveCallbackInterface(EPLiveVideoCallback liveCallbackInterface) {
        this.liveCallbackInterface = liveCallbackInterface;
    }

    private class HisRunnable implements Runnable {
        private boolean isAfterRecord;

        /**
         * true selects EP_HIS_PLAY_AFTER_RECORD whatever isPlayHis holds; false chooses between
         * start and seek.
         */
        HisRunnable(boolean isAllData) {
            this.isAfterRecord = isAllData;
        }

        @Override
        public void run() {
            // Until a search has set beginDate, the request is dropped without any message.
            if (beginDate == null) {
                return;
            }
            // Defaults to the current time; an app-wide play time, when set, replaces it after
            // EPDateUtils converts it to milliseconds.
            long seekTime = System.currentTimeMillis();
            String timeBegin = EPApplication.getInstance().getPlayHisTime();
            if (timeBegin != null && (!timeBegin.isEmpty())) {
                long playRemoteTime = EPDateUtils.transferFromtDateWithS(EPApplication.getInstance().getPlayHisTime());
                seekTime = playRemoteTime;
            }
            // This Calendar, in the device's default time zone, is passed whole to startRemote or
            // split into fields for a seek.
            Calendar timeNow = Calendar.getInstance();
            timeNow.setTimeInMillis(seekTime);
            Log.e("PlayRemoteHis", EPDateUtils.translateFromatThree(seekTime));
            if (isAfterRecord) {
                Message beginMsg = Message.obtain();
                beginMsg.what = EP_HIS_PLAY_AFTER_RECORD;
                beginMsg.obj = timeNow;
                remoteHandler.sendMessage(beginMsg);
            } else {
                // isPlayHis is false after play() or a dropped connection and true after a
                // history start, so the first request restarts the stream at the chosen time and
                // later ones only seek within it.
                if (!isPlayHis) {
                    Message message = Message.obtain();
                    message.what = EP_HIS_PLAY_TIME;
                    message.obj = timeNow;
                    remoteHandler.sendMessage(message);
                } else {
                    Message message = Message.obtain();
                    message.what = EP_HIS_PLAY_SEEK;
                    message.obj = timeNow;
                    remoteHandler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Holds the service weakly, so a message queued for a service that has been collected is
     * dropped by the null check below.
     */
    private static class RemoteHandler extends BrinovioWeakHandler<EPRemoteSearchService> {
        RemoteHandler(EPRemoteSearchService activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            EPRemoteSearchService service = getOwner();
            if (service == null) return;

            switch (msg.what) {
                // EP_HIS_PLAY_TIME and EP_HIS_PLAY_AFTER_RECORD act alike: stop the live stream if
                // one runs, then start history on the same controller with the saved values. Both
                // need a controller left by an earlier play(); without one nothing happens.
                case EP_HIS_PLAY_TIME:
                    Calendar beginTime = (Calendar) msg.obj;
                    if (service.dataSourceController != null) {
                        service.stopLive();
                        service.dataSourceController.startRemote(service.hisGid, service.hisUsername, service.hisPwd
                                , service.hisChannel, beginTime);
                        service.isPlayHis = true;
                        // isStartPlay is set again so that stopLive and onUnbind also stop the
                        // history stream.
                        service.isStartPlay = true;
                    }
                    break;
                case EP_HIS_PLAY_AFTER_RECORD:
                    Calendar beginTime1 = (Calendar) msg.obj;
                    if (service.dataSourceController != null) {
                        service.stopLive();
                        service.dataSourceController.startRemote(service.hisGid, service.hisUsername, service.hisPwd
                                , service.hisChannel, beginTime1);
                        service.isPlayHis = true;
                        service.isStartPlay = true;
                    }
                    break;
                case EP_HIS_PLAY_SEEK:
                    Calendar seekTime = (Calendar) msg.obj;
                    if (service.dataSourceController != null) {
                        // Calendar.MONTH counts from 0, hence the +1: a time in March reads 2 and
                        // is sent as 3. The hour is taken on the 24-hour clock.
                        service.dataSourceController.seekToPlayRemote(seekTime.get(Calendar.YEAR), seekTime.get(Calendar.MONTH) + 1,
                                seekTime.get(Calendar.DAY_OF_MONTH), seekTime.get(Calendar.HOUR_OF_DAY),
                                seekTime.get(Calendar.MINUTE), seekTime.get(Calendar.SECOND));
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * @return 发送音频数据
     */
    public boolean sendAudioData(byte[] data, int offset, int length) {
        // Returns true only when a controller exists, talk is on and the SDK returns 0; data,
        // offset and length go to the SDK unchanged.
        if (dataSourceController != null) {
            if (isTalked) {
                int result = dataSourceController.sendAudioData(data, offset, length);
                if (result == 0) {
                    return true;
                }else {
                    return false;
                }
            }
            return false;
        }
        return false;
    }


    /**
     * Lets a same-process client call the service's public methods directly once bound.
     */
    public class EPRemoteSearchBinder extends Binder {
        // 获取Service对象
        public EPRemoteSearchService getService() {
            return EPRemoteSearchService.this;
        }
    }

    /*********************************************回调************************************************/

    private class DataSourceResultCallBack implements LTDataSourceController.DataSourceCallBack {

        @Override
        public void onConnected(int serverMod, String gid, int channel) {
            // Connection details are passed through unchanged; like the other forwards, this is
            // skipped when no callback is set.
            if (liveCallbackInterface != null) liveCallbackInterface.onConnected(serverMod, gid, channel);
        }

        @Override
        public void onConnecting() {

        }

        @Override
        public void onModeChanged(int mode, String serverIP, int serverPort) {
        }

        @Override
        public void onRecvDevRecVersion(int version, int reserve) {
        }

        /**
         * The played-back recordings ended: back to live view, as the timeline's end does.
         */
        @Override
        public void onEndOfFile(int result) {
            LocalBroadcastManager.getInstance(EPRemoteSearchService.this).sendBroadcast(new Intent("BACK_TO_REAL"));
        }

        @Override
        public void onReConnecting() {

        }

        @Override
        public void onAuthorized(int errorCode) {
        }

        @Override
        public void onDataRate(int rate) {
        }

        /**
         * Called on the SDK's thread; the stop is posted to the handler thread, and the controller
         * instance is kept for later reuse. A history request after it starts playback anew: the
         * flag is cleared and the stop queued before the screen hears of the drop and reconnects.
         */
        @Override
        public void onDisconnected(int errorCode) {
            isPlayHis = false;
            if (remoteHandler != null) {
                remoteHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dataSourceController != null) {
                            dataSourceController.stop();
                        }
                        isStartPlay = false;
                    }
                });
            }
            if (liveCallbackInterface != null) liveCallbackInterface.onDisconnected(errorCode);
        }

        @Override
        public void onPermision(int type) {
            // Type 0x81 reports false to onCameraCloseStatus and stops the stream on the handler
            // thread; any other type reports true and leaves the stream running.
            if (type == 0x81) {
                if (liveCallbackInterface != null) {
                    liveCallbackInterface.onCameraCloseStatus(false);
                }
                if (remoteHandler != null) {
                    remoteHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dataSourceController != null) {
                                dataSourceController.stop();
                            }
                            isStartPlay = false;
                        }
                    });
                }
            } else {
                if (liveCallbackInterface != null) {
                    liveCallbackInterface.onCameraCloseStatus(true);
                }
            }
        }

        @Override
        public void onAVStreamFormat(byte[] bytes) {
            // streamFormat is null when parsing fails and is forwarded as null. A format with an
            // audio sample rate of 8000 or more gets data type 2 before it is forwarded.
            GlnkStreamFormat streamFormat = GlnkStreamFormat.getGlnkStreamFormat(bytes);
            if (streamFormat != null) {
                if (streamFormat.getAudioSampleRate() >= 8000) {
                    streamFormat.setDataType(2);
                }
            }
            // Set for every format, including a null one; startTalk requires it.
            isConnected = true;
            if (liveCallbackInterface != null) liveCallbackInterface.onAVStreamFormat(streamFormat);
        }

        @Override
        public void onVideoData(final byte[] data, final int datalen, final int codecId, final boolean isKeyFrame) {
            // Frame arrays are passed through as received, with no copy made here.
            if (liveCallbackInterface != null)
                liveCallbackInterface.onVideoData(data, datalen, codecId, isKeyFrame);
        }

        @Override
        public void onAudioData(byte[] data, int dataLen) {
            if (liveCallbackInterface != null) liveCallbackInterface.onAudioData(data, dataLen);
        }

        @Override
        public void onRemoteFileCtrlResp(int type, int state) {
            // Both reply variants end up in the same onSeekCtlResult.
            if (liveCallbackInterface != null) liveCallbackInterface.onSeekCtlResult(type, state);
        }

        @Override
        public void onRemoteFileCtrlResp2(int arg0, int arg1) {
            if (liveCallbackInterface != null) liveCallbackInterface.onSeekCtlResult(arg0, arg1);
        }

        @Override
        public void onTalkingResp(int arg0, int channelid, int arg2, int arg3, int arg4) {
            // arg0 equal to 1 becomes true and any other value false; the rest pass through
            // unchanged.
            if (liveCallbackInterface != null)
                liveCallbackInterface.onTalkingChannelCreated(arg0 == 1 ? true : false, channelid
                        , arg2, arg3, arg4);
        }

        @Override
        public void onSwitchStreamResp(byte[] arg0) {
            GlnkSwitchRespFormat glnkSwitchRespFormat = null;
            // A parse error is printed and swallowed, so the callback then receives null.
            try {
                glnkSwitchRespFormat = GlnkSwitchRespFormat.getGlnkSwitchRespFormat(arg0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (liveCallbackInterface != null)
                liveCallbackInterface.onSwitchRespCallback(glnkSwitchRespFormat);
        }

        @Override
        public void onIOCtrl(int arg0, byte[] arg1) {
        }

        @Override
        public void onIOCtrlByManu(byte[] arg0) {
        }
    }

    private class ResTranparentCallback implements LTTransparentDataController.LTTransparentDataCallback {

        @Override
        public void onTransformDataFailed(int errorCode) {
            // False is reported at once; the stop is posted so it runs on the handler thread
            // rather than inside this callback.
            if (liveCallbackInterface != null) liveCallbackInterface.onSetResResult(false);
            if (remoteHandler != null) {
                remoteHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resTransparentDataController != null) {
                            isSetRes = false;
                            resTransparentDataController.stop();
                        }
                    }
                });
            }
        }

        @Override
        public void onIOCtrl(int arg0, byte[] arg1) {
        }

        @Override
        public void onIOCtrlByManu(byte[] arg0) {
            String response = new String(arg0);
            // The reply is read as JSON into a JaldeZoResultDao; CODE 0 counts as success and any
            // other value as failure.
            JaldeZoResultDao resultDao = formatGson.fromJson(response, JaldeZoResultDao.class);
            if (liveCallbackInterface != null) {
                liveCallbackInterface.onSetResResult(resultDao.getCODE() == 0);
            }
            if (remoteHandler != null) {
                remoteHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resTransparentDataController != null) {
                            isSetRes = false;
                            resTransparentDataController.stop();
                        }
                    }
                });
            }
        }
    }


    private class SearchRemoteCallBack implements LTSearchRemoteController.LTSearchRemoteCallback {

        @Override
        public void onSearchRemoteFailed(int errorCode) {

        }

        @Override
        public void onSearchRemoteItemResult(int type, int itemCount) {
            // A count is added only when it is positive and either the type is non-negative or no
            // callback is set; otherwise the lists collected so far are delivered as they are.
            if (itemCount > 0 && (type >= 0 || liveCallbackInterface == null)) {
                // Counts and items are matched whichever comes first. With 3 items already stored,
                // a count of 3 gives 3 == 3 and delivers here; if the count comes first,
                // onRemoteFileSearchItem delivers on the third item.
                count += itemCount;  // 储存已经收了多少个数据
                if ((jaldeZoNormalHisDao.size() + jaldeZoMotionHisDao.size() == count)) {
                    if (liveCallbackInterface != null) {
                        liveCallbackInterface.onHisVideoCallback(jaldeZoNormalHisDao, jaldeZoMotionHisDao);
                        closeSearchGate();
                    }
                }
            } else {
                // A zero or negative count, or a negative type, ends the search with the lists as
                // they are, possibly empty.
                if (liveCallbackInterface != null) {
                    liveCallbackInterface.onHisVideoCallback(jaldeZoNormalHisDao, jaldeZoMotionHisDao);
                    closeSearchGate();
                }
            }
        }

        /**
         * 关闭搜索远程数据通道
         */
        private void closeSearchGate() {
            // The stop is posted to the handler and rechecks isSearchStarted when it runs, so it
            // does nothing if the search has already been stopped.
            if (remoteHandler != null) {
                remoteHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (remoteHandler != null) {
                            if (isSearchStarted) {
                                Log.e(TAG, "remotrController stop controller");
                                remotrController.stop();
                                isSearchStarted = false;
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onSearchRemoteFileResult(int type, int locatTime) {

        }

        @Override
        public void onRemoteFileSearchItem(int type, Calendar startTime, Calendar endTime) {

            // Items are stored only while a callback is set. After each item is added, results are
            // delivered once the stored total reaches a reported count.
            if (liveCallbackInterface != null) {
                JaldeZoHisDao jaldeZoHisDao = new JaldeZoHisDao();
                jaldeZoHisDao.setStartTime(startTime);
                jaldeZoHisDao.setEndTime(endTime);
                jaldeZoHisDao.setType(type);
                if (type != 2) {
                    jaldeZoNormalHisDao.add(jaldeZoHisDao);
                } else {
                    jaldeZoMotionHisDao.add(jaldeZoHisDao);
                }
                if ((count > 0) && ((jaldeZoMotionHisDao.size() + jaldeZoNormalHisDao.size()) == count)) {
                    liveCallbackInterface.onHisVideoCallback(jaldeZoNormalHisDao, jaldeZoMotionHisDao);
                    closeSearchGate();
                }
            }
        }

        @Override
        public void onRemoteFilename(String filename) {

        }
    }


    /**
     * Returns -1 when nothing is playing; otherwise the SDK result of switchStream with first
     * argument 0 and second 7 when isHigh is true, 6 when false.
     */
    public int switchResolution(boolean isHigh) {
        int result = -1;
        if (dataSourceController != null) {
            if (isStartPlay) {
                if (isHigh) {
                    result = dataSourceController.switchStream(0, 7);
                } else {
                    result = dataSourceController.switchStream(0, 6);
                }
            }
        }
        return result;
    }

    public void getDeviceInfoAll(String gid, String username, String psw, int flag) {
        // Checked against transparentDataController but sent through dataController; onBind
        // creates both together.
        if (transparentDataController != null) {
            if (cameraSettingDao == null) {
                cameraSettingDao = new CameraSettingDao();
                fromGson = new Gson();
            }
            // CMD and PAR are set again on each call, since the same dao object is reused.
            cameraSettingDao.setCMD("get_all_status");
            cameraSettingDao.setPAR("");
            dataController.startTransformManuData(fromGson.toJson(cameraSettingDao, CameraSettingDao.class).getBytes(), gid, username, psw, flag);
            // isOpen lets DataCallBack forward the reply; after it does, a posted task clears the
            // flag and stops dataController.
            isOpen = true;
        }
    }

    /**
     * isOpen true mutes the player with volume 0; false sets volume 65. A null player is left
     * alone.
     */
    public void setStreamMute(boolean isOpen, SimplePlayer player) {
        if (isOpen) {
            if (player != null) {
                player.setVolume(0);
            }
        } else {
            if (player != null) {
                player.setVolume(65);
            }
        }
    }

    public void setCameraStatus(String gid, String username, String psw, int flag) {
        if (transparentDataController != null) {
            // TransparentDataCallback clears isSetStatus and isOpenController after the reply or a
            // failure; onUnbind stops the controller while isOpenController is still set. Each
            // call builds a new CameraSettingDao, unlike getDeviceInfoAll.
            isSetStatus = true;
            CameraSettingDao cameraSettingDao = new CameraSettingDao();
            cameraSettingDao.setCMD("set_camera_status");
            cameraSettingDao.setPAR("wake_up");
            transparentDataController.startTransformManuData(formatGson.toJson(cameraSettingDao, CameraSettingDao.class).getBytes()
                    , gid, username, psw, flag);
            isOpenController = true;
        }
    }

    /**
     * 发送心跳
     */
    private void sendKeepAlive() {
        // Called from the Timer thread; sends nothing once the session has stopped or onUnbind has
        // dropped the controller.
        if (upgradeDeviceController != null) {
            if (isStarted) {
                upgradeDeviceController.sendKeepALive();
            }
        }
    }

    /**
     * Status, progress and failures of the upgrade then arrive through EPRemoteDeviceInfoCallback;
     * nothing happens before start().
     */
    public void upgradeDevice() {
        if (upgradeDeviceController != null) {
            if (isStarted) {
                upgradeDeviceController.upgradeDevice();
            }
        }
    }

    private class DataCallBack implements LTTransparentDataController.LTTransparentDataCallback {

        @Override
        public void onTransformDataFailed(int arg0) {
        }

        @Override
        public void onIOCtrl(int arg0, byte[] arg1) {
        }

        @Override
        public void onIOCtrlByManu(byte[] arg0) {
            if (dataController != null) {
                // Only the reply to a request made by getDeviceInfoAll, with isOpen set, is passed
                // on; the posted task then stops dataController.
                if (isOpen) {
                    String response = new String(arg0);
                    if (liveCallbackInterface != null) {
                        liveCallbackInterface.onDeviceResult(response);
                    }
                    if (remoteHandler != null) {
                        remoteHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                isOpen = false;
                                Log.e(TAG, "dataController onIOCtrlByManu stop");
                                dataController.stop();
                            }
                        });
                    }
                }
            }
        }
    }


    private class TransparentDataCallback implements LTTransparentDataController.LTTransparentDataCallback {

        @Override
        public void onTransformDataFailed(int errorCode) {
            // A failure is reported as a built result with CODE -1 and DESC "Failed", so the
            // callback receives the same type as on success.
            JaldeZoResultDao jaldeZoResultDao = new JaldeZoResultDao();
            jaldeZoResultDao.setCODE(-1);
            jaldeZoResultDao.setDESC("Failed");
            if (liveCallbackInterface != null) {
                liveCallbackInterface.onOpenCamerStatus(jaldeZoResultDao);
            }
            // isSetStatus is cleared at once here, while the reply path clears it in the posted
            // task.
            isSetStatus = false;
            if (remoteHandler != null) {
                remoteHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isOpenController = false;
                        transparentDataController.stop();
                    }
                });
            }
        }

        @Override
        public void onIOCtrl(int arg0, byte[] arg1) {
        }

        @Override
        public void onIOCtrlByManu(byte[] arg0) {
            String response = new String(arg0);
            // The parsed result is passed on whole; the posted stop runs only if isOpenController
            // is still set, so it is skipped when onUnbind has already stopped the controller.
            JaldeZoResultDao resultDao = formatGson.fromJson(response, JaldeZoResultDao.class);
            if (liveCallbackInterface != null) {
                liveCallbackInterface.onOpenCamerStatus(resultDao);
            }
            if (remoteHandler != null) {
                remoteHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isSetStatus = false;
                        if (isOpenController) {
                            isOpenController = false;
                            transparentDataController.stop();
                        }
                    }
                });
            }
        }
    }

    private class EPRemoteDeviceInfoCallback implements LTUpgradeDeviceController.LTCallbackUpgradeDeviceCallback {
        @Override
        public void onUpgradeStatus(int status) {   //升级的状态值
            // Upgrade status codes are passed through unchanged.
            if (liveCallbackInterface != null)
                liveCallbackInterface.onUpgradeStatus(status);
        }


        @Override
        public void onUpgradeFailed(int status) {   //升级失败错误码
            if (liveCallbackInterface != null)
                liveCallbackInterface.onUpgradeFailed(status);
        }

        @Override
        public void onDeviceInfo(FirmwareVersionBean firmwareVersionBean) {   //检测更新的回到
            // The bean is forwarded before it is logged.
            if (liveCallbackInterface != null) liveCallbackInterface.onDeviceInfo(firmwareVersionBean);

            Log.e("tag", "firmwareVersionBean--->" + firmwareVersionBean.toString());
        }

        @Override
        public void onUpgradeProgress(_TLV_V_VersionProgressResponse result) { //升级的进度
            // A missing result, or a total size of zero or less, is reported as onUpgradeFailed
            // with code 0, and no progress is forwarded.
            if (result == null || result.totalSize <= 0) {
                if (liveCallbackInterface != null)
                    liveCallbackInterface.onUpgradeFailed(0);
                return;
            }
            if (liveCallbackInterface != null)
                liveCallbackInterface.onUpgradeProgress(result);
        }

    }
}
