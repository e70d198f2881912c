/*
 * Plays a local media file named by intent extras, decoding it with a SimplePlayer and drawing the
 * decoded YUV frames through a BrinovioRender attached to an IjkVideoView. onCreate shows a
 * loading overlay and starts a background HandlerThread, then init reads the extras, wires the
 * buttons, creates the render and starts playback; the first decoded frame hides the overlay.
 * Frames reach the render through onYuvData only while allowPush is true, which onResume sets and
 * onPause clears. Play/pause, seeking, position updates and screenshot results run on the
 * background handler and hop back to the UI thread for view changes. The mBackPressed flag decides
 * whether the player is stopped in onStop or in onDestroy.
 */
package com.brinovio.eapilpanorama.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.EPCutImageDao;
import com.brinovio.eapilpanorama.dao.PlayerMatrixState;
import com.brinovio.eapilpanorama.extendview.EPModeWindowView;
import com.brinovio.eapilpanorama.media.IRenderView;
import com.brinovio.eapilpanorama.media.IjkVideoView;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPImageRunnable;
import com.brinovio.eapilpanorama.utility.EPTouchClickListener;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.dialog.EPNotifyCommonDialog;
import com.brinovio.eapilpanorama.utility.utils.EPNavHelpUtils;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;
import com.brinovio.lib.BrinovioLocalMeidaUtils;
import com.brinovio.lib.BrinovioPlayerType;
import com.brinovio.lib.BrinovioRender;
import com.simpleplayer.SimplePlayer;
import com.wang.avi.AVLoadingIndicatorView;

import org.brinovio.master.BrinovioActivity;

public class EPLocalPlayActivity extends BrinovioActivity implements View.OnTouchListener, SimplePlayer.SimplePlayerCallback, EPTouchClickListener, EPModeWindowView.OnModeWindowClickInterface {
    private static final String TAG = "EPLocalPlayActivity";
    /**
     * Whether the title bar and the bottom controls (or, when isVideo is false, the mode icon) are
     * shown; ScreenTouch flips it on each tap.
     */
    private boolean isShowBar = true;
    /**
     * Passed to simplePlayer.setPlayLoop; onComplete marks playback as stopped only when this is
     * false.
     */
    private boolean isLoop = false;
    /**
     * Gate for onYuvData: true between onResume and onPause, so frames that arrive while paused
     * are not pushed to the render.
     */
    private boolean allowPush = false;
    /**
     * Playing state as the UI sees it. controlPlayStatus toggles it on the handler thread,
     * onComplete clears it, and onPositionChanged ignores updates while it is false.
     */
    private boolean isPlay = true;
    /**
     * Duration in milliseconds. onDurationChanged sets it, with a fallback when zero, and
     * onPositionChanged refreshes it from the player; the seek bar uses it to turn a percentage
     * into a position.
     */
    private long video_total_time = 0;
    /**
     * True while the user is dragging the seek bar, so position callbacks do not move the thumb
     * under the finger.
     */
    private boolean isSeek = false;
    private boolean isVideo = true;

    private SeekBar local_seek_bar;
    /**
     * Last progress taken from the seek bar, treated as a percentage when computing the seek
     * position.
     */
    private int seekProgress = 0;
    private TextView tx_total_time;
    private TextView tx_current_time;
    private ImageView img_loop;
    private ImageView img_rotate_btn;
    private ImageView img_localPlay;
    private ImageView loclImgRotate;
    private RelativeLayout local_bottom;
    private RelativeLayout lrLocalSave;
    private RelativeLayout local_title;
    RelativeLayout modeButton;
    /**
     * Set at the end of init; showBar returns early until then because it needs the views and
     * extras that init loads.
     */
    private boolean hasInit = false;

    /**
     * Slides the title bar in from one height above its place; mHiddenAction slides it back out.
     * The Two variants do the same for the bottom controls from below.
     */
    private Animation mShowAction = null;
    private Animation mHiddenAction = null;
    private Animation mShowActionTwo = null;
    private Animation mHiddenActionTwo = null;

    private SimplePlayer simplePlayer;
    private BrinovioRender brinovioRender;

    private AVLoadingIndicatorView loadingAnimation;
    private RelativeLayout loadingVideoView;
    /**
     * Reused buffer: initUpForword reads the render's ball matrix state into it, edits it and
     * writes it back.
     */
    private PlayerMatrixState playerMatrixState = new PlayerMatrixState();
    /**
     * Set once storage permission is granted through onRequestPermissionsResult, so later
     * screenshots skip the permission request.
     */
    private boolean isRequestCutPermission = false;

