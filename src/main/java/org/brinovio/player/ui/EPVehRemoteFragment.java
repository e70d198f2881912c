/*
 * Plays one video, whose path and template come from the fragment arguments, in an IjkVideoView,
 * with a bottom bar for screenshots and recording and a drop-down panel for choosing the display
 * mode. When the visibility hint changes, playback is started or torn down by runnables posted 600
 * ms later on mHandler. onStop either sends the player to the background or releases it. Screen
 * touches from the video view flip the bottom bar through a shared runnable. Screenshots run on a
 * worker thread that saves a frame natively, decodes a small thumbnail into bitmapList and
 * messages CutHandler, which shows the thumbnail on the handler's thread. The mode click handler
 * stores current_mode, and RequestOrientation reads it to choose landscape or portrait.
 */
package org.brinovio.player.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.brinovio.anplayer.R;
import org.brinovio.player.core.EPApplication;
import org.brinovio.player.dao.CameraRotationDao;
import org.brinovio.player.media.IjkVideoView;
import org.brinovio.player.utility.EPTouchClickListener;
import org.brinovio.player.utility.EPUtilsClass;
import org.brinovio.player.utility.utils.ViewFindUtils;

import tv.danmaku.ijk.media.eapilplayer.IMediaPlayer;
import tv.danmaku.ijk.media.eapilplayer.IjkMediaPlayer;
import tv.danmaku.ijk.media.eapilplayer.PlayerMatrixState;

public class EPVehRemoteFragment extends Fragment implements IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, EPTouchClickListener {
    /**
     * Message code that CutImageThread sends both after a decoded thumbnail and after an
     * OutOfMemoryError, so the overlay is hidden and the button re-enabled either way.
     */
    private static final int CUT_SUCCESS = 0x1;

    private LinearLayout bottom_lr_continar;//下边操作按钮

    /**
     * 截图
     */
    private LinearLayout cut_btn;
    private ImageView cut_img;
    private RelativeLayout lr_cutting;
    /**
     * Thumbnails from every capture collect here. Only the last one is shown, and onDestroy
     * recycles them all.
     */
    private List<Bitmap> bitmapList = new ArrayList<>();


    /**
     * 录像
     */
    private LinearLayout record_btn;
    private ImageView img_record;

    /**
     * 旋转
     */
    private LinearLayout rotate_btn;
    private ImageView img_rotate_btn;
    private LinearLayout modeContinar;

    /**
     * 视频播放,已经切换模式操作
     */
    private RelativeLayout normal_continar;
    private RelativeLayout wide_continar;
    private RelativeLayout plant_continar;
    private RelativeLayout orth_continar;
    private RelativeLayout vr_continar;
    private RelativeLayout veh_lr_loading;
    private View view;
    private TextView v_record_time;
    private RelativeLayout record_panel;
    /**
     * Mode numbers set by the click handler: 0 VR, 1 normal, 2 wide, 3 planet, 4 focus.
     * RequestOrientation asks for landscape for 0 and 2 and portrait for the rest.
     */
    private int current_mode = 1;
    /**
     * Handler built at field initialisation with the constructing thread's looper. It runs the
     * delayed play and stop runnables and receives the screenshot result.
     */
    private CutHandler mHandler = new CutHandler();
    /**
     * True while the bottom bar is shown. Only the toggle runnable flips it.
     */
    private boolean isShowBar = true;
    /**
     * Tracks whether a native recording is running, so the record button alternates between
     * starting and stopping.
     */
    private boolean isRecord = false;

    //传参进来的视频路径
    private String videoPath;
    //传参进来的视频模板
    private String videoTemplate;


    private IjkVideoView mVideoView;
    /**
     * Filled from native code in initView, then changed and written back by setRotation on every
     * resume.
     */
    private PlayerMatrixState playerMatrixState = new PlayerMatrixState();
    private CameraRotationDao rotationDao;
    private EPTouchClickListener clickListener;
    private LayoutInflater inflater;
    /**
     * Mirrors the last visibility hint. onStop touches the player only while this is true.
     */
    private boolean isShowing = true;
    //modeContinar展开后的高度
    private int mHiddenViewMeasuredHeight;
    //bottom_lr_continar显示的动画
    private Animation mShowActionTwo = null;
    //bottom_lr_continar消失的动画
    private Animation mHiddenActionTwo = null;
    private static final String TAG = "EPVehRemoteFragment";
    /**
     * When true, onStop fully releases the player instead of trying background play.
     */
    private boolean mBackPressed = false;

