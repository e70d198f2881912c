/*
 * Bound Android service that holds the SDK controllers for one camera connection and passes their
 * results to a single EPLiveVideoCallback set by the client. onBind creates the Gson, the history
 * list, the handler and the search, transparent-data and upgrade controllers, so the other calls
 * expect the service to be bound first; onUnbind stops whatever its flags mark as running and
 * drops the callback. Live and playback video go through a LTDataSourceController that play()
 * replaces on each call. searchRemote() fills a list of recorded segments and sets beginDate,
 * which playRemoteHis() later offsets to start or seek playback. SDK callbacks that must stop a
 * controller post that step to remoteHandler, which also drives history playback from messages
 * built on the executor.
 */
package org.brinovio.player.services;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.jaldezo.gsdk.controller.LTDataSourceController;
import com.jaldezo.gsdk.controller.LTSearchRemoteController;
import com.jaldezo.gsdk.controller.LTTransparentDataController;
import com.jaldezo.gsdk.controller.LTUpgradeDeviceController;
import com.jaldezo.gsdk.entry.FirmwareVersionBean;
import com.jaldezo.gsdk.protocol._TLV_V_VersionProgressResponse;

import glnk.client.GlnkStreamFormat;
import glnk.client.GlnkSwitchRespFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.brinovio.master.utils.EPPriorityExecutor;
import org.brinovio.player.callback.EPLiveVideoCallback;
import org.brinovio.player.core.EPApplication;
import org.brinovio.player.dao.CameraSettingDao;
import org.brinovio.player.dao.JaldeZoHisDao;
import org.brinovio.player.dao.JaldeZoResultDao;

import tv.danmaku.ijk.media.eapilplayer.BrinovioWeakHandler;

public class EPRemoteSearchService extends Service {

    private static final String TAG = EPRemoteSearchService.class.getName();
    private final IBinder mBinder = new EPRemoteSearchBinder();
    /**
     * Created in onBind; searchRemote restarts it, and onUnbind stops and nulls it only when
     * isSearchStarted is set.
     */
    private LTSearchRemoteController remotrController = null;
    /**
     * Made on the first setConfiguration call and reused after that; isSetRes marks a request in
     * flight.
     */
    private LTTransparentDataController resTransparentDataController = null;
    private boolean isHighRes;
    /**
     * Replaced by each play(); isStart tells whether its session is running, and the stop paths
     * check both.
     */
    private LTDataSourceController dataSourceController = null;
    /**
     * Receives all forwarded SDK events; every callback checks it for null, since onUnbind clears
     * it.
     */
    private EPLiveVideoCallback liveCallbackInterface;
    private AudioManager mAudioManager;
    /**
     * Set once a stream format arrives; startTalk refuses to open the talk channel until then.
     */
    private boolean isConnected = false ;
    private LTUpgradeDeviceController upgradeDeviceController ;
    private LTTransparentDataController transparentDataController = null;
    /**
     * Gate for sendAudioData: true only after startTalk got 0 from the SDK.
     */
    private boolean isTalked = false ;
    private boolean isSearchStarted = false ;
    /**
     * Message what for the history start or seek request handled by RemoteHandler.
     */
    private static final int EP_HIS_PLAY_TIME = 0x01 ;
    /**
     * Parses the end bound given to searchRemote into beginDate.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * End of the last searched range; HisRunnable counts back from it, and it stays null until a
     * parse succeeds.
     */
    private Date beginDate ;
    private RemoteHandler remoteHandler ;
    private Gson formatGson ;
    /**
     * Connection details stored by playRemoteHis for the handler's startRemote call.
     */
    private String  hisGid,hisUsername,hisPwd ;
    private int hisChannel ;
    /**
     * False while live or idle, true once the handler has started remote playback; it decides
     * between startRemote and seek.
     */
    private boolean isPlayHis = false ;
    /**
     * Segments collected from the search callbacks; only onUnbind clears it, and the whole list
     * goes to onHisVideoCallback.
     */
    private List<JaldeZoHisDao> jaldeZoHisDaos ;
    /**
     * True while upgradeDeviceController has a started session; it guards the keep-alive, info,
     * upgrade and stop calls.
     */
    private boolean isStarted = false ;
    private DeviceAliveTimerTask deviceLiveTimer ;
    private Timer deviceTimer ;
    /**
     * Running total of items announced by onSearchRemoteItemResult; a search is reported once the
     * list size reaches it.
     */
    private int count = 0 ;
    private boolean isSetRes ;