    //模式切换窗口
    private EPModeWindowView modeWindowView;

    //广播
    private LocalBroadcastManager localBroadcastManager;

    private EPNotifyCommonDialog saveDialog;
    /**
     * Read from the "isAlarm" extra; only then can showBar offer the save button.
     */
    private boolean isAlarmVideo;

    //截图按钮
    private RelativeLayout cutButton;
    /**
     * Decimal text of the render id, set in createRender and stored with each saved screenshot
     * record.
     */
    private String renderGid = "";

    /**
     * Record returned by the media store for the most recent successful screenshot.
     */
    private BrinovioLocalMeidaUtils.BrinovioLocalMediaDao localMediaDao;


    //渲染handlerThread
    private Handler localHandler;
    /**
     * Background looper for play control, seeking, position updates and screenshot results;
     * started in onCreate before init and quit in onDestroy.
     */
    private HandlerThread localHandlerThread;
    /**
     * The "videoPath" extra; when it is null, init finishes the activity instead of playing.
     */
    private String mVideoPath;
    /**
     * The "videoTemplate" extra; null or empty turns the render's subtitle/template display off.
     */
    private String videoTemplate;

    /**
     * True from the moment a seek is issued until 500 ms later, so position callbacks reporting
     * the old position cannot pull the seek bar back.
     */
    private boolean isSeeking = false;

