/*
 * Plays a remote panoramic camera as a full-screen activity, live or from its recorded history,
 * and offers snapshots, clip downloads, two-way talk, resolution switching, firmware upgrade and
 * lens auto-calibration. Once onResume creates the render object, it binds the remote search
 * service, and liveCallback receives stream formats, audio/video frames and device events from it.
 * Frames are queued on a single HandlerThread into SimplePlayer, whose decoded YUV frames come
 * back through onYuvData to the render object and are projected in the chosen view mode. A
 * timeline view, a record service and other screens talk to this activity through local
 * broadcasts. Many boolean flags are shared between the UI thread, the handler thread and timer or
 * executor threads, so the order in which callbacks set and clear them decides what runs next.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.brinovio.core.EPMediaUtils;
import com.brinovio.core.BrinovioStreamCountDownTimer;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.callback.EPLiveVideoCallback;
import com.brinovio.eapilpanorama.core.CGI;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.EPCutImageDao;
import com.brinovio.eapilpanorama.dao.EPDownloadVideoTimeDao;
import com.brinovio.eapilpanorama.dao.BrinovioPanoMarkerDao;
import com.brinovio.eapilpanorama.dao.JaldeZoDeviceInfoAll;
import com.brinovio.eapilpanorama.dao.JaldeZoHisDao;
import com.brinovio.eapilpanorama.dao.JaldeZoRecordInfoDao;
import com.brinovio.eapilpanorama.dao.JaldeZoResultDao;
import com.brinovio.eapilpanorama.dao.JaldeZoVRequestDao;
import com.brinovio.eapilpanorama.dao.JaldeZoVersionInfoDao;
import com.brinovio.eapilpanorama.dao.PlayerMatrixState;
import com.brinovio.eapilpanorama.extendview.EPModeWindowView;
import com.brinovio.eapilpanorama.extendview.EPReconnectViewHelper;
import com.brinovio.eapilpanorama.extendview.EPResWindowView;
import com.brinovio.eapilpanorama.extendview.EPVideoImageManager;
import com.brinovio.eapilpanorama.media.IRenderView;
import com.brinovio.eapilpanorama.media.IjkVideoView;
import com.brinovio.eapilpanorama.services.EPRemoteSearchService;
import com.brinovio.eapilpanorama.services.EPVideoRecordService;
import com.brinovio.eapilpanorama.utility.EPCircleImageView;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPImageRunnable;
import com.brinovio.eapilpanorama.utility.EPTouchClickListener;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.EPVideoProgress;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.dialog.EPAutoCalDialog;
import com.brinovio.eapilpanorama.utility.dialog.EPDeleteDialog;
import com.brinovio.eapilpanorama.utility.dialog.EPDeviceLoadingDialog;
import com.brinovio.eapilpanorama.utility.dialog.EPFirmDownLoadDialog;
import com.brinovio.eapilpanorama.utility.dialog.EPFirmUpdateLoadingDialog;
import com.brinovio.eapilpanorama.utility.dialog.EPNotifyCommonDialog;
import com.brinovio.eapilpanorama.utility.dialog.EPUpdateDialog;
import com.brinovio.eapilpanorama.utility.network.EPStringRequest;
import com.brinovio.eapilpanorama.utility.utils.EPDateUtils;
import com.brinovio.eapilpanorama.utility.utils.EPNavHelpUtils;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;
import com.brinovio.lib.BrinovioAutoCalibrate;
import com.brinovio.lib.BrinovioLocalMeidaUtils;
import com.brinovio.lib.BrinovioPlayerType;
import com.brinovio.lib.BrinovioRender;
import com.brinovio.lib.BrinovioRenderSDK;
import com.google.gson.Gson;
import com.jaldezo.gsdk.entry.FirmwareVersionBean;
import com.jaldezo.gsdk.protocol._TLV_V_VersionProgressResponse;
import com.jaldezo.gsdk.utils.RC4_Base64_encode_decode;
import com.simpleplayer.SimplePlayer;

import glnk.client.GlnkStreamFormat;
import glnk.client.GlnkSwitchRespFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.http.BrinovioUIDataListener;
import org.brinovio.master.utils.Utils;

/**
 * 播放页面
 */
