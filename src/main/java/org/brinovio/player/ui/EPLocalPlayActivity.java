/*
 * Plays one local media file (a video, or an image when the "isVideo" extra is false) in an
 * IjkVideoView, with the player's view modes and overlay controls. Player calls run on a private
 * HandlerThread through localHandler, and UI changes are sent back with runOnUiThread. A
 * main-thread Handler polls the playback position every 500 ms to drive the seek bar and time
 * label. onCreate builds the views and queues player setup, onPrepared starts the poll, and onStop
 * queues the release before onDestroy quits the worker looper. Flags such as isPlay, isLoop and
 * isSeek are written and read on both the main thread and the worker thread.
 */
package org.brinovio.player.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;

import org.brinovio.anplayer.R;
import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.ui.EPPercentLinearLayout;
import org.brinovio.master.ui.EPPercentRelativeLayout;
import org.brinovio.player.callback.EPOnBufferUpdateListener;
import org.brinovio.player.utility.EPCommonMethod;
import org.brinovio.player.utility.EPTouchClickListener;
import org.brinovio.player.utility.ShowToast;
import org.brinovio.player.utility.dialog.EPModePopupWindow;
import org.brinovio.player.utility.dialog.EPNotifyCommonDialog;
import org.brinovio.player.utility.utils.EPNavHelpUtils;
import org.brinovio.player.utility.utils.EPNoFastClickUtils;

import tv.danmaku.ijk.media.eapilplayer.IMediaPlayer;
import tv.danmaku.ijk.media.eapilplayer.IjkMediaPlayer;
import tv.danmaku.ijk.media.eapilplayer.PlayerMatrixState;

/**
 * One activity serves as the listener for the player callbacks (prepared, completion, error, info,
 * buffer), for screen taps and surface events from the video view, and for clicks on the mode
 * popup rows through onClick.
 */