    /**
     * Set while a wake-up request from setCameraStatus is waiting for its answer.
     */
    public boolean isSetStatus = false ;
    /**
     * True while transparentDataController has a request open, so that onUnbind and the callbacks
     * stop it only once.
     */
    public boolean isOpenController = false ;
    public boolean isStart = false ;

    /**
     * Takes the AudioManager from the application object because the service's own context is not
     * yet attached when the constructor runs.
     */
    public EPRemoteSearchService() {
        mAudioManager = (AudioManager) EPApplication.getInstance().getSystemService(AUDIO_SERVICE);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // All of these objects are built per bind, so methods that use formatGson, remoteHandler
        // or the list must not run before onBind.
        formatGson = new Gson() ;
        jaldeZoHisDaos = new ArrayList<>() ;
        remoteHandler = new RemoteHandler(this) ;
        remotrController = LTSearchRemoteController.newInstanse();
        remotrController.setTransparentCallback(new SearchRemoteCallBack());

        transparentDataController = LTTransparentDataController.newInstanse();
        transparentDataController.setTransparentCallback(new TransparentDataCallback());

        upgradeDeviceController = LTUpgradeDeviceController.newInstance();
        upgradeDeviceController.setCallBack(new EPRemoteDeviceInfoCallback());
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Flags are cleared and controllers nulled here so that stop steps still queued on
        // remoteHandler, which check them, find nothing to stop.
        if(null !=dataSourceController&&isStart){
            isStart = false ;

            Log.e(TAG,"onUnbind dataSourceController stop");
            dataSourceController.stop();
            dataSourceController = null;
        }

        if(transparentDataController!=null&&isOpenController){
            isOpenController = false ;
            Log.e(TAG,"onUnbind transparentDataController stop");
            // transparentDataController is stopped but kept, unlike the others; the next onBind
            // replaces it anyway.
            transparentDataController.stop();
        }

        if(null != remotrController && isSearchStarted){
            Log.e(TAG,"onUnbind remotrController stop");

            isSearchStarted = false;
            remotrController.stop();
            remotrController =  null ;
        }
        if(null != resTransparentDataController && isSetRes){
            isSetRes = false;
            resTransparentDataController.stop();
            resTransparentDataController =  null ;
        }

        if(isStarted && null != upgradeDeviceController) {
            Log.e(TAG,"onUnbind upgradeDeviceController stop");

            upgradeDeviceController.stop();
            isStarted = false ;
        }
        // The keep-alive task is cancelled whether or not a session was started, and the callback
        // is dropped last so no further events reach the client.
        cancelKeepAlive();
        upgradeDeviceController = null ;
        jaldeZoHisDaos.clear();
        liveCallbackInterface = null ;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.e(TAG,"destory remote service");
        super.onDestroy();
    }


    /**
     * Does nothing unless start() has opened a device session; the answer comes back through
     * onDeviceInfo.
     */
    public void loadDeviceInfo(){
        if(null != upgradeDeviceController && isStarted){
            upgradeDeviceController.loadDeviceInfo();
        }
    }

    /**
     * Opens a new device session, first stopping any running one and replacing the keep-alive
     * task; it does nothing before onBind or after onUnbind, since the controller is then null.
     */
    public void start(String gid,String username,String password,int chan){
        if(null != upgradeDeviceController) {
            if(isStarted){
                Log.e(TAG,"upgradeDeviceController start stop");
                upgradeDeviceController.stop();
                isStarted = false ; }

            cancelKeepAlive();
            deviceLiveTimer = new DeviceAliveTimerTask();
            deviceTimer = new Timer();
            // The first keep-alive comes after 19 s and then one every 19 s, on the Timer's own
            // thread; sendKeepAlive skips a tick if the session was stopped.
            deviceTimer.schedule(deviceLiveTimer,19000,19000);
            upgradeDeviceController.start(gid,username,password,chan);
            isStarted = true ;
        }
    }

    /**
     * Cancels only the task; a later start() schedules a new task on a new Timer.
     */
    public void cancelKeepAlive(){
        if(null!= deviceLiveTimer){
            deviceLiveTimer.cancel();
            deviceLiveTimer = null ;
        }
    }