public class EPRemotePlayActivity extends BrinovioActivity implements View.OnTouchListener, SimplePlayer.SimplePlayerCallback, EPTouchClickListener, BrinovioRenderSDK.BrinovioSDKCallback,
        EPModeWindowView.OnModeWindowClickInterface, EPResWindowView.OnModeWindowClickInterface {

    /**
     * Base view state for the single-ball projection. initMatrix reads it back from the render
     * object, overwrites its matrix, and then copies it to every projection type.
     */
    private PlayerMatrixState playerMatrixState = new PlayerMatrixState();
    /**
     * One saved view state per quadrant of four-screen mode, indexes 0 to 3. initFourMatrixState
     * fills it on resume, onModeClick and restoreMode push it into the render object, and
     * saveFourMatrixState stores it.
     */
    private PlayerMatrixState[] fourMatrixState = new PlayerMatrixState[4];
    private Gson fromatGson;
    /**
     * Formats the bounds of every history search. searchRemote sets its time zone, so the later
     * searches in searchRemoteByTime and searchRemoteAdd format their bounds in that same zone.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * getDeviceAllStatus sets this to 1. Until then onDeviceResult ignores every result, so only
     * results that arrive after a request are parsed.
     */
    private int currentState = 0; //当前的状态(无状态-0/得到设备信息-1)

    /**
     * Started for 5000 ms by playByNetState each time playback is requested. onGotFirstYUV cancels
     * it when the first frame arrives, and a camera-closed report cancels it too.
     */
    private BrinovioStreamCountDownTimer countDownTimer;
    /**
     * Counts history seeks since the last return to live. 0 means live playback. The first seek
     * shows the loading dialog, later seeks go through the isBeginSeek path, and reconnDevice uses
     * a value above 0 to replay history rather than live.
     */
    private int seekTimes = 0;
    /**
     * -1 until the user picks a mode. onModeClick then sets 0 for VR, 1 for the normal ball, 2 for
     * wide, 3 for small planet and 4 for four-screen, and restoreMode replays that choice after
     * the stream restarts.
     */
    private int current_mode = -1;
    /**
     * Lens template from the launching intent, which prepareStart applies to the render object. A
     * successful doSave replaces it with the calibrated localTemplate, and the record service also
     * receives it.
     */
    private String template;
    /**
     * Template produced by a successful auto-calibration. It stays here, already applied to the
     * render object, until doSave sends it to the device.
     */
    private String localTemplate;
    private String videoTitle = "";
    private String localShareCode = "";
    private String currentIp = null;
    /**
     * Set only on the second and later seeks. The next video frame for which
     * EPUtilsClass.isFinishSeek accepts the timestamp clears it, re-enables timeline scrolling and
     * hides the loading dialog.
     */
    private boolean isBeginSeek = false;
    /**
     * Set by searchRemoteAdd, so the next history callback widens the timeline window, resumes
     * history playback and restarts the minute timer.
     */
    private boolean isPullHisAdd = false;
    private boolean isShowStamp = false;
    private boolean isAutoPage = false;   //是否在校正页面
    private boolean isAutoTest = false;   //是否开始校正测试
    private boolean ishasFinishAuto = false; //是否完成校正
    private boolean isStarted = false; //是否开始播放
    private boolean isRecord = false; //是否开始录像
    private boolean isShowBar = true; //是否显示头部尾部
    private boolean isTalk = false;  //是否开启对讲
    /**
     * Once true, incoming audio and video frames are dropped, onStop unbinds the service and stops
     * the player, and stopRecord no longer restarts playback.
     */
    private boolean mBackPressed = false;
    private boolean isRequestCutPermission = false;
    private boolean isInBackground = false;
    /**
     * Mirrors the voice checkbox, starting muted. stopTalk uses it to restore the mute state that
     * was in force before talk forced the stream unmuted.
     */
    private boolean isMute = true;
    private boolean isReuqestPermission = false;
    private boolean isRequestRecordPermission = false;
    private boolean hadHis = false;
    /**
     * Gates the firmware version request in onDeviceInfo. Opening the camera by hand, returning to
     * live and the camera going to sleep all clear it, so the check runs only on the first
     * device-info pass of a session.
     */
    private boolean isUpgurade = true;
    /**
     * True until the camera reports itself open in onCameraCloseStatus. The version request in
     * onDeviceInfo is sent only while it is false.
     */
    private boolean isClose = true;
    /**
     * Makes the initial history search in searchRemote run once per activity, even though the
     * stream-format handler calls it after every format change.
     */
    private boolean isStartPullHis = false;
    /**
     * True from the moment updateDeviceInfo asks the service to switch streams until
     * onSwitchRespCallback answers. Meanwhile video frames are pushed with the key-frame flag
     * false and the last flag true, and audio frames carry the flag as well.
     */
    private boolean isSwitchRes = false;
    /**
     * Cleared when the version server reports a firmware whose version string is longer than 12
     * characters. It is passed to the settings screen together with newVersion.
     */
    private boolean isNew = true;
    /**
     * Set by the EP_MESSAGE_JUMP_TO_OTHERAPP broadcast. While it is set, onStop skips teardown and
     * the surface callbacks are ignored. The next initMatrix call clears it.
     */
    private boolean hasJumpToOtherApp = false;
    /**
     * True between startRecord asking the timeline for a download range and the DOWNLOAD_VIDEO
     * broadcast that answers. It blocks a second request, and the receiver ignores DOWNLOAD_VIDEO
     * while it is false.
     */
    private boolean isSearchDownload = false;
    private String gid;
    private String uuid;
    private String currentDeviceVersion;
    private String matrix;
    private String newVersion;
    /**
     * End of the rolling search window. searchRemote sets it to the current time, and every minute
     * searchRemoteByTime moves it forward by one minute.
     */
    private Calendar beginTime;
    /**
     * Start of the oldest block of history fetched so far. searchRemoteAdd moves it EP_HIS_TIME
     * hours further back each time older history is pulled.
     */
    private Calendar rowTime;
    /**
     * End time of the newest history segment seen, taken from the later of the last normal and
     * last motion segment. searchRemoteByTime starts its next search from here.
     */
    private Calendar lastTime;
    /**
     * Resolution the user asked for. updateDeviceInfo compares it with oldDeviceRes to decide
     * which switch commands to send to the device.
     */
    private EPConstantValue.DeviceRes curDeviceRes;
    /**
     * Last resolution the device confirmed. The resolution callbacks restore its label on failure
     * and copy curDeviceRes into it on success.
     */
    private EPConstantValue.DeviceRes oldDeviceRes;
    private Bitmap finalBitmap;
    private BrinovioRender brinovioRender;
    private EPFirmDownLoadDialog downLoadDialog;
    private EPFirmDownLoadDialog downFirmLoadDialog;
    private EPFirmUpdateLoadingDialog resultDialog;
    private EPAutoCalDialog autoCalDialog;
    private EPNotifyCommonDialog notifyCommonDialog;
    private EPDeleteDialog stopDialog;
    /**
     * Created in the service-connected step only when updates are not enabled for this gid. It
     * decodes the version fields in onDeviceInfo and in the version response listener.
     */
    private RC4_Base64_encode_decode decoder;
    private EPUpdateDialog updateNotifyDialog;
    private AutoCalClickListener calClickListener;
    private BrinovioLocalMeidaUtils.BrinovioLocalMediaDao localMediaDao;
    private ServiceConnection liveConnection = null;
    private HandlerThread handlerThread = null;
    private LocalBroadcastManager localBroadcastManager;
    private EPRemoteSearchService remoteSearchService;
    private JaldeZoDeviceInfoAll infoAll = null; //设备对象
    private EPConstantValue.DeviceInfoType nowDevType = EPConstantValue.DeviceInfoType.EPNC1;
    private SimplePlayer simplePlayer;
    @ViewInject(id = R.id.ep_view_remote_play)
    private IjkVideoView mVideoView;
    /**
     * Also receives the snapshot result messages through NotifyHandlerCallback. stopHandlerThread
     * sets it to null, which is why every caller checks it before posting.
     */
    private Handler postHandler; //多线程
    private EPResWindowView resWindowView;
    @ViewInject(id = R.id.ep_lr_loading_video)
    private RelativeLayout epl_open_device;
    @ViewInject(click = "OnPlayClick", id = R.id.ep_chk_back_real)
    private TextView chkBackReal;
    @ViewInject(id = R.id.ep_tx_talk_time)
    private TextView talking_text;
    @ViewInject(id = R.id.ep_in_talk_panel)
    private RelativeLayout talkingView;
    private Timer timer;
    private boolean isPlayHis = false; //是否播放录像
    private NotifyTimerTask timerTask;
    private EPReconnectViewHelper reconnectViewHelper;
    private EPModeWindowView modeWindow;
    @ViewInject(id = R.id.ep_tx_remote_now_day)
    private TextView nowDayTx;
    @ViewInject(click = "OnPlayClick", id = R.id.ep_remote_nav_title)
    private TextView remote_title;
    @ViewInject(click = "OnPlayClick", id = R.id.ep_btn_open_device)
    private Button btn_open_device;
    @ViewInject(id = R.id.epr_layout_remote_bottom)
    private RelativeLayout lr_remote_bottom;
    @ViewInject(click = "OnPlayClick", id = R.id.epl_remote_file_roate_container)
    private LinearLayout roateButton;
    @ViewInject(click = "OnPlayClick", id = R.id.epl_remote_talk_container)
    private LinearLayout talkButton;
    @ViewInject(click = "OnPlayClick", id = R.id.epl_remote_file_download)
    private LinearLayout downloadButton;
    @ViewInject(click = "OnPlayClick", id = R.id.epl_remote_cut_container)
    private LinearLayout cutButton;
    @ViewInject(id = R.id.epr_resloution_setting)
    private RelativeLayout eprResolutionSetting;
    @ViewInject(id = R.id.epr_remote_bottom_container)
    private View epl_bottom;
    @ViewInject(click = "OnPlayClick", id = R.id.ep_img_remote_file_rotate_share)
    private ImageButton img_remote_share;
    private EPNotifyCommonDialog downloadPrepareDialog;
    @ViewInject(id = R.id.ep_img_remote_file_rotate)
    private ImageView img_rotate_btn;
    @ViewInject(click = "OnPlayClick", id = R.id.ep_btn_auto_correct)
    private TextView txAutoCorrect;
    @ViewInject(click = "OnPlayClick", id = R.id.ep_chk_voice)
    private CheckBox voiceView;
    @ViewInject(id = R.id.ep_img_remote_talk)
    private CheckBox chkTalk;
    @ViewInject(click = "OnPlayClick", id = R.id.ep_tx_res_fisrt)
    private TextView resloution_first;
    @ViewInject(click = "OnPlayClick", id = R.id.epl_remote_cut_img_container)
    private LinearLayout eplCutView;
    @ViewInject(click = "OnPlayClick", id = R.id.ep_lr_remote_setting)
    private RelativeLayout setButton;
    @ViewInject(id = R.id.ep_img_remote_cut)
    private EPCircleImageView cutImageView;
    @ViewInject(id = R.id.ep_remote_file_download)
    private CheckBox chkDownlad;
    @ViewInject(click = "OnPlayClick", id = R.id.ep_lr_local_nav_back)
    private RelativeLayout backButton;
    @ViewInject(id = R.id.ep_remote_progress_bar)
    private EPVideoProgress videoProgress;
    @ViewInject(id = R.id.epr_remote_top_bar)
    private RelativeLayout lr_remote_title;
    @ViewInject(id = R.id.video_container)
    private FrameLayout videoContainer;
    /**
     * Set when auto-calibration is requested during history playback. When the 1920x1080 stream
     * format arrives after returning to live, it is cleared and the first calibration step is
     * shown.
     */
    private boolean isBackToRealForAutoCal = false;

    /**
     * Holds the endpoint for the firmware match request and the upgrade status value that
     * onUpgradeStatus compares against before reloading device info.
     */
    private static class EPResultCode {
        static final String VERSION_REQUEST_URL = "http://version.example/g_version_match.php";
        private static final int loadDeviceInfo = 17242;
    }

    private JaldeZoVRequestDao versionReqDao;

    /**
     * Handles the timeline and record-service broadcasts. init registers it for exactly these
     * actions and prepareDestory unregisters it.
     */
    private BroadcastReceiver hisBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "BACK_TO_REAL":
                    // During live playback there is no history to leave, so the broadcast only
                    // hides the date label and re-enables timeline scrolling.
                    if (isPlayHis) {
                        goBackToReal();
                    } else {
                        nowDayTx.setVisibility(View.GONE);
                        videoProgress.enableScroll(true);
                    }
                    break;
                case "PULL_NEW_HIS":
                    stopTimer();
                    searchRemoteAdd();
                    break;
                case "JUMP_TO_HIS":
                case "GO_TO_HIS":
                    // -1 marks a broadcast without a time, and such a broadcast is ignored.
                    long checkPlayTime = intent.getLongExtra("his_time", -1);
                    if (checkPlayTime != -1) {
                        isPlayHis = true;
                        changeChkBackState();
                        if (isTalk) {
                            stopTalk();
                        }
                        // The first seek only shows the loading dialog. Every later seek also
                        // resets the timestamp tracker and sets isBeginSeek, so onVideoData can
                        // tell when the stream has caught up with the new position.
                        seekTimes++;
                        if (seekTimes == 1) {
                            switchLoadingDialog(true);
                        }
                        if (remoteSearchService != null) {
                            if(seekTimes>1){
                                EPUtilsClass.resetTimeStamp();
                                isBeginSeek = true;
                            }
                            remoteSearchService.playRemoteHis(gid, "admin", "admin", 0);
                            EPUtilsClass.setLastPlayIndex(checkPlayTime);
                            // Timeline scrolling stays off until the seek completes, so the user
                            // cannot queue another seek while this one is loading.
                            videoProgress.enableScroll(false);
                            switchLoadingDialog(true);
                        }
                    }
                    break;
                case "EP_VIDEO_RECORD_FAILED":
                    // A failed download ends recording. stopRecord then resumes playback, provided
                    // the activity is still in the foreground and the user has not left.
                    stopRecord();
                    if (downLoadDialog != null) {
                        downLoadDialog.dismiss();
                        downLoadDialog = null;
                    }
                    ShowToast.makeTextAnim(EPApplication.getInstance(), R.string.ep_tx_download_faield, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    break;
                case "EP_VIDEO_RECORD_RATE":
                    final int percent = intent.getIntExtra("percent", 0);
                    if (downLoadDialog != null) {
                        downLoadDialog.updateLoadingVideo(percent);
                    }
                    // At 100 percent the file is finished. Recording is stopped first so that
                    // playback resumes, and the thumbnail is read on the app executor because
                    // decoding a video frame is slow.
                    if (percent == 100) {
                        stopRecord();
                        EPApplication.getInstance().getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                final String files = intent.getStringExtra("filename");
                                final Bitmap bmp = EPVideoImageManager.getInstance().getThumbBitmap(files);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only a clip whose thumbnail could be read is registered
                                        // as the latest media for this gid and made clickable. The
                                        // dialog and the success toast follow either way.
                                        if (bmp != null) {
                                            localMediaDao = BrinovioLocalMeidaUtils.getInstance().addLocalMedia(files, System.currentTimeMillis(), true, gid, false);
                                            cutImageView.setImageBitmap(bmp);
                                            eplCutView.setClickable(true);
                                        }

                                        if (downLoadDialog != null && downLoadDialog.isShowing()) {
                                            downLoadDialog.dismiss();
                                            downLoadDialog = null;
                                        }
                                        ShowToast.makeTextAnim(EPApplication.getInstance(), R.string.ep_tx_download_success, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
                                    }
                                });
                            }
                        });
                    }
                    break;
                case "DOWNLOAD_VIDEO":
                    // Ignores DOWNLOAD_VIDEO answers that this activity did not ask for through
                    // startRecord, and clears the flag so each request is answered once.
                    if (isSearchDownload) {
                        EPDownloadVideoTimeDao searchedTime = (EPDownloadVideoTimeDao) intent.getSerializableExtra("download");
                        switchDownloadPrepareDialog(false);
                        startDownloadVideo(searchedTime);
                        isSearchDownload = false;
                    }
                    break;
            }
        }
    };
    /**
     * Handles broadcasts that end or pause this screen: logout, removal from or stopping of a
     * share, leaving for another app, camera wake or sleep changes, and the app going to the
     * background.
     */
    private BroadcastReceiver destoryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("EP_MESSAGE_LOGOUT")) {
                if (downLoadDialog != null && downLoadDialog.isShowing()) {
                    downLoadDialog.dismiss();
                }
                // Clearing the back flag and the callback before finishing makes frame callbacks
                // drop their data while the activity winds down.
                liveCallback = null;
                mBackPressed = true;
                if (!isFinishing()) {
                    mBackPressed = true;
                    finish();
                }
            } else if (intent.getAction().equals("EP_MESSAGE_REMOVE_FROM_SHARE")) {
                String sharecode = intent.getStringExtra("sharecode");
                // A removal broadcast without a share code is ignored, so it cannot match an
                // activity opened without one.
                if (sharecode == null || sharecode.isEmpty()) {
                    return;
                }
                // Only the shared view opened with this very share code closes. An owner's view
                // has an empty localShareCode and does not match.
                if (sharecode.equals(localShareCode)) {
                    mBackPressed = true;
                    if (!isFinishing()) {
                        mBackPressed = true;
                        finish();
                    }
                }
            } else if (intent.getAction().equals("EP_MESSAGE_JUMP_TO_OTHERAPP")) {
                hasJumpToOtherApp = true;
            } else if (intent.getAction().equals("EP_MESSAGE_STOP_SHARE")) {
                String uuid = intent.getStringExtra("uuid");
                if (uuid != null && uuid.equals(EPRemotePlayActivity.this.uuid)) {
                    getStopDialog();
                }
            } else if (intent.getAction().equals("EP_SWITCH_CAMERA_STATUS")) {
                String status = intent.getStringExtra("isWake");
                // On wake_up, history playback resumes through goToPlayHis(false), and live
                // playback restarts after isStarted is cleared so startPlay is not skipped.
                if (status != null && status.equals("wake_up")) {
                    if (isPlayHis) {
                        goToPlayHis(false);
                    } else {
                        isStarted = false;
                        startPlay();
                    }
                }
                // Any other non-null status shows the open-device overlay. A broadcast without a
                // status changes nothing.
                if (status != null) {
                    epl_open_device.setVisibility(status.equals("wake_up") ? View.GONE : View.VISIBLE);
                    epl_open_device.postInvalidate();
                }
            } else if (intent.getAction().equals("EP_ACTION_GO_BACKGROUND")) {
                enterBackground();
            }
        }
    };

    /**
     * Starts this activity with the extras that init reads back. nc1 must be the name of a
     * DeviceInfoType constant, because init passes it to Enum.valueOf, which throws for null or
     * unknown names.
     */
    public static void intentTo(Context context, String title, String template,String uuid, String gid, String remoteid, String matrix, String nc1) {
        Intent intent = new Intent(context, EPRemotePlayActivity.class);
        intent.putExtra("videoTitle", title);
        intent.putExtra("template", template);
        intent.putExtra("uuid",uuid);
        intent.putExtra("gid", gid);
        intent.putExtra("sharecode", remoteid);
        intent.putExtra("matrix", matrix);
        intent.putExtra("devType", nc1);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Dialogs, service binding, receivers and the render object are released before the
        // activity is destroyed.
        prepareDestory();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_remote_play);
        EPNavHelpUtils.initState(this);
        // The handler thread starts before init, so the post in initCutImg finds a handler.
        // Without it, the last snapshot would not be shown.
        this.startHandlerThread();

        this.init();

    }

    /**
     * Init turns the four bottom actions off, and onGotFirstYUV turns them back on, so snapshot,
     * talk, download and mode buttons work only once frames are arriving.
     */
    private void enableBottomClick(boolean enable) {
        this.cutButton.setClickable(enable);
        this.talkButton.setClickable(enable);
        this.downloadButton.setClickable(enable);
        this.roateButton.setClickable(enable);
    }

    /**
     * 初始化视频功能与设备信息
     */
    private void init() {
        this.fromatGson = new Gson();
        // The player is created here but registers this activity as its callback only when the
        // first stream format arrives in AVStreamFormatRunnable.
        simplePlayer = new SimplePlayer(this);
        eplCutView.setClickable(false);
        this.enableBottomClick(false);


        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BACK_TO_REAL");
        intentFilter.addAction("PULL_NEW_HIS");
        intentFilter.addAction("GO_TO_HIS");
        intentFilter.addAction("JUMP_TO_HIS");
        intentFilter.addAction("EP_VIDEO_RECORD_FAILED");
        intentFilter.addAction("EP_VIDEO_RECORD_RATE");
        intentFilter.addAction("DOWNLOAD_VIDEO");
        IntentFilter destProcess = new IntentFilter("EP_MESSAGE_LOGOUT");
        destProcess.addAction("EP_MESSAGE_REMOVE_FROM_SHARE");
        destProcess.addAction("EP_MESSAGE_JUMP_TO_OTHERAPP");
        destProcess.addAction("EP_MESSAGE_STOP_SHARE");
        destProcess.addAction("EP_SWITCH_CAMERA_STATUS");
        destProcess.addAction("EP_ACTION_GO_BACKGROUND");
        // Both receivers go through the application-wide LocalBroadcastManager, so only broadcasts
        // sent inside this app process reach them.
        this.localBroadcastManager.registerReceiver(hisBroadcastReceiver, intentFilter);
        this.localBroadcastManager.registerReceiver(destoryReceiver, destProcess);

        String nc1 = getIntent().getStringExtra("devType");

        nowDevType = EPConstantValue.DeviceInfoType.valueOf(nc1);


        template = getIntent().getStringExtra("template");

        gid = getIntent().getStringExtra("gid");

        uuid = getIntent().getStringExtra("uuid");

        localShareCode = getIntent().getStringExtra("sharecode");
        matrix = getIntent().getStringExtra("matrix");
        curDeviceRes = EPConstantValue.DeviceRes.Low;
        oldDeviceRes = EPConstantValue.DeviceRes.Low;
        resloution_first.setClickable(false);
        // With a share code the screen is a shared view: the bottom bar, settings button and
        // timeline are hidden, and only the single share button is shown.
        if(localShareCode!=null&&!localShareCode.isEmpty()){
            this.switchBottomShare(false);
        }else{
            this.switchBottomShare(true);
        }

        if (getIntent().getStringExtra("videoTitle") != null && getIntent().getStringExtra("videoTitle").length() > 0) {
            videoTitle = getIntent().getStringExtra("videoTitle");
            this.remote_title.setText(videoTitle);
        }
        // A failure to format the date only leaves the label unset. Initialisation carries on.
        try {
            String time = EPDateUtils.transferFormatTwo(System.currentTimeMillis());
            this.nowDayTx.setText(time.trim());
        } catch (Exception e) {
            e.printStackTrace();
        }

        reconnectViewHelper = new EPReconnectViewHelper(this);
        // The loading dialog stays up until onGotFirstYUV reports the first decoded frame.
        this.switchLoadingDialog(true);
        this.videoProgress.setShowTxView(this.nowDayTx);
        initCutImg();
    }

    /**
     * 保存全景球矩阵
     */
    private void initFourMatrixState() {
        // Runs on the handler thread after initMatrix in onResume. Each quadrant takes its stored
        // state when one exists; otherwise it reads the render object's current four-screen state
        // for that index, using playerMatrixState as the object to fill.
        if (handlerThread != null && postHandler != null) {
            postHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < fourMatrixState.length; i++) {
                        PlayerMatrixState state = EPCommonMethod.getFourPlayerMatrixState(String.valueOf(i));
                        if (state == null) {
                            state = brinovioRender.renderGetPlayerMatrixState(playerMatrixState, BrinovioPlayerType.RENDERBALLFOURSCREEN, i);
                        }
                        fourMatrixState[i] = state;
                    }
                }
            });
        }
    }

    /**
     * 保存四个球的矩阵
     */
    private void saveFourMatrixState() {
        // Reads each quadrant's current state back from the render object and stores it under its
        // index. A failure to save one index is printed, and the loop goes on to the other
        // quadrants.
        if (handlerThread != null && postHandler != null) {
            postHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < fourMatrixState.length; i++) {
                        PlayerMatrixState state = brinovioRender.renderGetPlayerMatrixState(fourMatrixState[i], BrinovioPlayerType.RENDERBALLFOURSCREEN, i);
                        try {
                            EPCommonMethod.saveFourPlayerMatrixState(String.valueOf(i), state);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * The first attempt asks for microphone permission through the helper and starts talking only
     * if the helper reports it as already granted. Otherwise onRequestPermissionsResult sets
     * isReuqestPermission and calls back in.
     */
    private void initTalk() {
        if (!isReuqestPermission) {
            if (EPCommonMethod.requestRecordPermission(this)) {
                beginTalk();
            }
        } else {
            beginTalk();
        }
    }

    /**
     * Same permission pattern as initTalk, but for write storage. A grant arrives through
     * onRequestPermissionsResult, which sets isRequestRecordPermission and retries.
     */
    private void beginRecord() {
        if (!isRequestRecordPermission) {
            if (EPCommonMethod.requestWritePermission(this)) {
                startRecord();
            }
        } else {
            startRecord();
        }
    }

    /**
     * Same permission pattern for snapshots. After a grant, onRequestPermissionsResult sets
     * isRequestCutPermission and calls back in.
     */
    private void beginCutImage() {
        if (!isRequestCutPermission) {
            if (EPCommonMethod.requestCutPermission(this)) {
                startCutImage();
            }
        } else {
            startCutImage();
        }
    }

    /**
     * Shows the connecting panel and asks the service to open a talk channel. isTalk stays false
     * until onTalkingChannelCreated reports the outcome.
     */
    private void beginTalk() {
        if (remoteSearchService != null) {
            this.initTalkingView(true);
            remoteSearchService.startTalk();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // finishWithAuto shows the quit confirmation during an unfinished calibration. Returning
        // false here without calling super keeps this key press from reaching the default back
        // handling, so the dialog stays on screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finishWithAuto(true);
            if(isAutoPage&&!ishasFinishAuto){
                return false;
            }
            mBackPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Teardown happens only after a back press. When the user has jumped to another app, the
     * service, the calibration and the player are all kept so playback can resume.
     */
    @Override
    protected void onStop() {
        if (hasJumpToOtherApp) {
            super.onStop();
        } else {
            if (mBackPressed) {
                unbindLocal();
                castAutoCalibrate(false);
                if (simplePlayer != null) {
                    simplePlayer.stop();
                }
            }
            super.onStop();
        }

    }

    /**
     * Stops the live stream and the player on the UI thread. It is used before opening the local
     * player, when the camera sleeps and when the app goes to the background.
     */
    private void preStop() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (remoteSearchService != null) {
                    remoteSearchService.stopLive();
                }
                if (simplePlayer != null) {
                    simplePlayer.stop();
                }
            }
        });
    }

    /**
     * Click handler that the ViewInject click attribute wires to the annotated views. Most
     * branches first drop repeated taps through EPNoFastClickUtils.isFastClick.
     */
    public void OnPlayClick(View v) {
        switch (v.getId()) {
            case R.id.ep_btn_auto_correct:
                if (EPNoFastClickUtils.isFastClick()) return;
                if (brinovioRender != null) {
                    brinovioRender.renderAutoStrtesh();
                }
                break;
            case R.id.ep_btn_open_device:
                if (remoteSearchService != null) {
                    epl_open_device.setVisibility(View.GONE);
                    switchLoadingDialog(true);
                    // Opening the camera by hand turns off the firmware version check for the rest
                    // of this session.
                    isUpgurade = false;
                    remoteSearchService.setCameraStatus(gid, "admin", "admin", 0);
                }
                break;
            case R.id.ep_chk_back_real:
                if (EPNoFastClickUtils.isFastClick()) return;
                goBackToReal();
                break;
            case R.id.ep_chk_voice:
                if (remoteSearchService != null) {
                    // The checkbox state is passed straight on as the mute flag, and isMute keeps
                    // it for restoring after talk.
                    remoteSearchService.setStreamMute(voiceView.isChecked(), simplePlayer);
                }
                isMute = voiceView.isChecked();
                break;
            case R.id.ep_remote_nav_title:
                break;
            case R.id.ep_img_remote_file_rotate_share:
                if (EPNoFastClickUtils.isFastClick()) return;
                showPopuwindow();
                break;
            case R.id.ep_lr_local_nav_back:
                if (EPNoFastClickUtils.isFastClick()) return;
                finishWithAuto(true);
                break;
            case R.id.ep_lr_remote_setting:
                if (EPNoFastClickUtils.isFastClick()) return;
                Intent intent = new Intent(this, EPDeviceSettingActivity.class);
                intent.putExtra("uuid", uuid);
                intent.putExtra("name", videoTitle);
                intent.putExtra("gid", gid);
                intent.putExtra("device_version", currentDeviceVersion);
                intent.putExtra("infoAll", infoAll);
                intent.putExtra("show_time", isShowStamp);
                intent.putExtra("isNew", isNew);
                intent.putExtra("new_version", newVersion);
                intent.putExtra("matrix", matrix);
                if (this.brinovioRender != null) {
                    intent.putExtra("renderId", brinovioRender.getBrinovioRenderId());
                }
                startActivityForResult(intent, 2);
                break;
            case R.id.epl_remote_file_roate_container:
                if (EPNoFastClickUtils.isFastClick()) return;
                showPopuwindow();
                break;
            case R.id.epl_remote_talk_container:
                // Talk is offered only during live playback. Taps while history plays are ignored.
                if (isPlayHis) return;
                if (isTalk) {
                    this.stopTalk();
                } else {
                    if (remoteSearchService != null) {
                        // The stream is unmuted before talk starts, and the talk button stays
                        // disabled until the channel result or a permission denial re-enables it.
                        remoteSearchService.setStreamMute(false, simplePlayer);
                        this.voiceView.setChecked(false);
                    }
                    this.talkButton.setClickable(false);
                    this.chkTalk.setChecked(true);
                    this.initTalk();
                }
                break;
            case R.id.epl_remote_cut_container:
                this.beginCutImage();
                break;
            case R.id.ep_tx_res_fisrt:
                if (EPNoFastClickUtils.isFastClick()) return;
                showResPop();
                break;
            case R.id.epl_remote_cut_img_container:
                // Opening the last snapshot or clip needs a stored media path. Without one, the
                // tap does nothing.
                if (localMediaDao == null || localMediaDao.getPath() == null || localMediaDao.getPath().isEmpty())
                    return;
                if (isTalk) {
                    stopTalk();
                }
                // Live playback stops before the local player opens. Request code 3 makes
                // onActivityResult restart playback when the user comes back.
                this.preStop();
                String time = EPCommonMethod.castVideoTime(localMediaDao.getPath(),localMediaDao.isVideo()?EPConstantValue.VideoType.REMOTEVIDEO:EPConstantValue.VideoType.REMOTEIMG);
                EPLocalPlayActivity.intentToResult(this,localMediaDao.getPath(),time,localMediaDao.isVideo()?template:"",localMediaDao.isVideo(),3);
                break;
            case R.id.epl_remote_file_download:
                // hadHis comes from the last history callback. Without any recorded segment there
                // is nothing to download, so a toast is shown instead.
                if(!hadHis){
                    ShowToast.makeTextAnim(this,R.string.ep_tx_no_tf, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    return;
                }
                if (isTalk) {
                    this.stopTalk();
                }
                this.downloadFile();
                break;
            default:
                break;
        }
    }

    /**
     * During an unfinished calibration, a confirmation dialog is built once and shown again on
     * later presses; choosing exit sets the back flag and finishes. Otherwise the activity
     * finishes at once when finish is true.
     */
    private void finishWithAuto(boolean finish){
        if (isAutoPage&&!ishasFinishAuto) {
            if (notifyCommonDialog == null) {
                notifyCommonDialog = new EPNotifyCommonDialog(this, R.string.ep_tx_autocal_quit, R.string.exit, R.string.cancel, R.color.red, R.color.ep_color_common_first);
                notifyCommonDialog.setCancelable(false);
                notifyCommonDialog.setCanceledOnTouchOutside(false);
                notifyCommonDialog.setClicklistener(new EPNotifyCommonDialog.ClickListenerInterface() {
                    @Override
                    public void doFirst() {
                        if (notifyCommonDialog != null && notifyCommonDialog.isShowing()) {
                            notifyCommonDialog.dismiss();
                        }
                        setOnBackPressed(true);
                        finish();
                    }

                    @Override
                    public void doSecond() {
                        if (notifyCommonDialog != null && notifyCommonDialog.isShowing()) {
                            notifyCommonDialog.dismiss();
                        }
                    }
                });
            }

            notifyCommonDialog.show();

        } else {
            if(finish){
                mBackPressed = true;
                finish();
            }
        }
    }

    /**
     * The bottom controls, or the share button in a shared view, are hidden while the mode picker
     * is open. onCancelClick shows them again.
     */
    private void showPopuwindow() {
        if (modeWindow == null) {
            modeWindow = new EPModeWindowView(this);
        }
        if (localShareCode != null && !localShareCode.isEmpty()) {
            img_remote_share.setVisibility(View.GONE);
        } else {
            lr_remote_bottom.setVisibility(View.GONE);
        }
        modeWindow.showAtLocation((View) findViewById(R.id.epr_remote_play_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Passes the touch on to the activity's own touch handling and returns its result.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * A second download request while one is recording is ignored.
     */
    private void downloadFile() {
        if (!isRecord) {
            this.beginRecord();
        }
    }

    /**
     * Request 2 is the device settings screen and request 3 is the local media player opened from
     * the snapshot thumbnail.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK) {
                    videoTitle = data.getStringExtra("dev");
                    videoTitle = videoTitle.trim();
                    remote_title.setText(videoTitle);
                    // A type of 0 is a normal return from settings. Any other value starts
                    // auto-calibration, in which case the extra localIp is read below.
                    int isCallBack = data.getIntExtra("type", 0);
                    boolean isClearTF = data.getBooleanExtra("clearTF", false);
                    String readyToMatrix = data.getStringExtra("matrix");
                    String state = data.getStringExtra("isClose"); //摄像头状态变化
                    matrix = readyToMatrix;
                    // The matrix chosen in settings becomes the view matrix for every projection
                    // type through initMatrix.
                    initMatrix(matrix);
                    // After the memory card is cleared, the search stops, cached history and the
                    // bar are reset, and playback returns to live unless the camera was put to
                    // sleep. The timeline then searches again.
                    if (isClearTF) {
                        if (remoteSearchService != null) {
                            remoteSearchService.stopSearchRemote();
                        }
                        if (remoteSearchService != null) {
                            remoteSearchService.clearLocalHisVideo();
                        }
                        if (videoProgress != null) {
                            videoProgress.resetHisVideoBar();
                        }
                        if (videoProgress != null) {
                            videoProgress.notifyLocation(EPConstantValue.EP_HIS_LONG);
                            videoProgress.enableScroll(true);
                            if (state == null || !state.equals("sleep")) {
                                backToReal();
                            }
                        }
                        searchRemoteByTime();
                    }
                    if (isCallBack == 0) {

                        // A sleeping camera sends no stream, so every playback control is hidden,
                        // talk and the stream are stopped, and isStarted is cleared so a later
                        // wake restarts playback.
                        if (state != null && state.equals("sleep")) {
                            switchLoadingDialog(false);
                            videoProgress.setVisibility(View.GONE);
                            epl_bottom.setVisibility(View.GONE);
                            resloution_first.setVisibility(View.GONE);
                            voiceView.setVisibility(View.GONE);
                            nowDayTx.setVisibility(View.GONE);
                            chkBackReal.setVisibility(View.GONE);
                            resloution_first.setVisibility(View.GONE);
                            setButton.setClickable(false);
                            this.isUpgurade = false;
                            stopTalk();
                            preStop();
                            isStarted = false;
                        } else {
                            getDeviceAllStatus();
                        }

                    } else {
                        // Calibration mode: the device IP is kept for saving the template, the
                        // controls are hidden and the stream must be 1920x1080. From history it
                        // returns to live first, and the stream-format handler then shows step 0.
                        // From live it switches to High unless High is already confirmed.
                        currentIp = data.getStringExtra("localIp");
                        lr_remote_bottom.setVisibility(View.GONE);
                        eprResolutionSetting.setVisibility(View.GONE);
                        setButton.setVisibility(View.GONE);
                        if (isPlayHis) {
                            this.isAutoPage = true;
                            isBackToRealForAutoCal = true;
                            goBackToReal();
                        } else {
                            isAutoPage = true;
                            if(oldDeviceRes!=EPConstantValue.DeviceRes.High){
                                this.curDeviceRes = EPConstantValue.DeviceRes.High;
                                updateDeviceInfo();
                            }else{
                                showAutoStep(0);
                            }

                        }
                    }
                }
                break;
            case 3:
                if(mVideoView!=null){
                    // Back from the local player, prepareStart(true) re-applies the template and
                    // the ball mode without binding the service again. goToPlayHis then resumes
                    // live or history playback.
                    prepareStart(true);
                }
                goToPlayHis(true);
                break;
            default:
                break;
        }
    }

    /**
     * Each tap toggles the top and bottom bars. During calibration only the top bar moves, because
     * the bottom controls are already hidden.
     */
    @Override
    public void ScreenTouch(boolean isShow) {
        if (isShowBar) {
            EPCommonMethod.animateHide(lr_remote_title);
            if(!isAutoPage){
                if(localShareCode!=null&&!localShareCode.isEmpty()){
                    EPCommonMethod.animateBottomHidden(img_remote_share);
                }else{
                    EPCommonMethod.animateBottomHidden(lr_remote_bottom);
                }
            }

            isShowBar = false;
        } else {
            EPCommonMethod.animateShow(lr_remote_title);
            if(!isAutoPage){
                if(localShareCode!=null&&!localShareCode.isEmpty()){
                    EPCommonMethod.animateBottomShow(img_remote_share);
                }else{
                    EPCommonMethod.animateBottomShow(lr_remote_bottom);
                }
            }

            isShowBar = true;
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        // Surface events are ignored while the user is in another app. initMatrix clears the flag
        // once the activity resumes.
        if (hasJumpToOtherApp) return;
        if (brinovioRender != null) {
            brinovioRender.renderSetSurfaceViewSize(width, height);
        }
    }

    @Override
    public void onSurfaceCreated(IRenderView.ISurfaceHolder renderView) {
        if(hasJumpToOtherApp)return;
        // The render object gets the surface only when the holder and its surface both exist.
        if (renderView != null) {
            if (renderView.getSurfaceHolder() != null && renderView.getSurfaceHolder().getSurface() != null) {
                if (brinovioRender != null) {
                    brinovioRender.renderSetSurfaceView(renderView.getSurfaceHolder().getSurface());
                }
            }
        }
    }

    @Override
    public void onSurfaceDestory() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        videoProgress.onConfigurationChanged();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The same panel serves two purposes: it shows connecting text for talk and calibrating text
     * during auto-calibration.
     */
    private void initTalkingView(boolean isEnterTalkMode) {
        this.talkingView.setVisibility(View.VISIBLE);
        if (isEnterTalkMode) {
            this.talking_text.setText(R.string.ep_connectting_talking);
        } else {
            this.talking_text.setText(R.string.ep_tx_calibrating);
        }
    }

    /**
     * After a successful talk connection the panel stays visible for 1000 ms so the result text
     * can be read, then it is hidden on the UI thread. On failure it is hidden at once.
     */
    private void uninitTalkingView(boolean connectSucess) {
        if (connectSucess) {
            this.postHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (talkingView != null) {
                                talkingView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }, 1000);
        } else {
            this.talkingView.setVisibility(View.GONE);
        }
    }

    /**
     * Only changes the resolution label. The actual switch is done by updateDeviceInfo.
     */
    private void setResloution(EPConstantValue.DeviceRes res) {
        switch (res) {
            case High:
                resloution_first.setText(getResources().getString(R.string.ep_tx_resolution_high));
                break;
            case Low:
                resloution_first.setText(getResources().getString(R.string.ep_tx_resolution_normal));
                break;
            case Chao:
                resloution_first.setText(getResources().getString(R.string.ep_tx_resolution_highest));
                break;
            default:
                break;
        }
    }

    /**
     * When seekTimes is 0 or less, live playback restarts. Otherwise the remote history is
     * replayed and timeline scrolling is disabled until it loads.
     */
    public void reconnDevice() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (seekTimes <= 0) {
                    isStarted = false;
                    startPlay();
                } else if (remoteSearchService != null) {
                    remoteSearchService.playRemoteHis(gid, "admin", "admin", 0);
                    videoProgress.enableScroll(false);
                }
            }
        });
    }

    /**
     * Callbacks registered with the search service. Handlers that touch views post to the UI
     * thread with runOnUiThread, and frame data is queued onto postHandler so it reaches the
     * player in arrival order.
     */
    private EPLiveVideoCallback liveCallback = new EPLiveVideoCallback() {
        @Override
        public void onDisconnected(int errorCode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (isTalk) {
                        stopTalk();
                    }
                    // While an upgrade dialog is on screen, the device is expected to drop the
                    // connection, so no reconnect prompt is shown.
                    if ((resultDialog != null && resultDialog.isShowing()) || (downFirmLoadDialog!=null&&downFirmLoadDialog.isShowing())) {
                        return;
                    }
                    // Every error code except -20 opens the reconnect dialog.
                    if (errorCode != -20) {
                        reconnectViewHelper.invokeDialog();
                    }
                }
            });

        }

        @Override
        public void onAVStreamFormat(GlnkStreamFormat param) {
            if (handlerThread != null && postHandler != null) {
                // Format changes go onto the same handler thread as the frames, so the player is
                // reconfigured between the frames queued before and after the change.
                postHandler.post(new AVStreamFormatRunnable(param));
            }
        }

        @Override
        public void onVideoData(byte[] videoData, int offset, int timestamp, boolean isKeyFrame) {
            if (mBackPressed) return;
            // During a seek, the first frame whose timestamp EPUtilsClass.isFinishSeek accepts
            // ends the seek: the tracker is reset, scrolling is re-enabled and the loading dialog
            // is closed.
            if (isBeginSeek && EPUtilsClass.isFinishSeek(timestamp)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isBeginSeek = false;
                        EPUtilsClass.resetTimeStamp();
                        if (videoProgress != null) {
                            videoProgress.enableScroll(true);
                        }
                        switchLoadingDialog(false);
                    }
                });
            }
            if (postHandler != null) {
                postHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // While a resolution switch is pending, frames are pushed with the
                        // key-frame flag false and the last flag true, instead of their own
                        // key-frame flag.
                        if(isSwitchRes){
                            if (simplePlayer != null) {
                                simplePlayer.pushJaldeZoAVData(true, videoData, videoData.length, timestamp, false, true);
                            }
                        }else{
                            if (simplePlayer != null) {
                                simplePlayer.pushJaldeZoAVData(true, videoData, videoData.length, timestamp, isKeyFrame, false);
                            }
                        }

                    }
                });
            }
        }

        @Override
        public void onAudioData(byte[] audioData, int timestamp) {
            if (mBackPressed) return;
            if (postHandler != null) {
                postHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (simplePlayer != null) {
                            simplePlayer.pushJaldeZoAVData(false, audioData, audioData.length, timestamp, false, isSwitchRes);
                        }
                    }
                });
            }
        }

        @Override
        public void onHisVideoCallback(final List<JaldeZoHisDao> hisNormalList, final List<JaldeZoHisDao> hisMotionList) {
            // Each extra pull doubles both global window sizes. For example, 129600 seconds
            // becomes 259200, and 36 hours becomes 72, then 144 on the next pull.
            if (isPullHisAdd) {
                EPConstantValue.EP_HIS_LONG = EPConstantValue.EP_HIS_LONG + EPConstantValue.EP_HIS_LONG;
                EPConstantValue.EP_HIS_TIME = EPConstantValue.EP_HIS_TIME + EPConstantValue.EP_HIS_TIME;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // After pulling older history, the bar is rescaled to the doubled length,
                    // scrolled to the history position and playback resumes there. The minute
                    // timer that PULL_NEW_HIS stopped is started again.
                    if (isPullHisAdd) {
                        videoProgress.resetScaleWidth();
                        videoProgress.setMaxScale(EPConstantValue.EP_HIS_LONG);
                        videoProgress.scrollProgressToHis();
                        if (remoteSearchService != null) {
                            remoteSearchService.playRemoteHis(gid, "admin", "admin", 0);
                            videoProgress.enableScroll(false);
                        }
                        startTimer();
                        isPullHisAdd = false;
                    }
                    if (postHandler != null) {
                        postHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The timeline is rebuilt on the handler thread. lastTime becomes
                                // the later of the last normal and last motion segment end, and
                                // hadHis records whether any segment exists at all.
                                videoProgress.initEPHorizontalScrollView(hisNormalList, hisMotionList);
                                // 获取最后时间点值，用于下次拉取历史拼接
                                if (hisNormalList != null && hisNormalList.size() > 0 && hisMotionList != null && hisMotionList.size() > 0) {
                                    Calendar nn_time = hisNormalList.get(hisNormalList.size() - 1).getEndTime();
                                    Calendar nm_time = hisMotionList.get(hisMotionList.size() - 1).getEndTime();
                                    lastTime = nm_time.before(nn_time)?nn_time:nm_time;
                                    hadHis = true;
                                } else if (hisMotionList != null && hisMotionList.size() > 0) {
                                    lastTime = hisMotionList.get(hisMotionList.size() - 1).getEndTime();
                                    hadHis = true;
                                } else if (hisNormalList != null && hisNormalList.size() > 0) {
                                    lastTime = hisNormalList.get(hisNormalList.size() - 1).getEndTime();
                                    hadHis = true;
                                }else{
                                    hadHis = false;
                                }
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void onCameraCloseStatus(final boolean closeStatus) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // closeStatus false means the camera is closed. A shared view shows the
                    // share-stopped dialog. The owner gets the open-device overlay with the
                    // controls hidden, and isStarted is cleared so reopening restarts playback.
                    if (!closeStatus) {
                        if(localShareCode!=null&&!localShareCode.isEmpty()){
                            getStopDialog();
                        }else{
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            switchLoadingDialog(false);
                            epl_open_device.setVisibility(View.VISIBLE);
                            setButton.setClickable(false);
                            switchBottomStatus(false);
                            isStarted = false;
                            isClose = true;
                        }
                    } else {
                        // An open camera starts the minute history refresh and requests full
                        // device status, which in turn feeds the firmware check.
                        startTimer();
                        isStarted = true;
                        getDeviceAllStatus();
                        isClose = false;

                    }
                }
            });
        }

        @Override
        public void onOpenCamerStatus(final JaldeZoResultDao resultDao) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only CODE 0 counts as opened. The controls come back, the timeline moves to
                    // its live end and playback starts. Any other code shows the open-device
                    // overlay again.
                    if (resultDao.getCODE() == 0) {
                        switchLoadingDialog(true);
                        epl_open_device.setVisibility(View.GONE);
                        setButton.setClickable(true);
                        videoProgress.notifyLocation(EPConstantValue.EP_HIS_LONG);
                        switchLoadingDialog(true);
                        switchBottomStatus(true);
                        startPlay();
                    } else {
                        switchLoadingDialog(false);
                        epl_open_device.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @Override
        public void onConnected(int errorCode, String extraMsg, int extra) {

        }

        @Override
        public void onSetResResult(final Boolean isSuccess) {
            Log.e("Change Resolution", "isSuccess : " + isSuccess);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The resolution button is enabled again after every result. A failure
                    // restores the label of the last confirmed resolution, and a success confirms
                    // the new one and shows calibration step 0 when calibration is waiting for it.
                    resloution_first.setClickable(true);
                    if (!isSuccess) {
                        setResloution(oldDeviceRes);
                    } else {
                        if(isAutoPage){
                            showAutoStep(0);
                        }
                        oldDeviceRes = curDeviceRes;
                    }
                }
            });
        }

        @Override
        public void onSeekCtlResult(int index, final int commond) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Command 7 hides the date label; any other command lowers the timestamp
                    // tracker for the seek check in onVideoData.
                    if (commond == 7) {
                        nowDayTx.setVisibility(View.GONE);
                    } else {
                        EPUtilsClass.setTimeStampWithLower();
                    }
                }
            });

        }

        @Override
        public void onSwitchRespCallback(final GlnkSwitchRespFormat switchRespFormat) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("Change Resolution", "SwitchRes");
                    // The switch is no longer pending, so frames go back to their own key-frame
                    // flag.
                    isSwitchRes = false;
                    if (switchRespFormat != null) {
                        // A 640 by 480 answer confirms the requested resolution only when Low was
                        // asked for; otherwise the previous label is restored. Any other size is
                        // followed by a configuration request for 2592*1520 when Chao was asked
                        // for, and 1920*1080 otherwise. That request is confirmed in
                        // onSetResResult.
                        if (switchRespFormat.GetVideoWidth() == 640 && switchRespFormat.GetVideoHeight() == 480) {
                            if (curDeviceRes != EPConstantValue.DeviceRes.Low) {
                                setResloution(oldDeviceRes);
                            } else {
                                oldDeviceRes = curDeviceRes;
                            }
                            resloution_first.setClickable(true);
                        } else {
                            if (curDeviceRes == EPConstantValue.DeviceRes.Chao) {
                                if (remoteSearchService != null) {
                                    remoteSearchService.setConfiguration(gid, "2592*1520");
                                }
                            } else {
                                if (remoteSearchService != null) {
                                    Log.e("Change Resolution", "High");
                                    remoteSearchService.setConfiguration(gid, "1920*1080");
                                }
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onTalkingChannelCreated(final boolean isSuccess, final int audioFormat, final int nChannels, final int nSamplesPerSec, final int wBitsPerSample) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A successful channel restarts microphone capture with the device's audio
                    // format, channels and sample rate. The encoded audio then comes back through
                    // onAudioEncodedData.
                    isTalk = isSuccess;
                    talkingView.setVisibility(View.GONE);
                    if (isTalk) {
                        talking_text.setText(R.string.ep_tx_connect_talk_success);
                        if (simplePlayer.isAudioCapture()) {
                            simplePlayer.stopAudioCapture();
                        }
                        simplePlayer.startAudioCapture(EPConstantValue.EP_WAVE_FORMAT.getValue(audioFormat).ordinal(), nSamplesPerSec, nChannels);

                    } else {
                        talking_text.setText(R.string.ep_tx_connect_talk_failed);
                    }
                    uninitTalkingView(true);
                    talkButton.setClickable(true);
                }
            });
        }

        @Override
        public void onUpgradeStatus(final int statusCode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the status value held in EPResultCode triggers a reload of the device
                    // info. Every other status is ignored.
                    if (statusCode == EPResultCode.loadDeviceInfo) {
                        if (remoteSearchService != null) {
                            remoteSearchService.loadDeviceInfo();
                        }
                    }
                }
            });
        }

        @Override
        public void onUpgradeFailed(int errorCode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A failed upgrade disables updates for this gid, stops the upgrade and
                    // keep-alive, closes the dialogs and leaves the screen with the back flag set.
                    EPApplication.getInstance().disableUpdate(gid);
                    if (remoteSearchService != null) {
                        remoteSearchService.cancelKeepAlive();
                        remoteSearchService.stopUpgradeDevice(true);
                    }
                    if (resultDialog != null) {
                        resultDialog.dismiss();
                        resultDialog = null;
                    }
                    if (downLoadDialog != null) {
                        downLoadDialog.dismiss();
                    }
                    ShowToast.makeTextAnim(EPRemotePlayActivity.this, R.string.ep_tx_pano_device_update_failed, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    setOnBackPressed(true);
                    finish();
                }
            });
        }

        @Override
        public void onDeviceInfo(FirmwareVersionBean firmwareVersionBean) {
            // The firmware fields are copied into the request only when the HD version and the
            // release time are both present. The version server is asked only by an owner's view,
            // with the version check still allowed and the camera open.
            if (firmwareVersionBean != null) {
                if (versionReqDao == null) {
                    versionReqDao = new JaldeZoVRequestDao();
                }
                if (firmwareVersionBean.getHDVersion() != null && !firmwareVersionBean.getHDVersion().isEmpty() && firmwareVersionBean.getReleaseTime() != null && !firmwareVersionBean.getReleaseTime().isEmpty()) {
                    versionReqDao.setAppCom(firmwareVersionBean.getAppCom());
                    versionReqDao.setHDVersion(firmwareVersionBean.getHDVersion());
                    versionReqDao.setReleaseTime(firmwareVersionBean.getReleaseTime());
                    versionReqDao.setSolCom(firmwareVersionBean.getSolCom());
                    if ( (localShareCode == null || localShareCode.isEmpty())&&isUpgurade && !isClose) {
                        String jsonReq = EPUtilsClass.ObjectToJson(versionReqDao);
                        requestNewVersion(jsonReq);
                    }
                    // The version shown in settings is the decoded HD version and the decoded
                    // release time joined by an underscore.
                    currentDeviceVersion = decoder.decode3(versionReqDao.getHDVersion()) + "_" + decoder.decode3(firmwareVersionBean.getReleaseTime());
                }
            }

        }

        @Override
        public void onUpgradeProgress(final _TLV_V_VersionProgressResponse ipnc_version_progress) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (downFirmLoadDialog != null) {
                        // For example, currentLength 512 of totalSize 2048 gives 0.25 × 100 = 25.
                        // If totalSize is 0, the float division gives NaN or infinity, which
                        // Math.round turns into 0 or Integer.MAX_VALUE.
                        int percent = Math.round((ipnc_version_progress.currentLength * 1.0f) / (ipnc_version_progress.totalSize * 1.0f) * 100);
                        downFirmLoadDialog.updateLoading(percent);
                        // Once the transfer reaches 100 percent, the upgrade session stops and a
                        // waiting dialog appears. The device status receiver is registered after
                        // 90 seconds, and if no success broadcast arrives, the timeout task at 110
                        // seconds reports success and closes the screen.
                        if (percent == 100) {
                            if (downFirmLoadDialog!=null&&downFirmLoadDialog.isShowing()) {
                                downFirmLoadDialog.dismiss();
                                downFirmLoadDialog = null;
                            }
                            if(resultDialog!=null&&resultDialog.isShowing()){
                                resultDialog.dismiss();
                                resultDialog = null;
                            }
                            if (remoteSearchService != null) {
                                remoteSearchService.cancelKeepAlive();
                                remoteSearchService.stopUpgradeDevice(true);

                            }
                            // Removing an earlier timeout before posting a new one leaves a single
                            // timeout pending.
                            postHandler.removeCallbacks(mUpgradeDialogTimeoutTask);
                            resultDialog = new EPFirmUpdateLoadingDialog(EPRemotePlayActivity.this, true,false);
                            resultDialog.setCanceledOnTouchOutside(false);
                            resultDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    resultDialog.dismiss();
                                }
                            });
                            if(!isFinishing()){
                                resultDialog.show();
                            }
                            if (postHandler != null) {
                                postHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (localBroadcastManager != null && deviceReceiver != null) {
                                            IntentFilter deviceFilter = new IntentFilter("EP_DEVICE_STATUS_NOTIFACTION");
                                            localBroadcastManager.registerReceiver(deviceReceiver, deviceFilter);
                                        }
                                    }
                                }, 90 * 1000);
                                postHandler.postDelayed(mUpgradeDialogTimeoutTask, 110 * 1000);
                            }
                        }
                    }
                }
            });

        }

        @Override
        public void onDeviceResult(String result) {
            // Results arriving before getDeviceAllStatus set currentState are dropped. A non-empty
            // result is parsed on the app executor rather than on the callback thread.
            if (currentState == 1) {
                if (!result.isEmpty()) {
                    EPApplication.getInstance().getExecutor().execute(new EPCastRunnable(result, 1));
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowToast.makeTextAnim(EPRemotePlayActivity.this, R.string.ep_tx_get_device_info_failed, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                        }
                    });
                }
            }
        }
    };
    /**
     * If the device does not report in time, the still visible waiting dialog is taken as a
     * finished upgrade. The receiver is unregistered and the screen closes.
     */
    private Runnable mUpgradeDialogTimeoutTask = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (resultDialog != null && resultDialog.isShowing()) {
                        if (resultDialog != null) {
                            resultDialog.dismiss();
                            resultDialog = null;
                        }
                        ShowToast.makeTextAnim(EPRemotePlayActivity.this, R.string.ep_tx_pano_device_update_success, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
                        if (localBroadcastManager != null && deviceReceiver != null) {
                            localBroadcastManager.unregisterReceiver(deviceReceiver);
                        }
                        setOnBackPressed(true);
                        finish();
                    }
                }
            });

        }
    };
    /**
     * Listens for the device coming back after an upgrade. Only a broadcast for this gid with
     * status true counts; it closes the dialog and the screen.
     */
    private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("gid").equals(gid) && intent.getBooleanExtra("status", false)) {
                if (resultDialog != null) {
                    resultDialog.dismiss();
                    resultDialog = null;
                }
                ShowToast.makeTextAnim(EPRemotePlayActivity.this, R.string.ep_tx_pano_device_update_success, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
                if (localBroadcastManager != null && deviceReceiver != null) {
                    localBroadcastManager.unregisterReceiver(deviceReceiver);
                }
                setOnBackPressed(true);
                finish();
            }
        }
    };

    public void setOnBackPressed(boolean bPressed) {
        mBackPressed = bPressed;
    }

    /**
     * Runs on the app executor. controlType 1 parses a device info JSON result; other values do
     * nothing.
     */
    private class EPCastRunnable implements Runnable {

        private int controlType;//表示获取数据后要执行转换的类型

        private String resultCode;

        EPCastRunnable(String resultCode, int controlType) {
            this.resultCode = resultCode;
            this.controlType = controlType;
        }

        @Override
        public void run() {
            if (this.controlType == 1) {
                // A result shorter than 36 characters is treated as a failed request and leaves
                // infoAll unchanged.
                if (this.resultCode.length() < 36) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowToast.makeTextAnim(EPRemotePlayActivity.this, R.string.ep_tx_get_device_info_failed, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                        }
                    });
                    return;
                }

                // infoAll is assigned on the executor thread and read later on the UI thread, when
                // the settings screen is opened.
                infoAll = fromatGson.fromJson(this.resultCode, JaldeZoDeviceInfoAll.class);


            }
        }

    }


    @Override
    public void onAutoCalSuccess(final String callBackTemplate) {
        // Results are ignored unless a calibration started by castAutoCalibrate(true) is still
        // running.
        if (!isAutoTest) return;
        uninitTalkingView(false);
        ishasFinishAuto = true;
        if (handlerThread != null && postHandler != null) {
            postHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The calibrator is stopped and the new template applied on the handler
                    // thread. The template is only kept locally until doSave sends it to the
                    // device.
                    castAutoCalibrate(false);
                    localTemplate = callBackTemplate;
                    if (brinovioRender != null) {
                        brinovioRender.renderSetTemplate(localTemplate);
                    }
                }
            });
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAutoStep(2);
            }
        });
    }

    @Override
    public void onAutoCallFailed() {
        // Marks the calibration as finished so back and exit work normally, stops the calibrator
        // without applying a template, and shows the final step dialog.
        uninitTalkingView(false);
        ishasFinishAuto = true;
        if (handlerThread != null && postHandler != null) {
            postHandler.post(new Runnable() {
                @Override
                public void run() {
                    castAutoCalibrate(false);
                }
            });
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAutoStep(2);
            }
        });
    }

    @Override
    public void onConnectStateChanged(boolean connectStatus) {

    }

    @Override
    public void onMarkerCallback(BrinovioPanoMarkerDao dao) {

    }

    @Override
    public void onSaveFileSuccess(boolean isSuccess) {

    }

    @Override
    protected void onResume() {
        // The first resume creates the render object, registers this activity as its SDK callback,
        // attaches it to the video view, and through prepareStart(false) binds the search service.
        if (brinovioRender == null) {
            brinovioRender = new BrinovioRender();
            brinovioRender.initRender();
            EPCommonMethod.setRenderLogVisible(brinovioRender);
            brinovioRender.addBrinovioSDKCallback(this);
            mVideoView.setBrinovioRender(brinovioRender);
            prepareStart(false);
        }
        // Every resume restarts rendering, re-applies the view matrix, reloads the four-screen
        // states and restarts playback if the app had gone to the background.
        brinovioRender.renderResume();
        initMatrix(matrix);
        initFourMatrixState();
        this.enterForeground();
        super.onResume();

    }

    @Override
    protected void onPause() {
        if (brinovioRender != null) {
            // Only four-screen mode has per-quadrant states worth saving before rendering pauses.
            if (current_mode == 4) {
                saveFourMatrixState();
            }
            brinovioRender.renderPause();
        }
        super.onPause();
    }

    /**
     * On connection the stream starts muted and liveCallback is registered. When updates are not
     * enabled for this gid, the device session starts, with 1920*1080 requested first for EPNC1;
     * startPlay follows in every case.
     */
    private void bindLocal() {
        Intent intent = new Intent(this, EPRemoteSearchService.class);
        liveConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                remoteSearchService = ((EPRemoteSearchService.EPRemoteSearchBinder) service).getService();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (remoteSearchService != null) {
                            remoteSearchService.setStreamMute(true, simplePlayer);
                            voiceView.setChecked(true);
                            remoteSearchService.setLiveCallbackInterface(liveCallback);
                            if (!EPApplication.getInstance().isEnableUpdate(gid)) {
                                decoder = new RC4_Base64_encode_decode();
                                if (nowDevType == EPConstantValue.DeviceInfoType.EPNC1) {
                                    remoteSearchService.setConfiguration(gid, "1920*1080");
                                }
                                remoteSearchService.start(gid, "admin", "admin", 0);
                            }
                            startPlay();
                        }
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        bindService(intent, liveConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindLocal() {
        if (liveConnection != null) {
            // The callback is cleared before unbinding, so service events after this point no
            // longer reach the activity.
            if (remoteSearchService != null) {
                remoteSearchService.setLiveCallbackInterface(null);
            }
            unbindService(liveConnection);
            remoteSearchService = null;
            liveConnection = null;
        }
        // Clearing isStarted lets the next startPlay request playback again.
        isStarted = false;
    }

    private void backToReal() {
        // Returning to live also resets seekTimes, which makes reconnDevice restart live playback
        // and not history.
        isPlayHis = false;
        this.isUpgurade = false;
        switchLoadingDialog(true);
        changeChkBackState();
        if (remoteSearchService != null) {
            seekTimes = 0;
            playByNetState();
        }
    }

    /**
     * Requests live playback with last argument 0 and locks the timeline. The single countdown
     * timer is created on first use and restarted on each call.
     */
    private void playByNetState() {
        if (remoteSearchService != null) {
            remoteSearchService.play(gid, "admin", "admin", 0);
            videoProgress.enableScroll(false);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (countDownTimer == null) {
            countDownTimer = new BrinovioStreamCountDownTimer(5000, 5000, this);
        }
        countDownTimer.start();
    }

    private void startPlay() {
        // Does nothing while playback is marked started or before the service is bound.
        if (!isStarted && remoteSearchService != null) {
            playByNetState();
        }
    }

    @Override
    public void onModeClick(EPModeWindowView.MODE_ENUM select_mode) {
        // Leaving four-screen mode stores the quadrant states before the render object switches to
        // another projection.
        if (current_mode == 4 && select_mode != EPModeWindowView.MODE_ENUM.FOUR_SCREEN_MODE) {
            if (handlerThread != null && postHandler != null) {
                postHandler.post(EPRemotePlayActivity.this::saveFourMatrixState);
            }
        }
        switch (select_mode) {
            case VR_MODE:
                if (brinovioRender != null) {
                    brinovioRender.renderVR();
                    current_mode = 0;
                    mVideoView.setSensorEnable();
                    img_rotate_btn.setBackgroundResource(R.drawable.vr_mode_icon);
                    img_remote_share.setBackgroundResource(R.drawable.big_vr_icon);
                }
                break;
            case NORMAL_MODE:
                if (brinovioRender != null) {
                    brinovioRender.renderBallType();
                    brinovioRender.renderSetBallPosRange(1.0f, 4.0f, 3.0f);
                    current_mode = 1;
                    mVideoView.disableSensor(IjkVideoView.RENDER_MODE.NORMAL);
                    img_rotate_btn.setBackgroundResource(R.drawable.one_screen);
                    img_remote_share.setBackgroundResource(R.drawable.big_one_icon);
                }
                break;
            case PLANET_MODE:
                if (brinovioRender != null) {
                    brinovioRender.renderSmallPlant();
                    current_mode = 3;
                    mVideoView.disableSensor(IjkVideoView.RENDER_MODE.PLANT);
                    img_rotate_btn.setBackgroundResource(R.drawable.planet_mode_icon);
                    img_remote_share.setBackgroundResource(R.drawable.big_planet_icon);
                }
                break;

            case WIDE_MODE:
                if (brinovioRender != null) {
                    brinovioRender.renderWideScreen();
                    brinovioRender.renderSetWideScreenYCanMove(2);
                    current_mode = 2;
                    mVideoView.disableSensor(IjkVideoView.RENDER_MODE.WIDE);
                    img_rotate_btn.setBackgroundResource(R.drawable.wide_mode_icon);
                    img_remote_share.setBackgroundResource(R.drawable.big_widescreen_icon);

                }
                break;

            case FOUR_SCREEN_MODE:
                if (brinovioRender != null) {
                    // The saved quadrant states are loaded before the switch, so each quadrant
                    // reopens where it was left.
                    for (int i = 0; i < fourMatrixState.length; i++) {
                        brinovioRender.renderSetPlayerMatrixState(fourMatrixState[i], BrinovioPlayerType.RENDERBALLFOURSCREEN, i);
                    }
                    brinovioRender.renderFourScreen();
                    brinovioRender.renderSetBallPosRange(0.5f, 4.0f, 1.0f);
                    current_mode = 4;
                    mVideoView.disableSensor(IjkVideoView.RENDER_MODE.FOURSCREEN);
                    img_rotate_btn.setBackgroundResource(R.drawable.four_screen_icon);
                    img_remote_share.setBackgroundResource(R.drawable.big_fourscreen_icon);

                }
                break;
        }
    }

    @Override
    public void onCancelClick() {
        if (modeWindow != null && modeWindow.isShowing()) {
            modeWindow.dismiss();
        }
        if(localShareCode!=null&&!localShareCode.isEmpty()){
            img_remote_share.setVisibility(View.VISIBLE);
        }else{
            lr_remote_bottom.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResClick(EPResWindowView.RES_ENUM res) {
        switch (res) {
            case RES_HIGH:
                // Each choice is sent only when it differs from the last confirmed resolution.
                // updateDeviceInfo then works out which commands the change needs.
                if (this.oldDeviceRes != EPConstantValue.DeviceRes.High) {
                    this.curDeviceRes = EPConstantValue.DeviceRes.High;
                    updateDeviceInfo();
                }
                break;
            case RES_LOW:
                if (this.oldDeviceRes != EPConstantValue.DeviceRes.Low) {
                    this.curDeviceRes = EPConstantValue.DeviceRes.Low;
                    updateDeviceInfo();
                }
                break;
            case RES_HIGEST:
                if (this.oldDeviceRes != EPConstantValue.DeviceRes.Chao) {
                    this.curDeviceRes = EPConstantValue.DeviceRes.Chao;
                    updateDeviceInfo();
                }
                break;
            default:

                break;
        }
    }

    @Override
    public void onResCancelClick() {
        this.dismissResPop();
    }

    @Override
    public void onYuvData(byte[] data, int format, int width, int height) {
        // Every decoded frame goes to the render object. While a calibration runs, the same frame
        // is also passed to the calibrator.
        if (brinovioRender != null) {
            brinovioRender.renderTranslateYUVData(data, width, height);
        }
        if (isAutoTest) {
            BrinovioAutoCalibrate.getInstance().renderAutoCalibrateTransData(data, width, height);
        }
    }

    @Override
    public void onGotFirstYUV() {
        // The first decoded frame ends loading: the countdown is cancelled, the controls and
        // timeline are enabled, and the reconnect steps are reset.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                enableBottomClick(true);
                nowDayTx.setVisibility(View.GONE);
                videoProgress.enableScroll(true);
                resloution_first.setClickable(true);
                switchLoadingDialog(false);
                reconnectViewHelper.resetStep();
            }
        });
    }

    @Override
    public void onAudioEncodedData(byte[] encData, int sampleRate, int audiofmt) {
        // Microphone audio is sent to the device only while a talk channel is open.
        if (isTalk) {
            if (remoteSearchService != null) {
                remoteSearchService.sendAudioData(encData, sampleRate, audiofmt);
            }
        }
    }

    @Override
    public void onError(int errorCode) {

    }

    @Override
    public void onPlayStateChanged(int playState) {

    }

    @Override
    public void onPositionChanged(long pos) {

    }

    @Override
    public void onDurationChanged(long duration) {

    }

    @Override
    public void onRecPositionChanged(long pos) {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onSeekableChanged(boolean isSeekable) {

    }

    /**
     * Scheduled by startTimer every 60 seconds on the Timer's own thread, to fetch newly recorded
     * history.
     */
    private class NotifyTimerTask extends TimerTask {

        @Override
        public void run() {
            searchRemoteByTime();
        }

    }

    private void searchRemoteByTime() {
        // Does nothing until searchRemote has set both window bounds. Each run moves the end of
        // the window forward one minute and searches from lastTime, or from EP_HIS_TIME hours
        // before the end when no segment end is known yet. For example, an end of 10:00 becomes
        // 10:01, and with lastTime at 09:58 the search covers 09:58 to 10:01.
        if (beginTime == null || rowTime == null) return;
        Calendar nmCalendar = Calendar.getInstance();

        nmCalendar.setTimeZone(TimeZone.getTimeZone(Utils.getCurrentTimeZone()));
        beginTime.add(Calendar.MINUTE, 1);
        rowTime.add(Calendar.MINUTE, 1);
        if (lastTime == null) {
            Date date = new Date(beginTime.getTimeInMillis() - EPConstantValue.EP_HIS_TIME * 3600 * 1000);
            lastTime = Calendar.getInstance(TimeZone.getTimeZone(Utils.getCurrentTimeZone()));
            lastTime.setTime(date);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (remoteSearchService != null) {
                    remoteSearchService.searchRemote(gid, "admin", "admin", 0, df.format(lastTime.getTime()), df.format(beginTime.getTime()));
                }
            }
        });
    }

    /**
     * Low to High and Low to Chao go through switchResolution(true), and the follow-up
     * configuration is sent from onSwitchRespCallback. Chao to High and High to Chao set the
     * configuration directly. High or Chao to Low use switchResolution(false).
     */
    private void updateDeviceInfo() {
        if (remoteSearchService != null) {
            resloution_first.setClickable(false);
            switch (curDeviceRes) {
                case High:
                    switch (oldDeviceRes) {
                        case Low:
                            if (remoteSearchService != null) {
                                isSwitchRes = true;
                                remoteSearchService.switchResolution(true);
                            }
                            break;
                        case Chao:
                            if (remoteSearchService != null) {
                                remoteSearchService.setConfiguration(gid, "1920*1080");
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case Low:
                    switch (oldDeviceRes) {
                        case High:
                        case Chao:
                            if (remoteSearchService != null) {
                                isSwitchRes = true;
                                remoteSearchService.switchResolution(false);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case Chao:
                    switch (oldDeviceRes) {
                        case High:
                            if (remoteSearchService != null) {
                                remoteSearchService.setConfiguration(gid, "2592*1520");
                            }
                            break;
                        case Low:
                            if (remoteSearchService != null) {
                                isSwitchRes = true;
                                remoteSearchService.switchResolution(true);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            // The label changes at once. The resolution callbacks restore the old label if the
            // device rejects the change.
            this.setResloution(curDeviceRes);
        }
    }


    /**
     * Built once and reused. Confirming it closes the activity.
     */
    private void getStopDialog() {
        if (stopDialog == null) {
            stopDialog = new EPDeleteDialog(this, getResources().getString(R.string.ep_tx_share_camera_has_closed), getResources().getString(R.string.ep_know));
            stopDialog.setCancelable(false);
            stopDialog.setCanceledOnTouchOutside(false);
            stopDialog.setClicklistener(new EPDeleteDialog.ClickListenerInterface() {
                @Override
                public void doConfirm() {
                    stopDialog.dismiss();
                    finish();
                }
            });
        }

        stopDialog.show();
    }

    private BrinovioUIDataListener<String> listener = new BrinovioUIDataListener<String>() {
        @Override
        public void onResponse(String result) {
            // The re field is decoded first. "1" means a newer firmware exists, in which case the
            // download link, checksum and version are decoded too.
            JaldeZoVersionInfoDao versionInfo = (JaldeZoVersionInfoDao) EPUtilsClass.StringToObject(result, JaldeZoVersionInfoDao.class);
            versionInfo.setRe(decoder.decode3(versionInfo.getRe()));
            if (versionInfo.getRe().equals("1")) {
                versionInfo.setDownurl(decoder.decode3(versionInfo.getDownurl()));
                versionInfo.setMd5(decoder.decode3(versionInfo.getMd5()));
                String nv = decoder.decode3(versionInfo.getVersion());
                versionInfo.setVersion(nv);
                newVersion = versionInfo.getVersion();
                // Only a version longer than 12 characters is shortened to its last 12 and marks
                // the device as not current. For example, a 20-character version keeps characters
                // 8 to 19.
                if (newVersion != null && !newVersion.isEmpty() && newVersion.length() > 12) {
                    newVersion = newVersion.substring(newVersion.length() - 12, newVersion.length());
                    isNew = false;
                }
            }
            if (versionInfo.getRe().equals("1")) {
                if (updateNotifyDialog == null) {
                    updateNotifyDialog = new EPUpdateDialog(EPRemotePlayActivity.this);
                    updateNotifyDialog.setCanceledOnTouchOutside(false);
                    updateNotifyDialog.setCancelable(false);
                    updateNotifyDialog.setClicklistener(new EPUpdateDialog.ClickListenerInterface() {
                        @Override
                        public void doConfirm() {
                            if (updateNotifyDialog != null && updateNotifyDialog.isShowing()) {
                                updateNotifyDialog.dismiss();
                            }
                            if(downFirmLoadDialog!=null){
                                if(downFirmLoadDialog.isShowing()){
                                    downFirmLoadDialog.dismiss();
                                }
                                downFirmLoadDialog = null;
                            }
                            // Confirming replaces any earlier download dialog with a new one.
                            // Cancelling it closes the activity, and the upgrade itself is started
                            // through the service.
                            downFirmLoadDialog = new EPFirmDownLoadDialog(EPRemotePlayActivity.this, "package");
                            downFirmLoadDialog.setCanceledOnTouchOutside(false);
                            downFirmLoadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    EPRemotePlayActivity.this.finish();
                                }
                            });
                            if(!isFinishing()){
                                downFirmLoadDialog.show();
                            }

                            remoteSearchService.upgradeDevice();
                        }

                        @Override
                        public void doCancel() {
                            if (updateNotifyDialog != null && updateNotifyDialog.isShowing()) {
                                updateNotifyDialog.dismiss();
                            }
                            if (remoteSearchService != null) {
                                remoteSearchService.cancelKeepAlive();
                                remoteSearchService.stopUpgradeDevice(true);
                            }
                        }
                    });
                }
                if(!isFinishing()) {
                    updateNotifyDialog.show();
                }
            } else {
                // When no newer firmware exists, the upgrade session and its keep-alive are
                // stopped.
                if (remoteSearchService != null) {
                    remoteSearchService.cancelKeepAlive();
                    remoteSearchService.stopUpgradeDevice(true);
                }
            }

        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // An HTTP 401 forces a logout. Every other failure only shows a network error toast.
            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPRemotePlayActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }
    };

    private void requestNewVersion(String requestBody) {
        // Posts the JSON request body to the version endpoint through the app-wide request queue,
        // with listener as the response handler.
        EPStringRequest stringRequest = new EPStringRequest(Request.Method.POST, EPResultCode.VERSION_REQUEST_URL, requestBody, listener, null);
        EPApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    private class NotifyHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // what 1 carries an EPCutImageDao for a saved snapshot, which becomes the latest media
            // for this gid; what 2 means the snapshot failed. Returning false lets the Handler's
            // own handleMessage run as well.
            if (msg.what == 1) {
                final EPCutImageDao cutImageDao = (EPCutImageDao) msg.obj;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cutImageView.setImageBitmap(cutImageDao.getBitmap());
                        eplCutView.setClickable(true);
                        localMediaDao = BrinovioLocalMeidaUtils.getInstance().addLocalMedia(cutImageDao.getFilePath(), System.currentTimeMillis(), false, gid, false);
                        switchLoadingDialog(false);
                        ShowToast.makeTextAnim(EPApplication.getInstance(), R.string.ep_cut_img_success, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
                    }
                });
            } else if (msg.what == 2) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switchLoadingDialog(false);
                        eplCutView.setClickable(false);
                        ShowToast.makeTextAnim(EPApplication.getInstance(), R.string.ep_cut_img_failed, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    }
                });

            }
            return false;
        }

    }

    /**
     * Creates the thread once, so calling it again keeps the existing thread and handler.
     */
    private void startHandlerThread() {
        if (this.handlerThread == null) {
            this.handlerThread = new HandlerThread(EPRemotePlayActivity.class.getName());
            this.handlerThread.start();
            this.postHandler = new Handler(this.handlerThread.getLooper(), new NotifyHandlerCallback());
        }
    }

    private void stopHandlerThread() {
        if (this.handlerThread != null) {
            // Quitting the looper drops every task still queued on it, including queued frames and
            // delayed panel hides.
            this.handlerThread.getLooper().quit();
            this.handlerThread = null;
            this.postHandler = null;
        }
    }


    private void startCutImage() {
        // The snapshot is taken on the app executor from the render object's id. The result comes
        // back as message 1 or 2 on postHandler.
        if (brinovioRender!=null) {
            switchLoadingDialog(true);
            EPApplication.getInstance().getExecutor().execute(new EPImageRunnable(postHandler,brinovioRender.getBrinovioRenderId()));
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == EPCommonMethod.REQUEST_RECORD_AUDIO) {
            // On denial the talk button is enabled again and its checkbox cleared, because the
            // button was disabled when talk was requested.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isReuqestPermission = true;
                    initTalk();
                } else {
                    talkButton.setClickable(true);
                    chkTalk.setChecked(false);
                }
            }

        }
        if(requestCode==EPCommonMethod.REQUEST_CUT_EXTERNAL_STORAGE){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.isRequestCutPermission = true;
                beginCutImage();
            }
        }
        if(requestCode==EPCommonMethod.REQUEST_EXTERNAL_STORAGE){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.isRequestRecordPermission = true;
                beginRecord();
            }
        }
    }

    /**
     * Dialogs close first, then the service is unbound and the global history window goes back to
     * 36 hours. Receivers are unregistered after the handler thread stops, and the render object
     * is released last.
     */
    private void prepareDestory() {
        if (downLoadDialog != null && downLoadDialog.isShowing()) {
            downLoadDialog.dismiss();
        }
        if (postHandler != null) {
            postHandler.removeCallbacks(mUpgradeDialogTimeoutTask);
        }
        if (this.resultDialog != null && this.resultDialog.isShowing()) {
            this.resultDialog.dismiss();
        }
        if (this.autoCalDialog != null && this.autoCalDialog.isShowing()) {
            this.autoCalDialog.dismiss();
        }
        reconnectViewHelper.destoryDialog();
        if (this.modeWindow != null && this.modeWindow.isShowing()) {
            this.modeWindow.dismiss();
        }
        switchDownloadPrepareDialog(false);
        this.switchLoadingDialog(false);
        this.dismissResPop();
        this.unbindLocal();
        // 60 × 36 × 60 = 129600 seconds, the same 36 hours set by the next line.
        EPConstantValue.EP_HIS_LONG = 60 * 36 * 60;// 初始化的回放秒数
        EPConstantValue.EP_HIS_TIME = 36; // 36 小时
        if (localBroadcastManager != null) {
            localBroadcastManager.sendBroadcast(new Intent("EP_VIDEO_RECORD_DESTORY"));
        }
        if (isTalk) {
            if (simplePlayer != null && simplePlayer.isAudioCapture()) {
                simplePlayer.stopAudioCapture();
            }
            isTalk = false;
        }
        if (finalBitmap != null && !finalBitmap.isRecycled()) {
            finalBitmap.recycle();
            finalBitmap = null;
        }
        this.stopHandlerThread();
        EPCommonMethod.cleanAnimation();
        stopTimer();
        if (localBroadcastManager != null && destoryReceiver != null) {
            localBroadcastManager.unregisterReceiver(destoryReceiver);

        }
        // The device receiver may never have been registered. LocalBroadcastManager ignores an
        // unregister call for a receiver it does not know.
        if (localBroadcastManager != null && deviceReceiver != null) {
            localBroadcastManager.unregisterReceiver(deviceReceiver);

        }
        if (localBroadcastManager != null && hisBroadcastReceiver != null) {
            localBroadcastManager.unregisterReceiver(hisBroadcastReceiver);

        }
        if (brinovioRender != null) {
            brinovioRender.unInitRender();
            brinovioRender = null;
        }
    }


    private void prepareStart(boolean reNewRenderId) {
        // Resets the render object to the ball projection with the intent template. The service is
        // bound only on the first start, when reNewRenderId is false.
        if (this.brinovioRender != null) {
            this.brinovioRender.renderResetPlayerState();
            if (template != null) this.brinovioRender.renderSetTemplate(template);
            this.brinovioRender.renderBallType();
            this.brinovioRender.renderSetBallPosRange(1.0f, 4.0f, 3.0f);
        }

        mVideoView.setTouchClickListener(this);
        if (!reNewRenderId) {
            bindLocal();
        }
    }

    /**
     * Re-applies the last chosen view mode after a stream format change restarts the player. A
     * value of -1 leaves the ball mode set by prepareStart.
     */
    private void restoreMode() {
        switch (this.current_mode) {
            case 0:
                if (this.brinovioRender != null) {
                    this.brinovioRender.renderVR();
                }
                break;
            case 1:
                if (this.brinovioRender != null) {
                    this.brinovioRender.renderBallType();
                    this.brinovioRender.renderSetBallPosRange(1.0f, 4.0f, 3.0f);
                }
                break;
            case 2:
                if (this.brinovioRender != null) {
                    this.brinovioRender.renderWideScreen();
                    this.brinovioRender.renderSetWideScreenYCanMove(2);
                }
                break;
            case 3:
                if (this.brinovioRender != null) {
                    this.brinovioRender.renderSmallPlant();
                }
                break;
            case 4:
                if (this.brinovioRender != null) {
                    for (int i = 0; i < fourMatrixState.length; i++) {
                        brinovioRender.renderSetPlayerMatrixState(fourMatrixState[i], BrinovioPlayerType.RENDERBALLFOURSCREEN, i);
                    }
                    brinovioRender.renderFourScreen();
                    brinovioRender.renderSetBallPosRange(0.5f, 4.0f, 1.0f);
                }
                break;
            default:
                break;
        }
    }

    private void stopTalk() {
        // Runs on the UI thread because the callers include service callbacks on other threads.
        // Capture and the talk channel stop, and the pre-talk mute state is restored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isTalk = false;
                if (simplePlayer != null && simplePlayer.isAudioCapture()) {
                    simplePlayer.stopAudioCapture();
                }
                if (remoteSearchService != null) {
                    remoteSearchService.stopTalk();
                }
                if (remoteSearchService != null) {
                    remoteSearchService.setStreamMute(isMute, simplePlayer);
                }
                if (voiceView != null) {
                    voiceView.setChecked(isMute);
                }
                chkTalk.setChecked(false);
                uninitTalkingView(false);
            }
        });
    }


    private void initMatrix(String matrix) {
        // Clearing this flag re-enables surface handling after the user returns from another app.
        hasJumpToOtherApp = false;
        if (this.brinovioRender != null) {
            playerMatrixState = brinovioRender.renderGetPlayerMatrixState(playerMatrixState, BrinovioPlayerType.RENDERBALL, 0);
            // With no stored matrix the identity matrix is used; otherwise the stored string is
            // parsed. Both cases set a depth of 1.9 and zero latitude and longitude.
            if (matrix == null || matrix.isEmpty()) {
                playerMatrixState.setTranslateZ(1.9f);
                playerMatrixState.setLat(0.0f);
                playerMatrixState.setLon(0.0f);
                playerMatrixState.setMat(new float[]{
                        (float) 1.0, (float) 0.0, (float) 0.0, (float) 0.0,
                        (float) 0.0, (float) 1.0, (float) 0.0, (float) 0.0,
                        (float) 0.0, (float) 0.0, (float) 1.0, (float) 0.0,
                        (float) 0.0, (float) 0.0, (float) 0.0, (float) 1.0
                });
            } else {
                float[] temp_sight = EPCommonMethod.getMatrix(matrix);
                playerMatrixState.setTranslateZ(1.9f);
                playerMatrixState.setLat(0.0f);
                playerMatrixState.setLon(0.0f);
                playerMatrixState.setMat(temp_sight);
            }

            isShowStamp = EPCommonMethod.getIsShowTimeStamp(this,gid);

            // The same state is copied to every projection type, so switching modes keeps the
            // chosen view.
            brinovioRender.renderSetPlayerMatrixState(this.playerMatrixState, BrinovioPlayerType.RENDERSMALLPLANET, 0);
            brinovioRender.renderSetPlayerMatrixState(this.playerMatrixState, BrinovioPlayerType.RENDERWIDESCREEN, 0);
            brinovioRender.renderSetPlayerMatrixState(this.playerMatrixState, BrinovioPlayerType.RENDERVR, 0);
            brinovioRender.renderSetPlayerMatrixState(this.playerMatrixState, BrinovioPlayerType.RENDERBALLTWOSCREEN, 0);
            brinovioRender.renderSetPlayerMatrixState(this.playerMatrixState, BrinovioPlayerType.RENDERBALLFOURSCREEN, 0);
            brinovioRender.renderSetPlayerMatrixState(this.playerMatrixState, BrinovioPlayerType.RENDERBALLTHREESCREEN, 0);
            brinovioRender.renderSetPlayerMatrixState(this.playerMatrixState, BrinovioPlayerType.RENDERBALL, 0);
            // In four-screen mode the per-quadrant settings stay, and the ball range and subtitle
            // state are not reset.
            if (current_mode != 4) {
                brinovioRender.renderSetBallPosRange(1.0f, 4.0f, 3.0f);
                brinovioRender.renderSetShowSubtitleState(isShowStamp);
            }
        }
    }

    @Override
    protected void onRestart() {
        if (hasJumpToOtherApp && current_mode == 0) {
            mVideoView.setSensorEnable();
        }
        super.onRestart();
    }

    private void searchRemoteAdd() {
        // Fetches the block just older than what is shown: EP_HIS_TIME hours ending at rowTime,
        // after which rowTime moves to the start of that block. It needs rowTime set by
        // searchRemote. Because the callback then doubles EP_HIS_TIME, the next block is 72 hours
        // long.
        isPullHisAdd = true;
        Date date = new Date(rowTime.getTimeInMillis() - EPConstantValue.EP_HIS_TIME * 3600 * 1000);
        Calendar cglast = Calendar.getInstance(TimeZone.getTimeZone(Utils.getCurrentTimeZone()));
        cglast.setTime(date);
        remoteSearchService.searchRemote(gid, "admin", "admin", 0, df.format(cglast.getTime()), df.format(rowTime.getTime()));
        rowTime = cglast;
    }

    public void enterBackground() {
        // Talk and the stream stop, and isStarted is cleared so enterForeground can restart
        // playback.
        isInBackground = true;
        stopTalk();
        this.preStop();
        isStarted = false;
    }

    private void enterForeground() {
        // While a clip downloads the stream stays off, so the record service has the device to
        // itself.
        if (isInBackground) {
            if (!isRecord) {
                if (isPlayHis) {
                    goBackToReal();
                } else {
                    switchLoadingDialog(true);
                    startPlay();
                }
            }

            isInBackground = false;
        }
    }

    private EPDeviceLoadingDialog loadingDialog;

    /**
     * Uses one dialog for all loading states. Cancelling it with back closes the activity.
     */
    private void switchLoadingDialog(boolean open) {
        if (open) {
            if (loadingDialog == null) {
                loadingDialog = new EPDeviceLoadingDialog(this);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        EPRemotePlayActivity.this.finish();
                    }
                });

            }
            if (!loadingDialog.isShowing()&&!isFinishing()) {
                loadingDialog.show();
            }
        } else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Requests live playback again, this time with last argument 1, and locks the timeline while
     * loading.
     */
    public void onStreamCountFinish() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (remoteSearchService != null) {
                    remoteSearchService.play(gid, "admin", "admin", 1);
                    videoProgress.enableScroll(false);
                    switchLoadingDialog(true);
                }
            }
        });
    }

    public void switchDownloadPrepareDialog(boolean open) {
        if (open) {
            // A finishing activity shows no dialog. The dialog has no buttons and cannot be
            // cancelled; the DOWNLOAD_VIDEO handler or prepareDestory closes it.
            if (isFinishing()) return;
            if (downloadPrepareDialog == null) {
                downloadPrepareDialog = new EPNotifyCommonDialog(this, R.string.ep_tx_prepare_download, -1, -1, 0, 0);
                downloadPrepareDialog.setCancelable(false);
                downloadPrepareDialog.setCanceledOnTouchOutside(false);
            }
            downloadPrepareDialog.show();
        } else {
            if (downloadPrepareDialog != null && downloadPrepareDialog.isShowing()) {
                downloadPrepareDialog.dismiss();
            }
        }
    }

    private void startRecord() {
        // The timeline is asked for the range to download. It answers with a DOWNLOAD_VIDEO
        // broadcast that hisBroadcastReceiver passes to startDownloadVideo.
        if (isSearchDownload) return;
        this.chkDownlad.setChecked(true);
        isSearchDownload = true;
        switchDownloadPrepareDialog(true);
        videoProgress.getDownloadTime(gid);
    }

    private void startDownloadVideo(EPDownloadVideoTimeDao timeDao) {
        // A missing range or a zero start or end means no recording can be downloaded, and the
        // download checkbox is cleared.
        if (timeDao == null || timeDao.getBeginDownloadTime() == 0 || timeDao.getEndDownloadTime() == 0) {
            ShowToast.makeTextAnim(EPApplication.getInstance(), R.string.ep_tx_no_video_download, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            isRecord = false;
            this.chkDownlad.setChecked(false);
        } else {
            if (remoteSearchService != null) {
                // The live stream stops before the record service starts, and the record service
                // reports progress through EP_VIDEO_RECORD_RATE. The file is named epc_ plus the
                // current milliseconds plus .mp4 in the record directory.
                remoteSearchService.stopLive();
                final Intent recordService = new Intent(EPRemotePlayActivity.this, EPVideoRecordService.class);
                Bundle bundle = new Bundle();
                JaldeZoRecordInfoDao infoDao = new JaldeZoRecordInfoDao();
                infoDao.setBeignDate(timeDao.getBeginDownloadTime());
                infoDao.setGid(gid);
                infoDao.setTemplate(template);
                infoDao.setEndDate(timeDao.getEndDownloadTime());
                infoDao.setFilename(EPApplication.getInstance().getRecordFileDirOut() + "epc_" + System.currentTimeMillis() + ".mp4");
                bundle.putSerializable("info", infoDao);
                recordService.putExtras(bundle);
                startService(recordService);
                isRecord = true;
                if (downLoadDialog == null) {
                    downLoadDialog = new EPFirmDownLoadDialog(EPRemotePlayActivity.this, "video");
                }
                downLoadDialog.setCanceledOnTouchOutside(false);
                // Cancelling the download tells the record service to cancel and closes the
                // activity.
                downLoadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (localBroadcastManager != null) {
                            localBroadcastManager.sendBroadcast(new Intent("EP_VIDEO_RECORD_CANCEL"));
                        }
                        setOnBackPressed(true);
                        finish();
                    }
                });
                if(!isFinishing()) {
                    downLoadDialog.show();
                }
            }
        }
    }

    private void goToPlayHis(boolean start) {
        if (remoteSearchService != null) {
            // false resumes history after a download or a wake. true restarts live when history
            // was not playing, and history otherwise; it also shows loading and updates the
            // back-to-live button.
            if (!start) {
                videoProgress.scrollProgressToHis();
                remoteSearchService.playRemoteHisAfterRecord();
                seekTimes = 1;
                videoProgress.enableScroll(false);
            } else {
                if (!isPlayHis) {
                    playByNetState();
                    videoProgress.notifyLocation(EPConstantValue.EP_HIS_LONG);
                    seekTimes = 0;
                } else {
                    videoProgress.scrollProgressToHis();
                    remoteSearchService.playRemoteHisAfterRecord();
                    seekTimes = 1;
                    videoProgress.enableScroll(false);
                }
                switchLoadingDialog(true);
                changeChkBackState();
            }
        }
    }

    private void stopRecord() {
        if (isRecord) {
            isRecord = false;
            this.chkDownlad.setChecked(false);
            // Playback resumes only if the user is still on this screen in the foreground;
            // otherwise enterForeground or teardown handles it.
            if (!mBackPressed && !isInBackground) {
                goToPlayHis(true);
            }
        }
    }

    private void searchRemote() {
        if (isStartPullHis) return;
        if (remoteSearchService != null) {
            // The first search covers the 36 hours before now: for example, the start is 129600000
            // ms before the end.
            EPConstantValue.EP_HIS_LONG = 60 * 36 * 60;// 初始化的回放秒数
            EPConstantValue.EP_HIS_TIME = 36; // 36小时
            Date date = new Date(System.currentTimeMillis());
            String currentTimeZone = Utils.getCurrentTimeZone();
            df.setTimeZone(TimeZone.getTimeZone(currentTimeZone));
            String sDateTime = df.format(date);
            beginTime = Calendar.getInstance(TimeZone.getTimeZone(Utils.getCurrentTimeZone()));
            beginTime.setTime(date);
            Date date_nm = new Date(System.currentTimeMillis() - EPConstantValue.EP_HIS_TIME * 3600 * 1000);
            String sDateTime_nm = df.format(date_nm);
            rowTime = Calendar.getInstance(TimeZone.getTimeZone(Utils.getCurrentTimeZone()));
            rowTime.setTimeInMillis(date_nm.getTime());
            remoteSearchService.searchRemote(gid, "admin", "admin", 0, sDateTime_nm, sDateTime);
            isStartPullHis = true;
        }
    }

    private void startTimer() {
        // Both the delay and the period are 60000 ms. Only one task is scheduled at a time, and
        // the Timer itself is kept between runs.
        if (timer == null)
            timer = new Timer();
        if (timerTask == null) {
            timerTask = new NotifyTimerTask();
            timer.schedule(timerTask, 60000, 60000);
        }
    }

    private void stopTimer() {
        // Only the task is cancelled, so a later startTimer can schedule a new one on the same
        // Timer.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    private void changeChkBackState() {
        if (chkBackReal == null) return;
        // In history the back-to-live button replaces the resolution button, and the resolution
        // picker is closed because it only applies to live playback.
        if (isPlayHis) {
            this.dismissResPop();
            this.chkBackReal.setVisibility(View.VISIBLE);
            resloution_first.setVisibility(View.GONE);
        } else {
            this.chkBackReal.setVisibility(View.GONE);
            resloution_first.setVisibility(View.VISIBLE);
        }
    }

    private void initCutImg() {
        // Loads the newest media saved for this gid on the handler thread and shows its bitmap as
        // the clickable thumbnail.
        if (postHandler != null) {
            postHandler.post(new Runnable() {
                @Override
                public void run() {
                    localMediaDao = BrinovioLocalMeidaUtils.getInstance().getLocalMediaByGid(gid);
                    if (localMediaDao != null) {
                        final Bitmap bitmap = BrinovioLocalMeidaUtils.getInstance().getLocalMediaBitMap(localMediaDao.getPath());
                        if (bitmap != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (cutImageView != null) {
                                        cutImageView.setImageBitmap(bitmap);
                                    }
                                    if (eplCutView != null) {
                                        eplCutView.setClickable(true);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    private void switchBottomStatus(boolean show) {
        // Shows or hides the playback controls together, for example when the camera opens or
        // closes.
        this.epl_bottom.setVisibility(show ? View.VISIBLE : View.GONE);
        this.setButton.setVisibility(show ? View.VISIBLE : View.GONE);
        this.videoProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        this.resloution_first.setVisibility(show ? View.VISIBLE : View.GONE);
        this.voiceView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void switchBottomShare(boolean lr) {
        // Shows either the full owner controls or, in a shared view, just the share button.
        epl_bottom.setVisibility(lr?View.VISIBLE:View.GONE);
        this.setButton.setVisibility(lr?View.VISIBLE:View.GONE);
        this.videoProgress.setVisibility(lr?View.VISIBLE:View.GONE);
        this.img_remote_share.setVisibility(lr?View.GONE:View.VISIBLE);
    }

    /**
     * Runs on the handler thread for each new stream format. It restarts the player with a data
     * path built from the format fields, re-registers the callbacks and re-applies the view mode.
     */
    private class AVStreamFormatRunnable implements Runnable {
        GlnkStreamFormat param;

        AVStreamFormatRunnable(GlnkStreamFormat param) {
            this.param = param;
        }

        @Override
        public void run() {
            simplePlayer.stop();

            simplePlayer.setDataSource(EPMediaUtils.castParamsToPath(this.param.getDataType(),

                    this.param.getVideofmt(), this.param.getVideoFramerate(),

                    this.param.getVideoWidth(), this.param.getVideoHeight(),

                    this.param.getVideoIFrameInterval(), this.param.getAudiofmt(),

                    this.param.getAudioChannels(), this.param.getAudioSampleRate(),

                    this.param.getAudioBitsPerSample()));
            simplePlayer.registerCallback(EPRemotePlayActivity.this);
            simplePlayer.play();
            restoreMode();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // searchRemote runs only on the first format, because isStartPullHis blocks
                    // repeats.
                    searchRemote();
                    // The frame size sets both resolutions: 1920x1080 is High, 2592x1520 is Chao,
                    // anything else is Low. High also finishes a return to live that calibration
                    // was waiting for.
                    if (param.getVideoHeight() == 1080 && param.getVideoWidth() == 1920) {
                        setResloution(EPConstantValue.DeviceRes.High);
                        curDeviceRes = oldDeviceRes = EPConstantValue.DeviceRes.High;
                        if(isAutoPage&&isBackToRealForAutoCal){
                            isBackToRealForAutoCal = false;
                            showAutoStep(0);
                        }
                    } else if (param.getVideoWidth() == 2592 && param.getVideoHeight() == 1520) {
                        setResloution(EPConstantValue.DeviceRes.Chao);
                        curDeviceRes = oldDeviceRes = EPConstantValue.DeviceRes.Chao;
                    } else {
                        setResloution(EPConstantValue.DeviceRes.Low);
                        curDeviceRes = oldDeviceRes = EPConstantValue.DeviceRes.Low;
                    }
                }
            });
        }
    }

    private void showResPop() {
        if (resWindowView == null) {
            // Built once. A shared view or an EPNC2 device gets the reduced picker variant that
            // the second constructor argument selects.
            boolean isSharePage = (localShareCode!=null&&!localShareCode.isEmpty()?true:false);
            boolean isIPNC2 = nowDevType==EPConstantValue.DeviceInfoType.EPNC2?true:false;
            resWindowView = new EPResWindowView(this,isSharePage||isIPNC2);
        }

        resWindowView.showAtLocation((View) findViewById(R.id.epr_remote_play_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void dismissResPop() {
        if (resWindowView != null && resWindowView.isShowing()) {
            resWindowView.dismiss();
        }
    }

    private void goBackToReal() {
        // Moves the timeline to its live end, EP_HIS_LONG, before live playback is requested.
        if (videoProgress != null) {
            videoProgress.notifyLocation(EPConstantValue.EP_HIS_LONG);
            backToReal();
        }
    }

    private void showAutoStep(final int step) {
        // Step 1 starts a calibration, so the finished flag is cleared and leaving asks for
        // confirmation again. Each step replaces the previous dialog.
        if (step == 1) {
            ishasFinishAuto = false;
        }
        if (autoCalDialog != null && autoCalDialog.isShowing()) {
            autoCalDialog.dismiss();
        }
        if(isFinishing())return;
        this.autoCalDialog = new EPAutoCalDialog(this, step);
        if (calClickListener == null) {
            calClickListener = new AutoCalClickListener();
        }
        this.autoCalDialog.setClicklistener(calClickListener);
        this.autoCalDialog.showAtLocation(mVideoView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    private class AutoCalClickListener implements EPAutoCalDialog.ClickListenerInterface {

        @Override
        public void doKnow() {
            // Shows the running step and the calibrating panel, and starts the calibrator on the
            // handler thread.
            showAutoStep(1);
            initTalkingView(false);
            if (handlerThread != null && postHandler != null) {
                postHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        castAutoCalibrate(true);
                    }
                });
            }
        }

        @Override
        public void doAgain() {
            // A new attempt is allowed only once the calibrator reports it has finished.
            if (!BrinovioAutoCalibrate.getInstance().renderHasFinishAutoCalibrate()) return;
            if (autoCalDialog != null && autoCalDialog.isShowing()) {
                autoCalDialog.dismiss();
            }
            showAutoStep(0);
        }

        @Override
        public void doSave() {
            // With no new template there is nothing to send, so the dialog closes with the success
            // message.
            if (localTemplate == null || localTemplate.isEmpty()) {
                ShowToast.makeTextAnim(EPRemotePlayActivity.this, R.string.ep_save_template_success, 2000, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
                if (autoCalDialog != null && autoCalDialog.isShowing()) {
                    autoCalDialog.dismiss();
                }
                return;
            }

            // The template is sent to the device at the IP handed over from settings. Only when
            // the device accepts it does it become the current template.
            if (currentIp != null && !currentIp.isEmpty()) {
                CGI.setDevTemplate(EPRemotePlayActivity.this, currentIp, localTemplate, new CGI.OnSetInfoCallback() {
                    @Override
                    public void OnResult(final boolean bres) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (bres) {
                                    ShowToast.makeTextAnim(EPRemotePlayActivity.this, R.string.ep_save_template_success, 2000, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
                                    template = localTemplate;
                                    localTemplate = null;
                                } else {
                                    ShowToast.makeTextAnim(EPRemotePlayActivity.this, R.string.ep_save_template_failed, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                                }
                                if (autoCalDialog != null && autoCalDialog.isShowing()) {
                                    autoCalDialog.dismiss();
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    private void castAutoCalibrate(boolean isAuto) {
        // Starting registers this activity for results and passes the device type ordinal.
        // Stopping does nothing unless a calibration is running.
        if (isAuto) {
            BrinovioAutoCalibrate.getInstance().setAutoCalibrateCallback(this);
            BrinovioAutoCalibrate.getInstance().renderAutoBeginProcess(nowDevType.ordinal());
            isAutoTest = true;
        } else {
            if (!isAutoTest) return;
            isAutoTest = false;
            BrinovioAutoCalibrate.getInstance().renderAutoCalibrateTeminateProcess();
        }
    }

    private void getDeviceAllStatus() {
        if (remoteSearchService != null) {
            // infoAll is cleared so the settings screen does not receive stale data, and
            // currentState 1 lets onDeviceResult accept the reply.
            infoAll = null;
            remoteSearchService.getDeviceInfoAll(gid, "admin", "admin", 0);
            currentState = 1;
        }

    }
}