    /**
     * Each mode case follows the same steps: switch the video view's mode, store the mode number,
     * swap the rotate icon, highlight the chosen row and reset the other four, request an
     * orientation, then collapse the panel.
     */
    private View.OnClickListener PlayOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lr_veh_remote_mode_normal: {
                    mVideoView.setNormalmode();
                    current_mode = 1;
                    img_rotate_btn.setBackgroundResource(R.drawable.one_screen_icon);
                    normal_continar.setBackgroundColor(getResources().getColor(R.color.ep_mode_pressed_color));
                    orth_continar.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
                    plant_continar.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
                    vr_continar.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
                    wide_continar.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
                    // RequestOrientation reads current_mode, so the mode number must be stored
                    // before this call.
                    RequestOrientation();
                    animateClose(modeContinar);
                }
                break;

                case R.id.lr_veh_mode_plant: {
                    mVideoView.setPlantMode();
                    current_mode = 3;
                    img_rotate_btn.setBackgroundResource(R.drawable.planet_mode_icon);
                    plant_continar.setBackgroundColor(getResources().getColor(R.color.ep_mode_pressed_color));
                    orth_continar.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
                    vr_continar.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
                    wide_continar.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
                    normal_continar.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
                    RequestOrientation();
                    animateClose(modeContinar);
                }
                break;

                case R.id.lr_veh_mode_vr: {
                    mVideoView.setVRMode();
                    current_mode = 0;
                    img_rotate_btn.setBackgroundResource(R.drawable.vr_mode_icon);
                    vr_continar.setBackgroundColor(getResources().getColor(R.color.ep_mode_pressed_color));
                    plant_continar.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
                    orth_continar.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
                    wide_continar.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
                    normal_continar.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
                    RequestOrientation();
                    animateClose(modeContinar);
                }
                break;

                case R.id.lr_veh_mode_focus: {
                    mVideoView.setGlobalMode(0.5f);
                    current_mode = 4;
                    img_rotate_btn.setBackgroundResource(R.drawable.focus_mode_icon);
                    orth_continar.setBackgroundColor(getResources().getColor(R.color.ep_mode_pressed_color));
                    plant_continar.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
                    vr_continar.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
                    wide_continar.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
                    normal_continar.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
                    RequestOrientation();
                    animateClose(modeContinar);
                }
                break;

                case R.id.lr_veh_mode_wide: {
                    mVideoView.setWideMode();
                    current_mode = 2;
                    img_rotate_btn.setBackgroundResource(R.drawable.wide_mode_icon);
                    wide_continar.setBackgroundColor(getResources().getColor(R.color.ep_mode_pressed_color));
                    vr_continar.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
                    plant_continar.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
                    orth_continar.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
                    normal_continar.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
                    RequestOrientation();
                    animateClose(modeContinar);
                }
                break;

                case R.id.epl_veh_remote_cut_btn_container:
                    cutImage();
                    break;

                case R.id.epl_veh_remote_file_record_container:
                    setIsEnableRecord();
                    break;