    /**
     * On success the session is just closed; otherwise the upgrade is aborted before the session
     * is stopped. Both paths clear isStarted, which turns the keep-alive into a no-op.
     */
    public void stopUpgradeDevice(boolean isSuccess){
        if(null != upgradeDeviceController && isStarted){
            if(isSuccess){
                upgradeDeviceController.stop();
                isStarted = false ;
            } else {
                upgradeDeviceController.stopUpgradeDevice();
                upgradeDeviceController.stop();
                isStarted = false ;
            }
        }
    }

    /**
     * Starts a live stream on a new controller each call, stopping the previous one first so that
     * only one session runs; stream selects the stream type, and the channel passed is always 0.
     */
    public void play(String gid,String user,String passwd,int stream){
        if(null != dataSourceController && isStart){
            Log.e(TAG,"dataSourceController play stop");
            dataSourceController.stop();
            dataSourceController = null ;
            isStart = false ;
        }
        dataSourceController = LTDataSourceController.newInstance();
        dataSourceController.setDataListenerCallback(new DataSourceResultCallBack());
        dataSourceController.setStreamType(stream);
        dataSourceController.start(gid,user,passwd,0);
        isStart = true ;
        // Resetting isPlayHis makes the next history request start playback with startRemote
        // rather than seek.
        isPlayHis = false ;
    }

    /**
     * Opens the talk channel only after a stream format was received; isTalked records whether the
     * SDK returned 0, and the result of channel setup also arrives through onTalkingResp.
     */
    public boolean startTalk(){
        if(isConnected){
            isTalked =  (dataSourceController.startTalk() == 0);
            return isTalked;
        } else {
            isTalked = false ;
        }

        return false ;
    }

    public boolean stopTalk(){
        // isTalked is cleared so that sendAudioData stops sending; the result reports whether
        // stopping succeeded (return 0).
        isTalked = false ;
        return dataSourceController.stopTalk() == 0 ;
    }

    /**
     * Stops the session but keeps the controller, because the history handler reuses it for
     * startRemote right after.
     */
    public void stopLive(){
        if(null != dataSourceController && isStart){
            Log.e(TAG,"dataSourceController stopLive stop");
            dataSourceController.stop();
            isStart = false ;
        }
    }

    /**
     * Restarts the search with the given range; results arrive through SearchRemoteCallBack into
     * jaldeZoHisDaos.
     */
    public void searchRemote(String gid,String username,String pwd,int ch,String start,String end){
        if(null != remotrController){
            if(isSearchStarted){
                Log.e(TAG,"remotrController searchRemote stop");

                remotrController.stop();
                isSearchStarted = false ;
            }
             remotrController.start(gid,username,pwd,ch,start,end);
             isSearchStarted = true ;
             // end must match yyyy-MM-dd HH:mm:ss; if it does not, the trace is printed and
             // beginDate keeps its earlier value, which may still be null.
             try {
                 beginDate = new Date(sdf.parse(end).getTime());
             }catch (ParseException e){
                 e.printStackTrace();
             }
        }
    }

    /**
     * Sends a set_resolution command as JSON over a lazily created transparent controller, using
     * the fixed credentials and channel 0 written in the call; the answer goes to
     * ResTranparentCallback, which reports it and stops the controller.
     */
    public void setConfiguration(String gid,String res){
        if(null == resTransparentDataController){
            resTransparentDataController = LTTransparentDataController.newInstanse();
            resTransparentDataController.setTransparentCallback(new ResTranparentCallback());
        }

        CameraSettingDao cameraSettingDao = new CameraSettingDao();
        cameraSettingDao.setCMD("set_resolution");
        cameraSettingDao.setPAR(res);
        resTransparentDataController.startTransformManuData(formatGson.toJson(cameraSettingDao).getBytes(),gid,"admin","admin",0);
        isSetRes = true ;
    }