public class EPLocalPlayActivity extends BrinovioActivity implements View.OnTouchListener, IMediaPlayer.OnPreparedListener
        , IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener
        , IMediaPlayer.OnInfoListener, EPOnBufferUpdateListener, EPTouchClickListener
        , View.OnClickListener {
    private static final String TAG = "EPLocalPlayActivity";
    /**
     * Whether the title bar and the bottom or image control bar are visible; it starts true and
     * ScreenTouch flips it on each tap.
     */
    private boolean isShowBar = true;
    /**
     * Set to 1 for normal, 3 for plant, 0 for VR and 2 for wide by onClick; its start value 1
     * matches the normal row highlighted when the popup is first built.
     */
    private int current_mode = 1;
    /**
     * Toggled on the UI thread by controlPlayLoop and read on the worker thread by onCompletion to
     * decide whether to restart playback.
     */
    private boolean isLoop = false;
    /**
     * Cleared on pause or non-looping completion and set again on resume; while false the progress
     * poll keeps rescheduling but leaves the seek bar and time label alone.
     */
    private boolean isPlay = true;
    private TextView tx_current_time;
    private TextView tx_total_time;
    private SeekBar local_seek_bar;
    /**
     * Duration reported in onPrepared, or 600000 when the player reports 0; it stays 0 until then,
     * so the poll and seek math have nothing to scale by before preparation.
     */
    private int video_total_time = 0;
    private ImageView img_rotate_btn;
    private ImageView img_localPlay;
    private ImageView img_loop;
    EPPercentRelativeLayout modeButton;
    private AVLoadingIndicatorView loadingAnimation;
    /**
     * True while the user drags the seek bar, so the poll does not overwrite the thumb; it is
     * cleared only after the worker has issued the seek.
     */
    private boolean isSeek = false;
    private boolean isVideo = true;
    private String mVideoPath;
    /**
     * Last progress value the user released the seek bar at; the poll falls back to it when the
     * player reports position 0, for example right after a seek.
     */
    private int seekProgress = 0;
    private org.brinovio.player.media.IjkVideoView mVideoView;
    private EPModePopupWindow popupWindow;
    private View view;
    private RelativeLayout epr_mode_normal;
    private RelativeLayout epr_mode_plant;
    private RelativeLayout epr_mode_vr;
    private RelativeLayout epr_mode_wide;
    private RelativeLayout epr_mode_focus;
    private EPPercentRelativeLayout local_title;
    private EPPercentRelativeLayout local_bottom;
    private RelativeLayout lrLocalSave;
    private EPNotifyCommonDialog saveDialog;
    private boolean isAlarmVideo;
    private boolean hasSave;
    /**
     * Set by the back arrow and by the back key; onStop reads it to choose a full release over
     * entering background play.
     */
    private boolean mBackPressed;
    private Animation mShowAction = null;
    private Animation mHiddenAction = null;
    private Animation mShowActionTwo = null;
    private Animation mHiddenActionTwo = null;
    private RelativeLayout localImgContinar;
    private RelativeLayout loadingVideoView;
    private ImageView loclImgRotate;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * One shared matrix-state object that is filled from native code, adjusted and written back
     * both in initUpForword and after playback starts on the worker.
     */
    private PlayerMatrixState playerMatrixState = new PlayerMatrixState();
    /**
     * Click handler for the fixed controls; the save, share and mode actions drop clicks that
     * EPNoFastClickUtils.isFastClick flags, but play/pause and loop do not.
     */
    private View.OnClickListener PlayOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ep_lr_local_video_nav_back:
                    // Marking the exit as a back press makes onStop stop and release the player
                    // instead of keeping it for background play.
                    mBackPressed = true;
                    finish();
                    break;
                case R.id.ep_lr_local_video_save:
                    if (!EPNoFastClickUtils.isFastClick()) {
                        // The save dialog is built once and reused, so its listener is attached
                        // only on the first click.
                        if (saveDialog == null) {
                            saveDialog = new EPNotifyCommonDialog(
                                    EPLocalPlayActivity.this, R.string.ep_tx_alarm_save, R.string.ep_btn_edit_user_save, R.string.cancel,
                                    R.color.ep_color_common_first, R.color.ep_color_common_first);
                            saveDialog.setCancelable(false);
                            saveDialog.setCanceledOnTouchOutside(false);
                            saveDialog.setClicklistener(new EPNotifyCommonDialog.ClickListenerInterface() {
                                @Override
                                public void doFirst() {
                                    if (saveDialog != null && saveDialog.isShowing()) {
                                        saveDialog.dismiss();
                                    }
                                    // renameToLocal receives both the File and the same path; a
                                    // non-empty returned path counts as success and becomes the
                                    // "filepath" extra of the new-media broadcast.
                                    final File file = new File(mVideoPath);
                                    final String isSave = EPCommonMethod.renameToLocal(file, mVideoPath);
                                    if (!isSave.equals("")) {
                                        if (localBroadcastManager != null) {
                                            Intent sendIntent = new Intent("EP_MESSAGE_NEW_MEDIA");
                                            sendIntent.putExtra("filepath", isSave);
                                            localBroadcastManager.sendBroadcast(sendIntent);
                                        }

                                        // Disabling the button blocks a second save of the same
                                        // file; it stays visible because hasSave is read only from
                                        // the launch intent.
                                        lrLocalSave.setEnabled(false);
                                        ShowToast.makeTextAnim(EPLocalPlayActivity.this, R.string.ep_save_alarm_success, Toast.LENGTH_SHORT, R.style.anim_view, true);
                                    } else {
                                        ShowToast.makeTextAnim(EPLocalPlayActivity.this, R.string.ep_save_alarm_failed, Toast.LENGTH_SHORT, R.style.anim_view, false);
                                    }
                                }

                                @Override
                                public void doSecond() {
                                    if (saveDialog != null && saveDialog.isShowing()) {
                                        saveDialog.dismiss();
                                    }
                                }
                            });
                        }
                        // The isShowing check keeps a repeated click from calling show on a dialog
                        // that is already up.
                        if (saveDialog != null && !saveDialog.isShowing()) {
                            saveDialog.show();
                        }
                    }
                    break;
                case R.id.ep_lr_local_video_nav_share:
                    if (!EPNoFastClickUtils.isFastClick()) {
                        // Hands the current path to the next activity under the lowercase key
                        // "videopath"; the share container is visible only for images.
                        Intent intent = new Intent(EPLocalPlayActivity.this, EPViedioFilectivity.class);
                        intent.putExtra("videopath", mVideoPath);
                        startActivity(intent);
                    }
                    break;
                case R.id.epl_local_reply_container:
                    controlPlayLoop();
                    break;
                case R.id.epl_local_play_container:
                    controlPlayStatus();
                    break;
                // Mode popup opened from the video anchor; init attaches this listener only when
                // isVideo is true.
                case R.id.epl_local_rotate_container:
                    if (!EPNoFastClickUtils.isFastClick()) {
                        showPopuwindow();
                    }
                    break;
                // Same popup opened from the image control, whose listener init attaches only when
                // isVideo is false; showPopuwindow picks the matching anchor.
                case R.id.epl_local_img_continar:
                    if (!EPNoFastClickUtils.isFastClick()) {
                        showPopuwindow();
                    }
                    break;
            }
        }
    };
    /**
     * Receives the "EP_MESSAGE_LOGOUT" local broadcast registered in init: it closes the mode
     * popup and queues a full stop and release on the worker, but does not finish the activity.
     */
    private BroadcastReceiver locaBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // localHandler is null once destroyHandlerThread has run, so a late broadcast skips
            // the release instead of posting to a quit looper.
            if (localHandler != null) {
                localHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mVideoView != null) {
                            mVideoView.stopPlayback();
                            mVideoView.release(true);
                            mVideoView.stopBackgroundPlay();
                        }
                    }
                });
            }
        }
    };
    /**
     * Created on the main thread in onCreate, so the progress runnable always runs on the UI
     * thread even when onPrepared is delivered elsewhere.
     */
    private Handler handler;
    /**
     * Handler on localHandlerThread; every player call that can block (start, pause, seek,
     * release) is posted here rather than run on the UI thread.
     */
    private Handler localHandler;
    private HandlerThread localHandlerThread;
    /**
     * Progress poll started by onPrepared and rescheduled every 500 ms until onDestroy or onError
     * removes it. The value from getCurrentPosition is read as milliseconds when above 100 and as
     * a percentage when 100 or less, and the seek bar progress is set on a 0 to 100 scale.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // getCurrentPosition is called only while playing; when paused the task just
            // reschedules itself.
            if (isPlay) {
                int percent = mVideoView.getCurrentPosition();
                int nowTime = 0;
                // Nothing is drawn while the user drags or before a duration is known, which also
                // keeps the division below from using 0.
                if (local_seek_bar != null && !isSeek && video_total_time > 0) {
                    // A position of 0 is replaced by the last released seek progress, so the thumb
                    // does not jump back to the start while a seek is in flight.
                    if (percent == 0) {
                        percent = seekProgress;
                    }
                    // Position read as milliseconds: for 30000 of a 120000 duration, nowTime is
                    // 30000 and percent becomes (int)(0.25 * 100) = 25.
                    if (percent > 100) {
                        nowTime = percent;
                        percent = (int) (((float) percent / (float) video_total_time) * 100);
                    } else {
                        // Percent value such as a seekProgress of 40 against 120000 gives nowTime
                        // = floor(120000 * 40 * 0.01) = 48000 and leaves the progress at 40.
                        nowTime = (int) Math.floor(video_total_time * percent * 0.01);
                    }
                    local_seek_bar.setProgress(percent);
                    tx_current_time.setText(EPCommonMethod.MilliseToVideoTime(nowTime));
                }
            }
            // Rescheduling sits outside the isPlay check, so the loop keeps running while paused
            // and only removeCallbacks ends it.
            handler.postDelayed(this, 500);
        }
    };

    /**
     * Builds the launch intent with the four extras init reads back; "isAlarm" is left unset, so
     * init falls back to false and the save button stays hidden.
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
     * Alarm variant: "isAlarm" is always true, and the save button shows in onResume only when
     * hasSave is false.
     */
    public static Intent newIntenAlarm(Context context, String videoPath, String videoTitle, String videoTemplate, boolean isVideo, boolean hasSave) {
        Intent intent = new Intent(context, EPLocalPlayActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("videoTitle", videoTitle);
        intent.putExtra("videoTemplate", videoTemplate);
        intent.putExtra("isVideo", isVideo);
        intent.putExtra("isAlarm", true);
        intent.putExtra("hasSave", hasSave);
        return intent;
    }

    public static void intentTo(Context context, String videoPath, String videoTitle, String videoTemplate, boolean isVideo) {
        context.startActivity(newIntent(context, videoPath, videoTitle, videoTemplate, isVideo));
    }

    /**
     * Same extras as newIntent, started with startActivityForResult under the caller's request
     * code.
     */
    public static void intentToResult(Activity context, String videoPath, String videoTitle, String videoTemplate, boolean isVideo, int code) {
        context.startActivityForResult(newIntent(context, videoPath, videoTitle, videoTemplate, isVideo), code);
    }

    public static void intentToAlarm(Activity context, String videoPath, String videoTitle, String videoTemplate, boolean isVideo, boolean hasSave) {
        context.startActivity(newIntenAlarm(context, videoPath, videoTitle, videoTemplate, isVideo, hasSave));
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
        super.onPause();
    }

    /**
     * Release is queued on the worker rather than done here, so onStop does not wait on the
     * player; onDestroy quits the looper afterwards and the queued task still runs.
     */
    @Override
    protected void onStop() {
        if (localHandler != null && localHandlerThread != null) {
            localHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // releaseWithoutStop runs first on both branches, before the choice
                        // between background play and a full stop.
                        mVideoView.releaseWithoutStop();
                        // Background play is kept only when the user did not leave with back and
                        // the view reports it enabled; otherwise playback is stopped, released and
                        // background play is stopped.
                        if (!mBackPressed && mVideoView.isBackgroundPlayEnabled()) {
                            mVideoView.enterBackground();
                        } else {
                            mVideoView.stopPlayback();
                            mVideoView.release(true);
                            mVideoView.stopBackgroundPlay();
                        }
                        IjkMediaPlayer.native_profileEnd();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the logout receiver that init registered, so the local broadcast manager no
        // longer delivers to this activity.
        if (localBroadcastManager != null && locaBroadcastReceiver != null){
            localBroadcastManager.unregisterReceiver(locaBroadcastReceiver);
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Removes the pending progress poll so it stops touching the views and the player after
        // destruction.
        handler.removeCallbacks(runnable);
        // The worker looper is quit after onStop has queued its release. Tasks already queued at
        // quit time still run first.
        destroyHandlerThread();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initUpForword sets the native matrix state first, and handler exists
        // before init queues player setup, so onPrepared can always post the poll; showLoading
        // then covers the view until onPrepared hides it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_local_play);
        EPNavHelpUtils.initState(this);
        initUpForword();
        handler = new Handler();
        init();
        showLoading();
    }

    /**
     * Reads the native player matrix state, sets its Z translation and two matrix entries, writes
     * it back and sets the ball position range; the worker repeats the same steps after start, and
     * normal mode repeats the range call.
     */
    private void initUpForword() {
        IjkMediaPlayer.native_EpGetPlayerMatrixState(playerMatrixState);
        playerMatrixState.setTranslateZ(3.0f);
        playerMatrixState.getMat()[5] = 1.0f;
        playerMatrixState.getMat()[10] = 1.0f;
        IjkMediaPlayer.native_EpSetPlayerMatrixState(playerMatrixState);
        IjkMediaPlayer.native_EpSetBallPosRange(1.0f, 4.0f, 3.0f);
    }

    /**
     * Shows the loading overlay and its indicator until onPrepared calls hideLoading.
     */
    private void showLoading() {
        loadingVideoView.setVisibility(View.VISIBLE);
        loadingAnimation.setVisibility(View.VISIBLE);
    }

    /**
     * Clears any running animation before hiding, so neither view keeps animating once it is gone.
     */
    private void hideLoading() {
        loadingVideoView.clearAnimation();
        loadingAnimation.clearAnimation();
        loadingVideoView.setVisibility(View.GONE);
        loadingAnimation.setVisibility(View.GONE);
    }

    /**
     * Starts the worker thread before anything is posted; init calls this first, because every
     * later post checks localHandler for null and would be skipped otherwise.
     */
    private void initHandlerThread() {
        localHandlerThread = new HandlerThread(TAG);
        localHandlerThread.start();
        localHandler = new Handler(localHandlerThread.getLooper());
    }

    private void destroyHandlerThread() {
        if (localHandlerThread != null) {
            // Quitting safely lets already queued tasks finish, and localHandler is nulled so later
            // posts are skipped rather than sent to a dead looper.
            localHandlerThread.getLooper().quitSafely();
            localHandler = null;
        }
    }

    /**
     * Builds the bar animations and binds views and click listeners, reads the launch extras,
     * registers the logout receiver, then queues player setup on the worker.
     */
    private void init() {
        initHandlerThread();

        // The four 300 ms slides move only on Y by the view's own height: the title slides in from
        // -1 (above) to 0 and out from 0 to -1, and the "Two" pair does the same from and to +1
        // (below) for the bottom bar.
        mShowAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(300);
        mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        mHiddenAction.setDuration(300);
        mShowActionTwo = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mShowActionTwo.setDuration(300);
        mHiddenActionTwo = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        mHiddenActionTwo.setDuration(300);
        RelativeLayout lr_nav_back;
        TextView tx_title;
        EPPercentLinearLayout localPlayContinar = (EPPercentLinearLayout) findViewById(R.id.epr_local_button_container);
        // Returning true consumes every touch on the button container, so taps on the bar do not
        // fall through to the video view beneath and toggle the bars.
        localPlayContinar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        local_title = (EPPercentRelativeLayout) findViewById(R.id.epr_local_play_title);
        local_bottom = (EPPercentRelativeLayout) findViewById(R.id.epr_local_bottom_container);
        lrLocalSave = (RelativeLayout) findViewById(R.id.ep_lr_local_video_save);
        lrLocalSave.setOnClickListener(PlayOnClickListener);
        localImgContinar = (RelativeLayout) findViewById(R.id.epl_local_img_show);
        RelativeLayout localImgControl = (RelativeLayout) findViewById(R.id.epl_local_img_continar);
        RelativeLayout shareContinar = (RelativeLayout) findViewById(R.id.ep_lr_local_video_nav_share);
        tx_current_time = (TextView) findViewById(R.id.ep_tx_local_current_time);
        tx_total_time = (TextView) findViewById(R.id.ep_tx_local_total_time);
        local_seek_bar = (SeekBar) findViewById(R.id.ep_progress_local_bar);
        local_seek_bar.setOnSeekBarChangeListener(new OnLocalSeekBarListener());
        img_rotate_btn = (ImageView) findViewById(R.id.ep_img_local_rotate);
        img_localPlay = (ImageView) findViewById(R.id.ep_img_local_play);
        EPPercentRelativeLayout replayButton = (EPPercentRelativeLayout) findViewById(R.id.epl_local_reply_container);
        replayButton.setOnClickListener(PlayOnClickListener);
        img_loop = (ImageView) findViewById(R.id.ep_img_local_reply);
        EPPercentRelativeLayout playButton = (EPPercentRelativeLayout) findViewById(R.id.epl_local_play_container);
        playButton.setOnClickListener(PlayOnClickListener);
        modeButton = (EPPercentRelativeLayout) findViewById(R.id.epl_local_rotate_container);
        loadingAnimation = (AVLoadingIndicatorView) findViewById(R.id.ep_avc_local_loading);
        loadingVideoView = (RelativeLayout) findViewById(R.id.ep_lr_local_loading);
        lr_nav_back = (RelativeLayout) findViewById(R.id.ep_lr_local_video_nav_back);
        lr_nav_back.setOnClickListener(PlayOnClickListener);
        shareContinar.setOnClickListener(PlayOnClickListener);
        tx_title = (TextView) findViewById(R.id.ep_local_nav_title);
        loclImgRotate = (ImageView) findViewById(R.id.ep_img_local_img_rotate);
        // Missing extras default to a video, a non-alarm launch and not yet saved; a null
        // videoPath is handled later by finishing on the worker.
        isVideo = getIntent().getBooleanExtra("isVideo", true);
        mVideoPath = getIntent().getStringExtra("videoPath");
        String mVideoTitle = getIntent().getStringExtra("videoTitle");
        final String mVideoTemplate = getIntent().getStringExtra("videoTemplate");
        isAlarmVideo = getIntent().getBooleanExtra("isAlarm", false);
        hasSave = getIntent().getBooleanExtra("hasSave", false);
        tx_title.setText(mVideoTitle);
        // Only one mode anchor gets a click listener: the rotate container for videos, or the
        // image control for images, which also shows the share button.
        if (isVideo) {
            modeButton.setOnClickListener(PlayOnClickListener);
            shareContinar.setVisibility(View.GONE);
        } else {
            localImgControl.setOnClickListener(PlayOnClickListener);
            shareContinar.setVisibility(View.VISIBLE);
        }
        // Registered here and unregistered in onDestroy, so the logout receiver lives as long as
        // the activity.
        IntentFilter intentFilter = new IntentFilter("EP_MESSAGE_LOGOUT");
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(locaBroadcastReceiver, intentFilter);
        mVideoView = (org.brinovio.player.media.IjkVideoView) findViewById(R.id.ep_local_play_view);
        // Listeners, template and path are set on the worker so the first start runs off the UI
        // thread; the listeners are attached before setVideoPath, so the prepared callback is not
        // missed.
        if (localHandler != null) {
            localHandler.post(new Runnable() {
                @Override
                public void run() {
                    mVideoView.setOnPreparedListener(EPLocalPlayActivity.this);
                    mVideoView.setOnCompletionListener(EPLocalPlayActivity.this);
                    mVideoView.setOnErrorListener(EPLocalPlayActivity.this);
                    mVideoView.setOnInfoListener(EPLocalPlayActivity.this);
                    mVideoView.setOnEpBufferUpdateListener(EPLocalPlayActivity.this);
                    mVideoView.setTouchClickListener(EPLocalPlayActivity.this);
                    Log.e("LocalPlay", "mVideoTemplate: " + mVideoTemplate);
                    // A null template skips setTemplate and leaves the view's own template in
                    // place.
                    if (mVideoTemplate != null) {
                        mVideoView.setTemplate(mVideoTemplate);
                    }
                    Log.e("LocalPlay", "videoPath: " + mVideoPath);
                    // Playback starts at once, and the matrix state is applied again after start
                    // with the same values initUpForword used.
                    if (null != mVideoPath) {
                        mVideoView.setVideoPath(mVideoPath);
                        mVideoView.start();

                        // 初始化播放器矩阵状态
                        IjkMediaPlayer.native_EpGetPlayerMatrixState(playerMatrixState);
                        playerMatrixState.setTranslateZ(3.0f);
                        playerMatrixState.getMat()[5] = 1.0f;
                        playerMatrixState.getMat()[10] = 1.0f;
                        IjkMediaPlayer.native_EpSetPlayerMatrixState(playerMatrixState);
                        IjkMediaPlayer.native_EpSetBallPosRange(1.0f, 4.0f, 3.0f);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            mBackPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        if (isAlarmVideo && !hasSave) {
            lrLocalSave.setVisibility(View.VISIBLE);
        } else {
            lrLocalSave.setVisibility(View.GONE);
        }
        if (!isVideo) {
            localImgContinar.setVisibility(View.VISIBLE);
            local_bottom.setVisibility(View.GONE);
        }
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onCompletion(final IMediaPlayer mp) {
        if (localHandler != null) {
            localHandler.post(new Runnable() {
                @Override
                public void run() {
                    // With loop on, playback simply starts again, and isPlay stays true so the
                    // poll keeps updating.
                    if (isLoop) {
                        mVideoView.start();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                img_localPlay.setBackground(getResources().getDrawable(R.drawable.ep_img_pause));
                            }
                        });
                        // Clearing isPlay makes the next play tap call start, so the user can
                        // replay after completion; the icon matches the paused state.
                        isPlay = false;
                    }
                }
            });
        }
    }

    @Override
    public boolean onError(final IMediaPlayer mp, int what, final int extra) {
        ShowToast.makeTextAnim(getApplicationContext(), R.string.ep_open_stream_fail, Toast.LENGTH_SHORT, R.style.anim_view, false);
        handler.removeCallbacks(runnable);
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        return true;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        });
        // A reported duration of 0 becomes 600000, so the poll's video_total_time > 0 guard passes
        // and the seek bar and time label still update.
        video_total_time = mVideoView.getDuration();
        if (video_total_time == 0) {
            video_total_time = 600000;
        }
        final String total_time = EPCommonMethod.MilliseToVideoTime(video_total_time);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tx_total_time.setText(total_time);
            }
        });
        // Posting the poll again on a second prepare would start a second 500 ms loop, since
        // nothing removes the first one here.
        handler.post(runnable);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Play/pause toggle run on the worker; the isPlay flag decides between pause and start, and
     * the button shows ep_img_pause while paused and ep_img_play while playing.
     */
    private void controlPlayStatus() {
        if (localHandler != null) {
            localHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isPlay) {
                        mVideoView.pause();
                        isPlay = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                img_localPlay.setBackground(getResources().getDrawable(R.drawable.ep_img_pause));
                            }
                        });
                    } else {
                        mVideoView.start();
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
     * Runs on the UI thread and only flips the flag and its icon; the flag takes effect at the
     * next completion.
     */
    private void controlPlayLoop() {
        if (isLoop) {
            img_loop.setBackground(getResources().getDrawable(R.drawable.ep_img_loop_disable));
            isLoop = false;
        } else {
            img_loop.setBackground(getResources().getDrawable(R.drawable.ep_img_loop));
            isLoop = true;
        }
    }

    private void animateOpen(View v) {
        v.setVisibility(View.VISIBLE);
        v.bringToFront();
    }

    private void animateClose(View view) {
        view.setVisibility(View.GONE);
    }

    @Override
    public void OnBufferUpdate(int percent) {

    }

    @Override
    public void OnBufferComplete() {

    }

    /**
     * The poll treats the bar's progress as a percentage, so a released value is turned into a
     * position by scaling the stored duration.
     */
    private class OnLocalSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Set as soon as the drag starts, so the poll stops moving the thumb under the user's
            // finger.
            isSeek = true;
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            if (localHandler != null) {
                localHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Progress and position are computed on the worker: releasing at 50 with a
                        // 600000 duration gives floor(50 * 0.01 * 600000) = 300000.
                        seekProgress = seekBar.getProgress();
                        final int seekPosition = (int) Math.floor(seekProgress * 0.01 * video_total_time);
                        mVideoView.seekTo(seekPosition);
                        // Cleared only after seekTo is issued, so the poll resumes with the new
                        // position or, if that reads 0, with seekProgress.
                        isSeek = false;
                    }
                });

            }
        }
    }

    /**
     * Handles clicks on the mode popup rows, which are the only views given this listener; the
     * rows exist once showPopuwindow has built them, so the row fields are non-null here.
     */
    @Override
    public void onClick(View view) {
        // Every row click closes the popup first; the focus row has no case below, so clicking it
        // only closes the popup.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        switch (view.getId()) {
            // Normal mode also resets the ball position range to the values used at startup; each
            // case then highlights its own row, clears the other three and shows the matching icon
            // on the anchor for the current media type.
            case R.id.lr_remote_mode_normal:
                mVideoView.setNormalmode();
                IjkMediaPlayer.native_EpSetBallPosRange(1.0f, 4.0f, 3.0f);
                current_mode = 1;
                epr_mode_normal.setBackgroundColor(getResources().getColor(R.color.ep_mode_pressed_color));
                epr_mode_plant.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
                epr_mode_vr.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
                epr_mode_wide.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
                if (isVideo) {
                    img_rotate_btn.setBackground(getResources().getDrawable(R.drawable.one_screen_icon));
                } else {
                    loclImgRotate.setBackground(getResources().getDrawable(R.drawable.one_screen_icon));
                }

                break;
            case R.id.lr_mode_plant:
                mVideoView.setPlantMode();

                current_mode = 3;
                epr_mode_normal.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
                epr_mode_plant.setBackgroundColor(getResources().getColor(R.color.ep_mode_pressed_color));
                epr_mode_vr.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
                epr_mode_wide.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
                if (isVideo) {
                    img_rotate_btn.setBackground(getResources().getDrawable(R.drawable.planet_mode_icon));
                } else {
                    loclImgRotate.setBackground(getResources().getDrawable(R.drawable.planet_mode_icon));
                }
                break;
            case R.id.lr_mode_vr:
                mVideoView.setVRMode();

                current_mode = 0;
                epr_mode_normal.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
                epr_mode_plant.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
                epr_mode_vr.setBackgroundColor(getResources().getColor(R.color.ep_mode_pressed_color));
                epr_mode_wide.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
                if (isVideo) {
                    img_rotate_btn.setBackground(getResources().getDrawable(R.drawable.vr_mode_icon));
                } else {
                    loclImgRotate.setBackground(getResources().getDrawable(R.drawable.vr_mode_icon));
                }
                break;
            case R.id.lr_mode_wide:
                mVideoView.setWideMode();

                current_mode = 2;
                epr_mode_normal.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
                epr_mode_plant.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
                epr_mode_vr.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
                epr_mode_wide.setBackgroundColor(getResources().getColor(R.color.ep_mode_pressed_color));
                if (isVideo) {
                    img_rotate_btn.setBackground(getResources().getDrawable(R.drawable.wide_mode_icon));
                } else {
                    loclImgRotate.setBackground(getResources().getDrawable(R.drawable.wide_mode_icon));
                }
                break;
        }
    }

    /**
     * Tap on the video view toggles the overlay: videos slide the title up and the bottom bar
     * down, images slide the title and the image control container instead, and the open mode
     * popup is closed when the overlay hides.
     */
    @Override
    public void ScreenTouch(boolean isTouch) {
        if (isVideo) {
            if (isShowBar) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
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
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                local_title.startAnimation(mHiddenAction);
                localImgContinar.startAnimation(mHiddenActionTwo);
                local_title.setVisibility(View.GONE);
                localImgContinar.setVisibility(View.GONE);
                isShowBar = false;
            } else {
                local_title.startAnimation(mShowAction);
                localImgContinar.startAnimation(mShowActionTwo);
                local_title.setVisibility(View.VISIBLE);
                localImgContinar.setVisibility(View.VISIBLE);
                isShowBar = true;
            }
        }

    }

    @Override
    public void onSurfaceDestory() {
    }

    @Override
    public void onSurfaceCreated(boolean hasLoaded) {
        if (localHandlerThread != null && localHandler != null) {
            localHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mVideoView != null) {
                        mVideoView.resumeVideo();
                        mVideoView.reloadTemplate();
                    }
                }
            });
        }
    }

    /**
     * Builds the mode popup once on first use and positions it centered above the anchor for the
     * current media type each time it opens.
     */
    private void showPopuwindow() {
        // The inflated view and the row fields are kept across openings, so the highlight set by
        // onClick persists.
        if (popupWindow == null) {
            view = LayoutInflater.from(this).inflate(R.layout.ep_mode_popup, null);
            epr_mode_normal = (RelativeLayout) view.findViewById(R.id.lr_remote_mode_normal);
            epr_mode_plant = (RelativeLayout) view.findViewById(R.id.lr_mode_plant);
            epr_mode_vr = (RelativeLayout) view.findViewById(R.id.lr_mode_vr);
            epr_mode_wide = (RelativeLayout) view.findViewById(R.id.lr_mode_wide);
            epr_mode_focus = (RelativeLayout) view.findViewById(R.id.lr_mode_focus);
            epr_mode_normal.setOnClickListener(this);
            epr_mode_plant.setOnClickListener(this);
            epr_mode_vr.setOnClickListener(this);
            epr_mode_wide.setOnClickListener(this);
            epr_mode_focus.setOnClickListener(this);
            // The normal row starts highlighted, matching the initial current_mode of 1.
            epr_mode_normal.setBackgroundColor(getResources().getColor(R.color.ep_mode_pressed_color));
            //创建pop
            popupWindow = new EPModePopupWindow(this, view);
        }

        // The popup size comes from the content view's measured size and is used only to center
        // the popup horizontally and place it above the anchor.
        int popupWidth = view.getMeasuredWidth();
        int popupHeight = view.getMeasuredHeight();
        int[] location = new int[2];

        // 获得anchor在屏幕中的绝对坐标
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        int navigationBarHeight = getResources().getDimensionPixelSize(resourceId);

        if (isVideo) {
            modeButton.getLocationOnScreen(location);
            //根据anchor的坐标和大小算出popupWindow的位置
            int Xoff = location[0] + modeButton.getWidth() / 2 - popupWidth / 2;
            // Anchor at x 500 with width 100 and a popup 300 wide gives Xoff = 500 + 50 - 150 =
            // 400; anchor y 1800 and popup height 400 give Yoff = 1800 - 400 - 40 = 1360.
            int Yoff = location[1] - popupHeight - 40;
            popupWindow.showAtLocation(modeButton, Gravity.NO_GRAVITY, Xoff, Yoff);
        } else {
            // Image mode reads coordinates relative to the window rather than the screen and
            // leaves a 10 px gap instead of 40.
            localImgContinar.getLocationInWindow(location);
            int Xoff = location[0] + localImgContinar.getWidth() / 2 - popupWidth / 2;
            int Yoff = location[1] - popupHeight - 10;
            // The image popup is shown only while the activity is not finishing.
            if (!isFinishing()) {
                popupWindow.showAtLocation(localImgContinar, Gravity.NO_GRAVITY, Xoff, Yoff);
            }
        }
    }
}