                case R.id.epl_veh_remote_file_roate_container:
                    // Visibility changes only when an open or close animation ends, so this choice
                    // follows the state left by the last finished animation.
                    if (modeContinar.getVisibility() == View.GONE) {
                        animateOpen(modeContinar);
                    } else {
                        animateClose(modeContinar);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ep_compon_remote_view, container, false);
        this.inflater = inflater;
        // The fragment must be created with arguments, since the bundle is used without a null
        // check. Missing keys become empty strings, not null.
        Bundle bundle = getArguments();
        videoPath = bundle.getString("videoPath", "");
        videoTemplate = bundle.getString("videoTemplate", "");
        initView();
        return view;
    }

    /**
     * 初始化画面
     */
    private void initView() {
        // Loads the native matrix state into the shared object before setRotation edits it in
        // onResume.
        IjkMediaPlayer.native_EpGetPlayerMatrixState(playerMatrixState);
        float mDensity = getResources().getDisplayMetrics().density;
        // Expanded height of the mode panel in pixels: 200 dp times density. For example, a
        // density of 2.0 gives 400 px, the end value used by animateOpen.
        mHiddenViewMeasuredHeight = (int) (200 * mDensity);
        bottom_lr_continar = (LinearLayout) view.findViewById(R.id.epr_veh_remote_bottom_container);
        img_rotate_btn = (ImageView) view.findViewById(R.id.epl_veh_remote_file_roate_img);
        cut_img = (ImageView) view.findViewById(R.id.epl_veh_remote_cut_img);
        cut_btn = (LinearLayout) view.findViewById(R.id.epl_veh_remote_cut_btn_container);
        cut_btn.setOnClickListener(PlayOnClickListener);
        img_record = (ImageView) view.findViewById(R.id.epl_veh_remote_file_record_img);
        cut_btn.setOnClickListener(PlayOnClickListener);
        record_btn = (LinearLayout) view.findViewById(R.id.epl_veh_remote_file_record_container);
        record_btn.setOnClickListener(PlayOnClickListener);
        rotate_btn = (LinearLayout) view.findViewById(R.id.epl_veh_remote_file_roate_container);
        rotate_btn.setOnClickListener(PlayOnClickListener);
        v_record_time = (TextView) view.findViewById(R.id.ep_tx_talk_time);
        record_panel = (RelativeLayout) view.findViewById(R.id.ep_in_record_panel);
        record_btn = (LinearLayout) view.findViewById(R.id.epl_veh_remote_file_record_container);
        rotate_btn = (LinearLayout) view.findViewById(R.id.epl_veh_remote_file_roate_container);
        rotate_btn.setOnClickListener(PlayOnClickListener);
        modeContinar = (LinearLayout) view.findViewById(R.id.ep_lr_veh_mode_continar);
        normal_continar = (RelativeLayout) view.findViewById(R.id.lr_veh_remote_mode_normal);
        normal_continar.setOnClickListener(PlayOnClickListener);
        lr_cutting = (RelativeLayout) view.findViewById(R.id.epr_cut_loading);
        wide_continar = (RelativeLayout) view.findViewById(R.id.lr_veh_mode_wide);
        wide_continar.setOnClickListener(PlayOnClickListener);
        plant_continar = (RelativeLayout) view.findViewById(R.id.lr_veh_mode_plant);
        plant_continar.setOnClickListener(PlayOnClickListener);
        orth_continar = (RelativeLayout) view.findViewById(R.id.lr_veh_mode_focus);
        orth_continar.setOnClickListener(PlayOnClickListener);
        vr_continar = (RelativeLayout) view.findViewById(R.id.lr_veh_mode_vr);
        vr_continar.setOnClickListener(PlayOnClickListener);
        veh_lr_loading = (RelativeLayout) view.findViewById(R.id.ep_lr_veh_loading_video);
        mVideoView = (IjkVideoView) view.findViewById(R.id.ep_veh_remote_view);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnInfoListener(this);
        mVideoView.setTouchClickListener(this);
        // Show animation: the bar slides up from one full height of itself below its place back to
        // rest in 250 ms. The hide animation below does the reverse in 450 ms.
        mShowActionTwo = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mShowActionTwo.setDuration(250);

        mHiddenActionTwo = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        mHiddenActionTwo.setDuration(450);
    }

    /**
     * Marks back as pressed, so the next onStop releases the player rather than sending it to the
     * background.
     */
    public void setmBackPressed(boolean isBack) {
        this.mBackPressed = true;
    }

    /**
     * This listener is told ScreenTouch(false) when the bar hides and ScreenTouch(true) when it
     * shows.
     */
    public void setEpTouchClickListener(EPTouchClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onResume() {
        // The rotation record is read again and the matrix reapplied on every resume, before the
        // superclass call.
        setRotation();
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Playback follows the visibility hint, as when paged in or out. isShowing changes at once,
     * but the start or stop runs 600 ms later on mHandler. Two quick changes post both runnables,
     * which run in the order they were posted.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            mHandler.postDelayed(stopRunnable, 600);
            isShowing = false;
        } else {
            showLoading();
            mHandler.postDelayed(playRunnable, 600);
            isShowing = true;
        }
    }

    /**
     * 设置视频旋转
     */
    private void setRotation() {
        // When a rotation record exists and isUpload() is false, the flipped state is applied:
        // translate Z -3, with matrix entries 5 and 10 set to -1. Otherwise, including when there
        // is no record, +3 and +1 are applied.
        rotationDao = EPUtilsClass.getDb().findById("PANOD",
                CameraRotationDao.class);
        if (rotationDao != null && !rotationDao.isUpload()) {
            if (playerMatrixState != null) {
                playerMatrixState.setTranslateZ(-3);
                playerMatrixState.getMat()[5] = -1.0f;
                playerMatrixState.getMat()[10] = -1.0f;
                IjkMediaPlayer.native_EpSetPlayerMatrixState(playerMatrixState);
            }
        } else {
            playerMatrixState.setTranslateZ(3);
            playerMatrixState.getMat()[5] = 1.0f;
            playerMatrixState.getMat()[10] = 1.0f;
            IjkMediaPlayer.native_EpSetPlayerMatrixState(playerMatrixState);
        }
        IjkMediaPlayer.native_EpSetBallPosRange(1.0f, 4.0f, 3.0f);
    }

    /**
     * 设置是否录相
     */
    private void setIsEnableRecord() {
        // Starting builds the output path from the record directory plus the current time in
        // milliseconds and ".mp4", and records with the same template used for playback. Stopping
        // only hides the panel and ends the native recording.
        if (!isRecord) {
            v_record_time.setText("正在录像");
            record_panel.setVisibility(View.VISIBLE);
            String path = EPApplication.getInstance().getRecordFileDirOut() + System.currentTimeMillis() + ".mp4";
            IjkMediaPlayer.native_EpEnableRecordFile(path, videoTemplate);
            isRecord = true;
        } else {
            record_panel.setVisibility(View.GONE);
            IjkMediaPlayer.native_EpDisableRecordFile();
            isRecord = false;
        }
    }

    private void RequestOrientation() {
        // For example, VR (0) and wide (2) lock landscape, while focus (4) locks portrait. The
        // fragment must be attached, because getActivity() is used without a check.
        if (current_mode == 0 || current_mode == 2) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Toggles the bottom bar. Hiding also drops the mode panel to GONE at once, with no collapse
     * animation. Showing does not reopen the panel. The listener is notified after the visibility
     * change.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (isShowBar) {
                bottom_lr_continar.startAnimation(mHiddenActionTwo);
                bottom_lr_continar.setVisibility(View.GONE);
                modeContinar.setVisibility(View.GONE);
                if (clickListener != null) {
                    clickListener.ScreenTouch(false);
                }
                isShowBar = false;
            } else {
                bottom_lr_continar.startAnimation(mShowActionTwo);
                bottom_lr_continar.setVisibility(View.VISIBLE);
                if (clickListener != null) {
                    clickListener.ScreenTouch(true);
                }
                isShowBar = true;
            }
        }
    };

    private void showLoading() {
        if (veh_lr_loading != null) {
            veh_lr_loading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from onPrepared, which runs after initView has set the overlay, so there is no null
     * check here.
     */
    private void hideLoading() {
        veh_lr_loading.clearAnimation();
        veh_lr_loading.setVisibility(View.GONE);
    }

    /**
     * The template is set before the path, so the player is configured before the source opens.
     * start() follows setVideoPath straight away.
     */
    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            if (mVideoView != null) {
                if (videoTemplate != null) {
                    mVideoView.setTemplate(videoTemplate);
                }
                if (videoPath != null) {
                    mVideoView.setVideoPath(videoPath);
                    mVideoView.start();
                } else {
                    Log.e(TAG, "Null Data Source\n");
                }
            }
        }
    };

    /**
     * Full teardown: stop, release and end background play, then end native profiling.
     */
    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            if (mVideoView != null) {
                mVideoView.stopPlayback();
                mVideoView.release(true);
                mVideoView.stopBackgroundPlay();
                IjkMediaPlayer.native_profileEnd();
            }
        }
    };

    @Override
    public void onCompletion(IMediaPlayer mp) {

    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // Shows a failure toast and returns false, so the error is reported as not handled here.
        Toast.makeText(getActivity().getApplicationContext(), R.string.ep_open_stream_fail, Toast.LENGTH_SHORT).show();
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Removes the loading overlay that setUserVisibleHint showed before starting playback.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        hideLoading();
    }

    @Override
    public void ScreenTouch(boolean isTouch) {
        getActivity().runOnUiThread(runnable);
    }

    @Override
    public void onSurfaceDestory() {

    }

    @Override
    public void onSurfaceCreated(boolean isLoaded) {

    }

    /**
     * 截取图片线程
     */
    private class CutImageThread extends Thread {

        private Handler handler;

        public CutImageThread(Handler handler) {
            this.handler = handler;
        }

        /**
         * The frame is written natively to a PNG named by the current time in milliseconds. A
         * first decode reads only the bounds to pick inSampleSize, and a second decode loads the
         * scaled thumbnail.
         */
        @Override
        public void run() {
            String imgDir = EPApplication.getInstance().getImageFileDirOut();
            String filename = imgDir + System.currentTimeMillis() + ".png";
            IjkMediaPlayer.native_EpSaveScreenImage(filename);
            Bitmap pic_bimap;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filename, opts);
            // 计算图片缩放比例：
            final int minSideLength = -1;
            // Target of at most 128*128 = 16384 pixels. minSideLength -1 sets no minimum side, so
            // only the pixel count limits the sample size.
            final int maxNumOfPixels = 128 * 128;
            opts.inSampleSize = ViewFindUtils.computeSampleSize(opts, minSideLength,
                    maxNumOfPixels);
            opts.inJustDecodeBounds = false;
            try {
                pic_bimap = null;
                // 等待截图文件可解码
                while (pic_bimap == null) {
                    pic_bimap = BitmapFactory.decodeFile(filename, opts);
                }
                bitmapList.add(pic_bimap);
                Message message = Message.obtain();
                message.what = CUT_SUCCESS;
                handler.sendMessage(message);
            } catch (OutOfMemoryError ex) {
                Log.e(TAG, ex.getMessage());
                Message message = Message.obtain();
                message.what = CUT_SUCCESS;
                handler.sendMessage(message);
            }
        }
    }


    /**
     * Runs on mHandler's looper, so view updates from the capture result are made there and not on
     * the worker thread.
     */
    private class CutHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A capture that ends after the page was left has nothing to show.
            if (getActivity() == null) {
                return;
            }
            // The overlay is hidden for any message that reaches this point. The thumbnail and the
            // button are restored only for CUT_SUCCESS.
            lr_cutting.setVisibility(View.GONE);
            if (msg.what == CUT_SUCCESS) {
                Toast.makeText(getActivity(), R.string.ep_cut_img_success, Toast.LENGTH_SHORT).show();
                // The list is empty when every capture so far hit OutOfMemoryError. In that case
                // no thumbnail is set.
                if (bitmapList.size() - 1 >= 0) {
                    cut_img.setImageBitmap(bitmapList.get(bitmapList.size() - 1));
                }
                cut_btn.setClickable(true);
            }
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
        }
    }

    /**
     * Disabling the button keeps one capture thread running at a time until CutHandler re-enables
     * it. Nothing happens when there is no video view.
     */
    private void cutImage() {
        if (mVideoView != null) {
            cut_btn.setClickable(false);
            lr_cutting.setVisibility(View.VISIBLE);
            new CutImageThread(mHandler).start();
        }
    }

    /**
     * 当摧毁的时候。将图片中内存释放
     */
    @Override
    public void onDestroy() {
        // Recycles each thumbnail not yet recycled. The list itself is kept.
        for (Bitmap bitmap : bitmapList) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        super.onDestroy();
    }

    /**
     * 按下返回键时记录状态
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Fragments receive no key events from the framework, so this runs only when the host
        // forwards them. It returns true for every key code, and only back changes state.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mBackPressed = true;
        }
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a shown page touches the player. It enters background play when back was not
        // pressed and background play is enabled, and is fully released otherwise. Native
        // profiling ends in both cases.
        if (isShowing) {
            if (!mBackPressed && mVideoView.isBackgroundPlayEnabled()) {
                mVideoView.enterBackground();
            } else {
                mVideoView.stopPlayback();
                mVideoView.release(true);
                mVideoView.stopBackgroundPlay();
            }
            IjkMediaPlayer.native_profileEnd();
        }
    }

    /**
     * Shrinks the view from its current height to 0 over 100 ms, and sets it to GONE when the
     * animation ends. Its layout height stays 0 afterwards.
     */
    private void animateClose(final View v) {
        int origHeight = v.getHeight();
        ValueAnimator animator = createDropAnimator(v, origHeight, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                v.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    /**
     * Grows the view's layout height from 0 to mHiddenViewMeasuredHeight. Bringing it to front and
     * making it VISIBLE happen only when the animation ends.
     */
    private void animateOpen(final View v) {
        ValueAnimator animator = createDropAnimator(v, 0, mHiddenViewMeasuredHeight);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                v.bringToFront();
                v.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
    }

    /**
     * Each frame writes the animated value into the view's layout height and reassigns the params,
     * which triggers a relayout. Both open and close take 100 ms.
     */
    private ValueAnimator createDropAnimator(final View v, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt produces Integer values, so the cast unboxes the current height.
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = value;
                v.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }
}