    /**
     * Stores the connection details and computes the start time off the calling thread; the actual
     * start or seek happens when RemoteHandler receives the message. It needs an earlier
     * searchRemote for beginDate and an earlier play for dataSourceController.
     */
    public void playRemoteHis(String gid,String username,String pwd,int ch,int min){
            hisGid = gid ;
            hisUsername = username ;
            hisPwd = pwd ;
            hisChannel = ch ;
            EPApplication.getInstance().getExecutor().execute(
                    new EPPriorityExecutor.EPPriorityRunnable(EPPriorityExecutor.EPRunnablePriority.HIGH,new HisRunnable(min)));
    }

    public void setLiveCallbackInterface(EPLiveVideoCallback liveCallbackInterface){
        this.liveCallbackInterface = liveCallbackInterface ;
    }

    /**
     * Returns false without calling the SDK unless talk was opened; otherwise it returns true only
     * when the SDK returns 0.
     */
    public boolean sendAudioData(byte[] audioData,int time,int length){
        return isTalked && dataSourceController.sendAudioData(audioData,time,length) == 0 ;
    }

    /**
     * Returns -1 when no live session runs, otherwise the SDK result of switchStream, with the
     * second argument chosen by isHighRes.
     */
    public int switchResolution(boolean isHighRes){
        int switchRet = -1 ;
        if (null != dataSourceController && isStart) {
            if (isHighRes) {
               switchRet =  dataSourceController.switchStream(0,7);
            } else {
                switchRet =  dataSourceController.switchStream(0,6);
            }
        }
        return switchRet ;
    }