    /**
     * Builds the launch intent with the four extras; "isAlarm" is left unset, so init reads it as
     * false.
     */
    public static Intent newIntent(Context context, String videoPath, String videoTitle, String videoTemplate, boolean isVideo) {
        Intent intent = new Intent(context, EPLocalPlayActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("videoTitle", videoTitle);
        intent.putExtra("videoTemplate", videoTemplate);
        intent.putExtra("isVideo", isVideo);
        return intent;
    }

    /**
     * Same extras as newIntent plus "isAlarm" = true, which lets showBar offer the save button
     * while the file is not yet saved.
     */
    public static Intent newIntenAlarm(Context context, String videoPath, String videoTitle, String videoTemplate, boolean isVideo) {
        Intent intent = new Intent(context, EPLocalPlayActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("videoTitle", videoTitle);
        intent.putExtra("videoTemplate", videoTemplate);
        intent.putExtra("isVideo", isVideo);
        intent.putExtra("isAlarm", true);
        return intent;
    }

    /**
     * Starts the activity with no result expected and no alarm flag.
     */
    public static void intentTo(Context context, String videoPath, String videoTitle, String videoTemplate, boolean isVideo) {
        context.startActivity(newIntent(context, videoPath, videoTitle, videoTemplate, isVideo));
    }


    /**
     * 跳转到Activity并获取Activity返回的Intent数据.
     */
    public static void intentToResult(Activity activity, String videoPath, String videoTitle, String videoTemplate, boolean isVideo, int code) {
        // Launches with the given request code so the caller receives onActivityResult when this
        // activity finishes.
        activity.startActivityForResult(newIntent(activity, videoPath, videoTitle, videoTemplate, isVideo), code);
    }

    /**
     * Launches in alarm mode, with the save button enabled by showBar.
     */
    public static void intentToAlarm(Activity activity, String videoPath, String videoTitle, String videoTemplate, boolean isVideo) {
        activity.startActivity(newIntenAlarm(activity, videoPath, videoTitle, videoTemplate, isVideo));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    @Override
    protected void onPause() {
        // The render is paused and frame pushing is switched off before the activity loses focus;
        // onResume reverses both.
        if (brinovioRender != null) {
            brinovioRender.renderPause();
        }
        allowPush = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        // When leaving by back (key, back button or missing path) the player is stopped here;
        // otherwise onDestroy stops it.
        if (mBackPressed && simplePlayer != null) {
            simplePlayer.stop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Teardown order: drop the logout receiver, dismiss the mode popup, quit the handler
        // thread so no queued work runs, stop the player if onStop did not, then release the
        // render and null it.
        if (localBroadcastManager != null && locaBroadcastReceiver != null) {
            localBroadcastManager.unregisterReceiver(locaBroadcastReceiver);
        }
        if (modeWindowView != null && modeWindowView.isShowing()) {
            modeWindowView.dismiss();
        }
        destroyHandlerThread();
        if (!mBackPressed && simplePlayer != null) {
            simplePlayer.stop();
        }
        if (brinovioRender != null) {
            brinovioRender.unInitRender();
            brinovioRender = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The loading views and the screenshot button are looked up before init because
        // showLoading runs first and init wires cutButton; the handler thread is started before
        // init so it exists once playback begins.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_local_play);
        EPNavHelpUtils.initState(this);

        loadingAnimation = findViewById(R.id.ep_avc_local_loading);
        loadingVideoView = findViewById(R.id.ep_lr_local_loading);
        cutButton = findViewById(R.id.epl_local_screen_shoot_container);

        showLoading();

        mVideoView = findViewById(R.id.ep_local_play_view);
        // The video view reports taps to this activity through ScreenTouch.
        mVideoView.setTouchClickListener(this);
        initHandlerThread();
        init();
    }

    /**
     * 初始化Up和ForWord
     */
    private void initUpForword() {
        // Runs only once a render exists; it changes the ball-mode state for player index 0.
        if (brinovioRender != null) {
            // Reads the current ball matrix state, sets its Z translation to 3 and sets entries 5,
            // 10 and 15, the last three diagonal entries of a 4x4 array, to 1, then writes it
            // back.
            playerMatrixState = brinovioRender.renderGetPlayerMatrixState(playerMatrixState, BrinovioPlayerType.RENDERBALL, 0);
            playerMatrixState.setTranslateZ(3.0f);
            playerMatrixState.getMat()[5] = 1;
            playerMatrixState.getMat()[10] = 1;
            playerMatrixState.getMat()[15] = 1;
            brinovioRender.renderSetPlayerMatrixState(playerMatrixState, BrinovioPlayerType.RENDERBALL, 0);
            // Same ball position range that createRender and NORMAL_MODE apply.
            brinovioRender.renderSetBallPosRange(1f, 4f, 3f);
        }
    }

    /**
     * 显示loading
     */
    private void showLoading() {
        // Shown while the first frame is awaited and during a screenshot; hidden by onGotFirstYUV
        // or the screenshot result.
        loadingVideoView.setVisibility(View.VISIBLE);
        loadingAnimation.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏Loading
     */
    private void hideLoading() {
        // Running animations are cleared first so they cannot keep drawing the views after they
        // are set to GONE.
        loadingVideoView.clearAnimation();
        loadingAnimation.clearAnimation();
        loadingVideoView.setVisibility(View.GONE);
        loadingAnimation.setVisibility(View.GONE);
    }

    /**
     * 初始化HandlerThread 用于处理截图
     */
    private void initHandlerThread() {
        localHandlerThread = new HandlerThread(TAG);
        localHandlerThread.start();
        // Messages come back here from the screenshot task: what 1 carries an EPCutImageDao on
        // success, what 2 means failure. Both branches switch to the UI thread to hide the loading
        // overlay and show a toast.
        localHandler = new Handler(localHandlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    final EPCutImageDao dao = (EPCutImageDao) msg.obj;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Registers the saved image with the local media store, stamped with
                            // the current time and this render's id.
                            localMediaDao = BrinovioLocalMeidaUtils.getInstance().addLocalMedia(dao.getFilePath(), System.currentTimeMillis(), false, renderGid, false);
                            hideLoading();
                            ShowToast.makeTextAnim(EPApplication.getInstance(), R.string.ep_cut_img_success, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
                        }
                    });


                } else if (msg.what == 2) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            ShowToast.makeTextAnim(EPApplication.getInstance(), R.string.ep_cut_img_failed, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                        }
                    });

                }
                // Returning false lets the Handler's own handleMessage run as well, which does
                // nothing here.
                return false;
            }
        });
    }

    /**
     * 销毁HandlerThread
     */
    private void destroyHandlerThread() {
        // Quitting the looper drops any pending posts; nulling localHandler makes every later post
        // check skip. The thread field itself stays non-null.
        if (localHandlerThread != null) {
            localHandlerThread.getLooper().quit();
            localHandler = null;
        }
    }

    private void init() {
        // The player is created first; its callback is registered further down, before playback
        // starts.
        simplePlayer = new SimplePlayer(this);
        // Each animation lasts 300 ms and moves by whole view heights: title from -1 to 0 to show,
        // 0 to -1 to hide; bottom bar from 1 to 0 to show, 0 to 1 to hide.
        mShowAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(300);

        mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        mHiddenAction.setDuration(300);

        mShowActionTwo = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mShowActionTwo.setDuration(300);

        mHiddenActionTwo = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        mHiddenActionTwo.setDuration(300);

        local_bottom = findViewById(R.id.epr_local_bottom_container);

        lrLocalSave = findViewById(R.id.ep_lr_local_video_save);
        lrLocalSave.setOnClickListener(PlayOnClickListener);

        cutButton.setOnClickListener(PlayOnClickListener);

        RelativeLayout shareBack = findViewById(R.id.ep_lr_local_video_nav_share);
        tx_current_time = findViewById(R.id.ep_tx_local_current_time);
        tx_total_time = findViewById(R.id.ep_tx_local_total_time);

        local_seek_bar = findViewById(R.id.ep_progress_local_bar);
        // Seeking is driven from the user's touch-release only; progress changes during the drag
        // are ignored.
        local_seek_bar.setOnSeekBarChangeListener(new OnLocalSeekBarListener());

        img_rotate_btn = findViewById(R.id.ep_img_local_rotate);
        img_localPlay = findViewById(R.id.ep_img_local_play);
        RelativeLayout alonContainer = findViewById(R.id.epl_local_reply_container);
        alonContainer.setOnClickListener(PlayOnClickListener);

        img_loop = findViewById(R.id.ep_img_local_reply);
        RelativeLayout playContainer = findViewById(R.id.epl_local_play_container);
        playContainer.setOnClickListener(PlayOnClickListener);

        modeButton = findViewById(R.id.epl_local_rotate_container);

        RelativeLayout backButton = findViewById(R.id.ep_lr_local_video_nav_back);
        backButton.setOnClickListener(PlayOnClickListener);
        shareBack.setOnClickListener(PlayOnClickListener);

        TextView titleLocal = findViewById(R.id.ep_local_nav_title);
        loclImgRotate = findViewById(R.id.ep_img_local_img_rotate);
        local_title = findViewById(R.id.epr_local_play_title);
        // Extras default to isVideo = true and isAlarm = false when absent.
        isVideo = getIntent().getBooleanExtra("isVideo", true);
        mVideoPath = getIntent().getStringExtra("videoPath");
        String videoTitle = getIntent().getStringExtra("videoTitle");
        videoTemplate = getIntent().getStringExtra("videoTemplate");
        isAlarmVideo = getIntent().getBooleanExtra("isAlarm", false);
        titleLocal.setText(videoTitle);

        // With isVideo, the bottom controls, screenshot button and mode button are active and
        // share is hidden; otherwise the bottom bar and screenshot are hidden and the standalone
        // mode icon and share button are used.
        if (isVideo) {
            modeButton.setOnClickListener(PlayOnClickListener);
            local_bottom.setVisibility(View.VISIBLE);
            cutButton.setVisibility(View.VISIBLE);
            shareBack.setVisibility(View.GONE);
        } else {
            loclImgRotate.setOnClickListener(PlayOnClickListener);
            local_bottom.setVisibility(View.GONE);
            cutButton.setVisibility(View.GONE);
            shareBack.setVisibility(View.VISIBLE);
        }

        //注册登出广播
        IntentFilter intentFilter = new IntentFilter("EP_MESSAGE_LOGOUT");
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(locaBroadcastReceiver, intentFilter);
        // Runs before createRender, so it acts only when a render already exists at this point.
        initUpForword();
        createRender();

        // Registered before setDataSource and play so the first duration, position and frame
        // callbacks reach this activity.
        simplePlayer.registerCallback(this);

        // hasInit must be true before showBar, which otherwise returns without touching the views.
        hasInit = true;
        showBar();
        if (mVideoPath != null) {
            simplePlayer.setDataSource(mVideoPath);
            simplePlayer.play();
        } else {
            // Marking back here lets onStop stop the player when the activity closes without a
            // path.
            mBackPressed = true;
            finish();
        }

    }

    private IjkVideoView mVideoView;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Only the back key sets the flag; the system still handles the key through super.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            mBackPressed = true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onResume() {
        // createRender rebuilds the render if onDestroy released it; after onCreate it already
        // exists and nothing is rebuilt, so brinovioRender is non-null for renderResume.
        showBar();
        createRender();

        brinovioRender.renderResume();
        allowPush = true;
        super.onResume();
    }

    /**
     * 创建render
     */
    private void createRender() {
        // Builds the render only when none exists: attach it to the video view, reset state,
        // select ball mode with its position range, then record its id.
        if (brinovioRender == null) {
            brinovioRender = new BrinovioRender();
            brinovioRender.initRender();
            EPCommonMethod.setRenderLogVisible(brinovioRender);
            mVideoView.setBrinovioRender(brinovioRender);
            brinovioRender.renderResetPlayerState();
            brinovioRender.renderBallType();
            brinovioRender.renderSetBallPosRange(1f, 4f, 3f);
            renderGid = Integer.toString(brinovioRender.getBrinovioRenderId());
            // Template text is turned on and loaded only for a non-empty template string.
            if (this.videoTemplate == null || this.videoTemplate.isEmpty()) {
                //关闭模板
                brinovioRender.renderSetShowSubtitleState(false);
            } else {
                brinovioRender.renderSetShowSubtitleState(true);
                brinovioRender.renderSetTemplate(videoTemplate);
            }
        }
    }

    private void showBar() {
        if (!hasInit) {
            return;
        }
        // The save button appears only for an alarm file that EPCommonMethod reports as not yet
        // saved locally; it is hidden in every other case.
        if (isAlarmVideo) {
            if (EPCommonMethod.alarmHasSaveToLocal(mVideoPath)) {
                lrLocalSave.setVisibility(View.GONE);
            } else {
                lrLocalSave.setVisibility(View.VISIBLE);
            }
        } else {
            lrLocalSave.setVisibility(View.GONE);
        }

        // For non-video input the mode icon is re-shown and the bottom bar kept hidden each time
        // this runs, including on resume.
        if (!isVideo) {
            loclImgRotate.setVisibility(View.VISIBLE);
            local_bottom.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 控制播放状态
     */
    private void controlPlayStatus() {

        // The toggle runs on the handler thread, so taps are handled in order; icons are changed
        // back on the UI thread. After onDestroy nulls the handler, taps do nothing.
        if (localHandler != null) {
            localHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isPlay) {
                        if (simplePlayer != null) {
                            // Pausing sets the ep_img_pause drawable and resuming sets
                            // ep_img_play.
                            simplePlayer.pause();
                        }
                        isPlay = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                img_localPlay.setBackground(getResources().getDrawable(R.drawable.ep_img_pause));
                            }
                        });
                    } else {
                        if (simplePlayer != null) {
                            simplePlayer.resume();
                        }
                        isPlay = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                img_localPlay.setBackground(getResources().getDrawable(R.drawable.ep_img_play));
                            }
                        });
                    }
                }
            });
        }

    }

    /**
     * 控制播放循环状态
     */
    private void controlPlayLoop() {
        // Runs on the UI thread: flips isLoop, updates the icon, then pushes the new value to the
        // player.
        if (isLoop) {
            img_loop.setBackground(getResources().getDrawable(R.drawable.ep_img_loop_disable));
            isLoop = false;
        } else {
            img_loop.setBackground(getResources().getDrawable(R.drawable.ep_img_loop));
            isLoop = true;
        }
        if (simplePlayer != null) {
            simplePlayer.setPlayLoop(isLoop);
        }
    }

    /**
     * 开始截图
     */
    private void beginCutImage() {
        // Before permission is confirmed, EPCommonMethod.requestCutPermission decides; a true
        // result starts the screenshot at once, otherwise the grant callback calls this method
        // again.
        if (!isRequestCutPermission) {
            if (EPCommonMethod.requestCutPermission(this)) {
                startCutImage();
            }
        } else {
            startCutImage();
        }
    }


    /**
     * 截图操作方法
     */
    private void startCutImage() {
        // Shows the loading overlay, then runs EPImageRunnable on the application executor with
        // the handler and render id; the result arrives as message 1 or 2 on localHandler.
        if (brinovioRender != null) {
            showLoading();
            EPApplication.getInstance().getExecutor().execute(new EPImageRunnable(localHandler, brinovioRender.getBrinovioRenderId()));
        }
    }


    /**
     * 点击监听事件
     */
    private View.OnClickListener PlayOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.epl_local_play_container:
                    controlPlayStatus();
                    break;
                case R.id.epl_local_reply_container:
                    controlPlayLoop();
                    break;
                case R.id.epl_local_rotate_container:
                    if (EPNoFastClickUtils.isFastClick()) {
                        return;
                    }
                    showPopuwindow();
                    break;
                case R.id.ep_img_local_img_rotate:
                    if (EPNoFastClickUtils.isFastClick()) {
                        return;
                    }
                    showPopuwindow();
                    break;
                case R.id.ep_lr_local_video_save:
                    if (EPNoFastClickUtils.isFastClick()) {
                        return;
                    }
                    // The dialog is built once and reused; it cannot be dismissed by back or
                    // outside taps, only by its two buttons.
                    if (saveDialog == null) {
                        saveDialog = new EPNotifyCommonDialog(EPLocalPlayActivity.this, R.string.ep_tx_alarm_save, R.string.ep_btn_edit_user_save, R.string.cancel, R.color.ep_color_common_first, R.color.ep_color_common_first);
                        saveDialog.setCancelable(false);
                        saveDialog.setCanceledOnTouchOutside(false);
                        saveDialog.setClicklistener(new EPNotifyCommonDialog.ClickListenerInterface() {
                            @Override
                            public void doFirst() {
                                if (saveDialog != null && saveDialog.isShowing()) {
                                    saveDialog.dismiss();
                                }
                                BrinovioLocalMeidaUtils.getInstance().updateLocalMediaByPath(mVideoPath, true);
                                lrLocalSave.setEnabled(false);
                                ShowToast.makeTextAnim(EPLocalPlayActivity.this, R.string.ep_save_alarm_success, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
                            }

                            @Override
                            public void doSecond() {
                                if (saveDialog != null && saveDialog.isShowing()) {
                                    saveDialog.dismiss();
                                }
                            }
                        });
                    }
                    if (saveDialog != null && !saveDialog.isShowing()) {
                        saveDialog.show();
                    }
                    break;
                case R.id.ep_lr_local_video_nav_back:
                    // Flagging back first makes onStop stop the player.
                    mBackPressed = true;
                    finish();
                    break;
                case R.id.epl_local_screen_shoot_container:
                    beginCutImage();
                    break;
                case R.id.ep_lr_local_video_nav_share:
                    if (EPNoFastClickUtils.isFastClick()) {
                        return;
                    }
                    // Sharing needs a login token; without one the login screen opens with "login"
                    // = "user".
                    if (isLogin()) {
                        EPLocalPlayActivity.this.startActivity(new Intent(EPLocalPlayActivity.this, EPViedioFilectivity.class).putExtra("videopath", mVideoPath));
                    } else {
                        Intent intent = new Intent(EPLocalPlayActivity.this, EPLoginActivity.class);
                        intent.putExtra("login", "user");
                        EPLocalPlayActivity.this.startActivity(intent);
                    }
                    break;
            }
        }
    };


    /**
     * 响应模式切换
     */
    @Override
    public void onModeClick(EPModeWindowView.MODE_ENUM mode) {
        // Each mode sets the render mode and the video view's sensor mode, then shows the matching
        // icon: the small one on the bottom bar for video, the large standalone one otherwise.
        switch (mode) {
            case PLANET_MODE://小行星
                if (brinovioRender != null) {
                    brinovioRender.renderSmallPlant();
                }
                mVideoView.disableSensor(IjkVideoView.RENDER_MODE.PLANT);

                if (isVideo) {
                    img_rotate_btn.setBackground(getResources().getDrawable(R.drawable.planet_mode_icon));
                } else {
                    loclImgRotate.setBackground(getResources().getDrawable(R.drawable.big_planet_icon));
                }
                break;
            case NORMAL_MODE://单屏模式
                if (brinovioRender != null) {
                    brinovioRender.renderBallType();
                    brinovioRender.renderSetBallPosRange(1, 4f, 3f);
                }
                mVideoView.disableSensor(IjkVideoView.RENDER_MODE.NORMAL);

                if (isVideo) {
                    img_rotate_btn.setBackground(getResources().getDrawable(R.drawable.one_screen));
                } else {
                    loclImgRotate.setBackground(getResources().getDrawable(R.drawable.big_one_icon));
                }
                break;
            case FOUR_SCREEN_MODE://四屏模式
                if (brinovioRender != null) {
                    brinovioRender.renderFourScreen();
                    // Four-screen uses a narrower range (0.5, 4, 1) than normal mode's (1, 4, 3).
                    brinovioRender.renderSetBallPosRange(0.5f, 4f, 1f);
                }
                mVideoView.disableSensor(IjkVideoView.RENDER_MODE.FOURSCREEN);
                if (isVideo) {
                    img_rotate_btn.setBackground(getResources().getDrawable(R.drawable.four_screen_icon));
                } else {
                    loclImgRotate.setBackground(getResources().getDrawable(R.drawable.big_fourscreen_icon));
                }
                break;
            case WIDE_MODE://宽屏
                if (brinovioRender != null) {
                    brinovioRender.renderWideScreen();
                    brinovioRender.renderSetWideScreenYCanMove(2);
                }
                mVideoView.disableSensor(IjkVideoView.RENDER_MODE.WIDE);

                if (isVideo) {
                    img_rotate_btn.setBackground(getResources().getDrawable(R.drawable.wide_mode_icon));
                } else {
                    loclImgRotate.setBackground(getResources().getDrawable(R.drawable.big_widescreen_icon));
                }
                break;
            case VR_MODE://VR 模式
                if (brinovioRender != null) {
                    brinovioRender.renderVR();
                }
                // VR is the only mode that enables the sensor instead of choosing a non-sensor
                // render mode.
                mVideoView.setSensorEnable();
                if (isVideo) {
                    img_rotate_btn.setBackground(getResources().getDrawable(R.drawable.vr_mode_icon));
                } else {
                    loclImgRotate.setBackground(getResources().getDrawable(R.drawable.big_vr_icon));
                }
                break;
        }
    }

    /**
     * 取消模式切换
     */
    @Override
    public void onCancelClick() {
        // Restores the control that showPopuwindow hid: the bottom bar for video, the mode icon
        // otherwise.
        if (modeWindowView != null && modeWindowView.isShowing()) {
            modeWindowView.dismiss();
        }
        if (isVideo) {
            if (local_bottom.getVisibility() == View.GONE) {
                local_bottom.setVisibility(View.VISIBLE);
            }
        } else {
            if (loclImgRotate.getVisibility() == View.GONE) {
                loclImgRotate.setVisibility(View.VISIBLE);
            }
        }

    }

    private class OnLocalSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops onPositionChanged from moving the thumb until the posted seek has run.
            isSeek = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {

        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            // The seek runs on the handler thread so it is ordered with play/pause and position
            // updates.
            if (localHandler != null) {
                localHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        seekProgress = seekBar.getProgress();
                        // Progress is treated as a percentage of video_total_time: progress 25
                        // with a 600000 ms duration gives round(0.25 * 600000) = 150000 ms.
                        final long seekPosition = Math.round(((seekProgress * 0.01) * video_total_time));
                        isSeeking = true;
                        if (simplePlayer != null) {
                            simplePlayer.seekto(seekPosition);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tx_current_time.setText(EPCommonMethod.MilliseToVideoTime(seekPosition));
                                Log.e("brinovio", "seek to:" + EPCommonMethod.MilliseToVideoTime(seekPosition));
                            }
                        });
                        // isSeeking is cleared 500 ms later on the same handler, giving the player
                        // time to report positions near the new point.
                        localHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isSeeking = false;
                            }
                        }, 500);
                        // Cleared only after the seek is issued, so the thumb is not updated
                        // between release and seek.
                        isSeek = false;

                    }
                });
            }
        }
    }

    /**
     * Set when leaving by back or with no path; onStop stops the player when it is true, onDestroy
     * when it is false.
     */
    private boolean mBackPressed;

    private BroadcastReceiver locaBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The popup is dismissed on the UI thread; stopping the player is posted to the
            // handler thread, and skipped if the handler is gone.
            if (modeWindowView != null && modeWindowView.isShowing()) {
                modeWindowView.dismiss();
            }
            if (localHandler != null) {
                localHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (simplePlayer != null) {
                            simplePlayer.stop();
                        }
                    }
                });
            }

        }
    };

    /**
     * Audio data, connection state, play state, recording position, touch and seekability
     * callbacks take no action here.
     */
    @Override
    public void onAudioEncodedData(final byte[] data, int pts, int ptsUs) {
    }

    @Override
    public void onConnectStateChanged(final boolean isSuccess) {

    }

    @Override
    public void onPlayStateChanged(final int state) {

    }

    @Override
    public void onRecPositionChanged(long pos) {

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onSeekableChanged(boolean seekable) {


    }

    @Override
    public void onYuvData(final byte[] data, final int pixFmt, final int width, final int height) {
        // Frames are pushed only between onResume and onPause and only while a render exists; at
        // other times they are dropped.
        if (allowPush) {
            if (brinovioRender != null) {
                brinovioRender.renderTranslateYUVData(data, width, height);
            }
        }

    }

    @Override
    public void onSurfaceCreated(IRenderView.ISurfaceHolder holder) {
        if (brinovioRender != null && mVideoView != null) {
            // The surface is passed on only when the holder, its SurfaceHolder and its Surface are
            // all present.
            if (holder != null && holder.getSurfaceHolder() != null && holder.getSurfaceHolder().getSurface() != null) {
                brinovioRender.renderSetSurfaceView(holder.getSurfaceHolder().getSurface());
            }
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        if (mVideoView != null && brinovioRender != null) {
            brinovioRender.renderSetSurfaceViewSize(width, height);
        }
    }

    @Override
    public void onSurfaceDestory() {

    }

    @Override
    public void onDurationChanged(long totalMs) {
        // A zero duration becomes 10 * 60 * 1000 = 600000 ms so the seek math and label have a
        // non-zero total; onPositionChanged later overwrites it from the player.
        video_total_time = totalMs;
        if (video_total_time == 0) {
            video_total_time = 10 * 60 * 1000;
        }
        final String total_time = EPCommonMethod.MilliseToVideoTime(video_total_time);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tx_total_time.setText(total_time);
            }
        });
    }

    @Override
    public void onPositionChanged(final long currentPosMs) {
        // Skipped while a seek is settling; after onDestroy the null handler stops all further
        // updates.
        if (!isSeeking && localHandlerThread != null && localHandler != null) {

            localHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the handler thread and only while playing; the duration is re-read
                    // from the player each time.
                    if (isPlay) {
                        video_total_time = simplePlayer.getDuration();
                        if (local_seek_bar != null && !isSeek) {
                            if (video_total_time > 0) {
                                // Position as a whole percentage: 30000 ms of 120000 ms gives
                                // (int)(0.25 * 100) = 25.
                                final int percent = (int) ((currentPosMs / (float) video_total_time) * 100);
                                Log.e("brinovio", "onPositionChanged, total time:  " + video_total_time);
                                Log.e("brinovio", "onPositionChanged, current time:  " + currentPosMs);
                                Log.e("brinovio", "onPositionChanged, percent:  " + percent);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // isSeeking is checked again on the UI thread because a
                                        // seek may have started after this update was posted.
                                        if (!isSeeking) {
                                            local_seek_bar.setProgress(percent);
                                            tx_current_time.setText(EPCommonMethod.MilliseToVideoTime(currentPosMs));
                                        }
                                    }
                                });


                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onGotFirstYUV() {
        // The first decoded frame ends the loading overlay shown in onCreate.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        });

    }

    @Override
    public void onComplete() {
        // When not looping, the pause icon is shown and isPlay cleared, so the next play tap takes
        // controlPlayStatus's resume branch.
        if (!isLoop) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    img_localPlay.setBackground(getResources().getDrawable(R.drawable.ep_img_pause));
                }
            });
            isPlay = false;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the screenshot request code counts, and only a grant of the first permission; then
        // the flag is set and the screenshot retried.
        if (requestCode == EPCommonMethod.REQUEST_CUT_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isRequestCutPermission = true;
                beginCutImage();
            }
        }
    }

    @Override
    public void ScreenTouch(boolean pressed) {
        // A null title view means init has not run yet, so taps are ignored.
        if (local_title == null) {
            return;
        }
        // Each tap toggles isShowBar: the title slides up and the bottom bar (or, for non-video,
        // the mode icon) slides down, or both slide back in.
        if (isVideo) {
            if (isShowBar) {
                local_title.startAnimation(mHiddenAction);
                local_bottom.startAnimation(mHiddenActionTwo);
                local_title.setVisibility(View.GONE);
                local_bottom.setVisibility(View.GONE);
                isShowBar = false;
            } else {
                local_title.startAnimation(mShowAction);
                local_bottom.startAnimation(mShowActionTwo);
                local_title.setVisibility(View.VISIBLE);
                local_bottom.setVisibility(View.VISIBLE);
                isShowBar = true;
            }
        } else {
            if (isShowBar) {
                local_title.startAnimation(mHiddenAction);
                loclImgRotate.startAnimation(mHiddenActionTwo);
                local_title.setVisibility(View.GONE);
                loclImgRotate.setVisibility(View.GONE);
                isShowBar = false;
            } else {
                local_title.startAnimation(mShowAction);
                loclImgRotate.startAnimation(mShowActionTwo);
                local_title.setVisibility(View.VISIBLE);
                loclImgRotate.setVisibility(View.VISIBLE);
                isShowBar = true;
            }
        }
    }

    @Override
    public void onError(int errorCode) {
    }

    /**
     * 显示悬浮窗
     */
    private void showPopuwindow() {
        // The popup is created once with this activity, which implements its click interface; the
        // control under it is hidden until onCancelClick restores it.
        if (modeWindowView == null) {
            modeWindowView = new EPModeWindowView(this);
        }
        if (isVideo) {
            local_bottom.setVisibility(View.GONE);
        } else {
            loclImgRotate.setVisibility(View.GONE);
        }
        // Anchored at the bottom centre of the window, relative to the included title view.
        modeWindowView.showAtLocation((View) findViewById(R.id.epr_include_local_play_title), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 是否登录 true为已经登录  false 未登录
     */
    private boolean isLogin() {
        // Logged in means the stored token is non-null and non-empty.
        String token = EPUtilsClass.getToken();
        if (token == null || token.isEmpty()) {
            return false;
        }
        return true;
    }
}