    /**
     * Reads only the music stream volume; 0 counts as muted.
     */
    public boolean isMuteVoice(){
        int  volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) ;
        return volume <=0 ;
    }

    public void setStreamMute(boolean isMute){
        mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC,isMute);
    }

    /**
     * Sends a wake_up camera status command; isSetStatus and isOpenController stay set until
     * TransparentDataCallback answers or fails. Nothing is sent before onBind.
     */
    public void setCameraStatus(String gid,String username,String pwd,int ch){
        if(null != transparentDataController){
            isSetStatus = true ;
            CameraSettingDao cameraSettingDao = new CameraSettingDao();
            cameraSettingDao.setCMD("set_camera_status");
            cameraSettingDao.setPAR("wake_up");
            transparentDataController.startTransformManuData(formatGson.toJson(cameraSettingDao,CameraSettingDao.class).getBytes(),
                    gid,username,pwd,ch);
            isOpenController = true ;
        }
    }

    /**
     * Runs on the Timer thread; the flag check makes a tick after stop or unbind do nothing.
     */
    private void sendKeepAlive(){
        if (null != upgradeDeviceController && isStarted){
            upgradeDeviceController.sendKeepALive();
        }
    }

    /**
     * Runs only within a started session; status, progress and failure come back through
     * EPRemoteDeviceInfoCallback.
     */
    public void upgradeDevice(){
        if(null != upgradeDeviceController && isStarted){
            upgradeDeviceController.upgradeDevice();
        }
    }

    /**
     * Lets an in-process client reach the service object directly after binding.
     */
    public class EPRemoteSearchBinder extends Binder {
        public EPRemoteSearchService getService() {
            return EPRemoteSearchService.this;
        }
    }


    /**
     * Collects recorded segments and reports the whole list once the number received equals the
     * number announced; item and count callbacks may come in either order, so both make the check.
     */
    private class SearchRemoteCallBack implements LTSearchRemoteController.LTSearchRemoteCallback {

        @Override
        public void onSearchRemoteFailed(int code) {
        }

        @Override
        public void onRemoteFilename(String filename) {

        }

        @Override
        public void onRemoteFileSearchItem(int type, Calendar start, Calendar end) {
            // Items that arrive while no callback is set are dropped and never counted toward the
            // total.
            if(null != liveCallbackInterface){
                JaldeZoHisDao jaldeZoHisDao = new JaldeZoHisDao();
                jaldeZoHisDao.setStartTime(start);
                jaldeZoHisDao.setEndTime(end);
                jaldeZoHisDao.setType(type);
                jaldeZoHisDaos.add(jaldeZoHisDao);
                // count is 0 until onSearchRemoteItemResult has run, so items that arrive first
                // only accumulate. For example, with 3 announced, the third add makes size 3 equal
                // count and the list is sent.
                if (count > 0) {
                    if (jaldeZoHisDaos.size() == count) {
                        liveCallbackInterface.onHisVideoCallback(jaldeZoHisDaos);
                    }
                }
            }
        }

        @Override
        public void onSearchRemoteFileResult(int reason, int count) {

        }

        @Override
        public void onSearchRemoteItemResult(int resoult, int count) {
            // && binds tighter than ||, so this branch runs when count is 0, or when resoult is
            // negative and a callback is set; it reports the list as it stands.
            if (count == 0 || resoult < 0 && null != liveCallbackInterface) {
                if (null != liveCallbackInterface) {
                    liveCallbackInterface.onHisVideoCallback(jaldeZoHisDaos);
                }
            } else {
                // The field is added to rather than set, so the totals from several result
                // callbacks sum up.
                EPRemoteSearchService.this.count += count ;
                if (count > 0) {
                    if (jaldeZoHisDaos.size() == EPRemoteSearchService.this.count) {
                        if (null != liveCallbackInterface) {
                            liveCallbackInterface.onHisVideoCallback(jaldeZoHisDaos);
                        }
                    }
                }
            }
        }
    }


    /**
     * Forwards live and playback events to the client callback and stops the controller when the
     * connection drops or the camera is closed.
     */
    private class DataSourceResultCallBack implements LTDataSourceController.DataSourceCallBack {

        @Override
        public void onConnecting() {

        }

        @Override
        public void onConnected(int mode, String ip, int port) {
            if(null != liveCallbackInterface){

                Log.e(TAG,"onConnected Mode : "+mode);
                liveCallbackInterface.onConnected(mode,ip,port);
            }
        }

        @Override
        public void onModeChanged(int mode, String ip, int port) {

        }

        @Override
        public void onDisconnected(int code) {
            // Cleared before the screen hears of the drop, so that its reconnect starts anew.
            isPlayHis = false ;
            if(null != liveCallbackInterface){
                liveCallbackInterface.onDisconnected(code);
            }

            if(null != remoteHandler){
                // The current controller is captured now so that the posted step can tell whether
                // play() has replaced it in the meantime.
                final LTDataSourceController disconnectedController = dataSourceController ;
                remoteHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Stopping is posted to the handler rather than done inside the SDK
                        // callback. It is skipped if the controller was replaced or released.
                        if (null != disconnectedController && disconnectedController == dataSourceController) {
                            isStart = false ;
                            Log.e(TAG,"dataSourceController onDisconnected stop");
                            disconnectedController.stop();
                        }
                    }
                });
            }
        }

        @Override
        public void onReConnecting() {

        }

        @Override
        public void onAuthorized(int code) {

        }


        @Override
        public void onPermision(int code) {
            // 0x81: camera is closed
            if(code == 0x81) {
                if(null != liveCallbackInterface){
                    liveCallbackInterface.onCameraCloseStatus(false);
                }

                if(null != remoteHandler){
                    // Same deferred, identity-checked stop as in onDisconnected.
                    final LTDataSourceController closedController = dataSourceController ;
                    remoteHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != closedController && closedController == dataSourceController) {
                                isStart = false ;
                                Log.e(TAG,"dataSourceController onDisconnected stop");
                                closedController.stop();
                            }
                        }
                    });
                }
            } else {
                // Any other permission code is reported as the camera being open.
                if(null != liveCallbackInterface){
                    liveCallbackInterface.onCameraCloseStatus(true);
                }
            }
        }

        @Override
        public void onDataRate(int bytesPerSecond) {

        }

        @Override
        public void onIOCtrl(int type, byte[] data) {

        }

        @Override
        public void onIOCtrlByManu(byte[] data) {
        }

        @Override
        public void onAVStreamFormat(byte[] data) {
            // The parsed format may be null and is forwarded as such; its data type is set to 2
            // for sample rates of 8000 Hz and above.
            glnk.client.GlnkStreamFormat format = GlnkStreamFormat.getGlnkStreamFormat(data);
            if (null != format) {
                if(format.getAudioSampleRate()>=8000){
                    format.setDataType(2);
                }
            }
            // Marks the link as usable for talk even when parsing gave null.
            isConnected = true ;
            if(null != liveCallbackInterface){
                liveCallbackInterface.onAVStreamFormat(format);
            }
        }

        @Override
        public void onVideoData(byte[] data, int frameIndex, int timestamp, boolean isIFrame) {
            if(null != liveCallbackInterface){
                liveCallbackInterface.onVideoData(data,frameIndex,timestamp,isIFrame);
            }
        }

        @Override
        public void onAudioData(byte[] data, int timestamp) {
            if(null != liveCallbackInterface){
                liveCallbackInterface.onAudioData(data,timestamp);
            }
        }

        @Override
        public void onRemoteFileCtrlResp(int result, int type) {
            if(null !=  liveCallbackInterface){
                liveCallbackInterface.onSeekCtlResult(result,type);
            }
        }

        @Override
        public void onRecvDevRecVersion(int first, int second) {

        }

        @Override
        public void onTalkingResp(int result, int audioFormat, int audioChannels, int audioSampleRate, int audioBitsPerSample) {
            if(null !=  liveCallbackInterface){
                liveCallbackInterface.onTalkingChannelCreated(result == 1,audioFormat,audioChannels,audioSampleRate,audioBitsPerSample);
            }
        }

        @Override
        public void onSwitchStreamResp(byte[] bytes) {
            // A parse exception leaves switchRespFormat null, and the client is still called with
            // null.
            GlnkSwitchRespFormat switchRespFormat = null ;
            try {
                switchRespFormat = GlnkSwitchRespFormat.getGlnkSwitchRespFormat(bytes);}catch (Exception ex){
                ex.printStackTrace();
            }
            if(null != liveCallbackInterface){
                liveCallbackInterface.onSwitchRespCallback(switchRespFormat);
            }
        }

        /**
         * Both file-control responses go to the same onSeekCtlResult.
         */
        @Override
        public void onRemoteFileCtrlResp2(int result, int ctrlCmd) {
            if(null !=  liveCallbackInterface){
                liveCallbackInterface.onSeekCtlResult(result,ctrlCmd);
            }
        }
    }

    /**
     * Handles the answer to setCameraStatus: the reply is parsed as JSON into JaldeZoResultDao and
     * passed on, then the controller is stopped through the handler.
     */
    private class TransparentDataCallback implements LTTransparentDataController.LTTransparentDataCallback {

        @Override
        public void onIOCtrl(int type, byte[] data) {

        }

        @Override
        public void onIOCtrlByManu(byte[] data) {
            // Bytes are decoded with the platform default charset; malformed JSON makes Gson throw
            // here, before the client is told.
            String result = new String(data);
            JaldeZoResultDao resultDao = formatGson.fromJson(result,JaldeZoResultDao.class);
            if(null != liveCallbackInterface){
                liveCallbackInterface.onOpenCamerStatus(resultDao);
            }
            if(null != remoteHandler){
                remoteHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isSetStatus = false ;
                        // Checking the flag avoids a second stop when onUnbind has already stopped
                        // the controller.
                        if(isOpenController) {
                            isOpenController = false ;
                            Log.e(TAG,"transparentDataController onIOCtrlByManu stop");

                            transparentDataController.stop();
                        }
                    }
                });
            }
        }

        @Override
        public void onTransformDataFailed(int errorCode) {
            // On failure a result with CODE -1 is built so that the client sees the same type as
            // on success.
            JaldeZoResultDao resultDao = new JaldeZoResultDao();
            resultDao.setCODE(-1);
            resultDao.setDESC("Failed");
            if(null != liveCallbackInterface){
                liveCallbackInterface.onOpenCamerStatus(resultDao);
            }
            // isSetStatus is cleared at once here, while the success path clears it on the
            // handler.
            isSetStatus = false ;
            if(null != remoteHandler){
                remoteHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isOpenController = false ;
                        Log.e(TAG,"transparentDataController onTransformDataFailed stop");
                        transparentDataController.stop();
                    }
                });
            }
        }
    }

    /**
     * Holds the service through BrinovioWeakHandler; once getOwner returns null, messages are
     * dropped.
     */
    private class RemoteHandler extends BrinovioWeakHandler<EPRemoteSearchService>{

        RemoteHandler(EPRemoteSearchService obj) {
            super(obj);
        }

        @Override
        public void handleMessage(Message msg) {
            EPRemoteSearchService remoteService = getOwner();
            if(null != remoteService){
                switch (msg.what){
                    case EP_HIS_PLAY_TIME:
                        if(null != dataSourceController){
                            Calendar c = (Calendar) msg.obj;
                            // On the first request after live play, the live session is stopped
                            // and remote playback starts on the same controller; later requests
                            // seek within it. If there is no controller, play() never ran and the
                            // request is ignored.
                            if(!isPlayHis){
                                stopLive();
                                dataSourceController.startRemote(hisGid,hisUsername,hisPwd,hisChannel,c);
                                isPlayHis = true ;
                                isStart = true ;
                            }else {
                                dataSourceController.seekToPlayRemote(c);
                            }
                        }
                        break;

                }
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Runs on the application executor at high priority and turns a minute offset into an absolute
     * time for the handler.
     */
    private class HisRunnable implements Runnable {

        private int offset ;

        HisRunnable(int offset){
            this.offset = offset ;
        }

        @Override
        public void run() {

            if (null  != beginDate) {
                // Counts back from beginDate by 2880 minus offset minutes. For example, offset
                // 2880 gives beginDate itself, and offset 2820 gives 60 minutes earlier, which is
                // 3,600,000 ms.
                long timeStamp = beginDate.getTime() - (2880 - offset) * 60 * 1000;
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(timeStamp);
                // isPlayHis is read here on the executor thread, and the handler checks it again
                // before choosing between start and seek.
                if (!isPlayHis) {
                    Message msg = Message.obtain();
                    msg.what = EP_HIS_PLAY_TIME;
                    msg.obj = c;
                    remoteHandler.sendMessage(msg);
                } else {
                    c.add(Calendar.MONTH,1);
                    Message msg = Message.obtain();
                    msg.what = EP_HIS_PLAY_TIME;
                    msg.obj = c;
                    remoteHandler.sendMessage(msg);
                }
            }
        }
    }


    /**
     * Handles the answer to setConfiguration: CODE 0 is success, and any other code or a transfer
     * failure is reported as false; both paths clear isSetRes and stop the controller on the
     * handler.
     */
    private class ResTranparentCallback implements LTTransparentDataController.LTTransparentDataCallback{

        @Override
        public void onIOCtrl(int type, byte[] data) {

        }

        @Override
        public void onIOCtrlByManu(byte[] data) {
            String result = new String(data);
            JaldeZoResultDao resultDao = formatGson.fromJson(result,JaldeZoResultDao.class);
            if(null != liveCallbackInterface){
                liveCallbackInterface.onSetResResult(resultDao.getCODE()==0);
            }
            if(null != remoteHandler){
                remoteHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isSetRes = false ;
                        // The null check covers onUnbind having released the controller before
                        // this step ran.
                        if(null != resTransparentDataController){
                            resTransparentDataController.stop();
                        }
                    }
                });
            }
        }

        @Override
        public void onTransformDataFailed(int errorCode) {
            if(null != liveCallbackInterface){
                liveCallbackInterface.onSetResResult(false);
            }
            if(null != remoteHandler){
                remoteHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isSetRes = false ;
                        if(null != resTransparentDataController){
                            resTransparentDataController.stop();
                        }
                    }
                });
            }
        }
    }

    /**
     * Timer task that sends one keep-alive per tick; cancelKeepAlive cancels it.
     */
    private class DeviceAliveTimerTask extends TimerTask {

        @Override
        public void run() {
            sendKeepAlive();
        }
    }

    /**
     * Forwards device info and upgrade events unchanged to the client callback when one is set.
     */
    private class EPRemoteDeviceInfoCallback implements LTUpgradeDeviceController.LTCallbackUpgradeDeviceCallback{

        @Override
        public void onUpgradeStatus(int status) {
            if(null != liveCallbackInterface){
                liveCallbackInterface.onUpgradeStatus(status);
            }
        }

        @Override
        public void onUpgradeFailed(int errno) {
            if(null != liveCallbackInterface){
                liveCallbackInterface.onUpgradeFailed(errno);
            }
        }

        @Override
        public void onDeviceInfo(FirmwareVersionBean firmware_info) {
            if(null != liveCallbackInterface){
                liveCallbackInterface.onDeviceInfo(firmware_info);
            }
        }

        @Override
        public void onUpgradeProgress(_TLV_V_VersionProgressResponse progress_info) {
            if(null != liveCallbackInterface){
                liveCallbackInterface.onUpgradeProgress(progress_info);
            }
        }

    }
}
