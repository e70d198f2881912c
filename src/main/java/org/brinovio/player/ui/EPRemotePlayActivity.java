package org.brinovio.player.ui;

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
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.brinovio.talksdk.BrinovioTalkSDK;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.jaldezo.gsdk.entry.FirmwareVersionBean;
import com.jaldezo.gsdk.protocol._TLV_V_VersionProgressResponse;
import com.jaldezo.gsdk.utils.RC4_Base64_encode_decode;
import com.wang.avi.AVLoadingIndicatorView;

import glnk.client.GlnkStreamFormat;
import glnk.client.GlnkSwitchRespFormat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.brinovio.anplayer.R;
import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.http.BrinovioUIDataListener;
import org.brinovio.master.ui.EPPercentLinearLayout;
import org.brinovio.master.ui.EPPercentRelativeLayout;
import org.brinovio.master.utils.EPDensityUtil;
import org.brinovio.player.callback.EPLiveVideoCallback;
import org.brinovio.player.core.EPApplication;
import org.brinovio.player.dao.EPCutImageDao;
import org.brinovio.player.dao.EPPlayerMartixDao;
import org.brinovio.player.dao.JaldeZoHisDao;
import org.brinovio.player.dao.JaldeZoRecordInfoDao;
import org.brinovio.player.dao.JaldeZoResultDao;
import org.brinovio.player.dao.JaldeZoVRequestDao;
import org.brinovio.player.dao.JaldeZoVersionInfoDao;
import org.brinovio.player.extendview.EPVideoImageManager;
import org.brinovio.player.media.IjkVideoView;
import org.brinovio.player.services.EPRemoteSearchService;
import org.brinovio.player.services.EPVideoRecordService;
import org.brinovio.player.utility.AudioCapturer.EPAudioCapturer;
import org.brinovio.player.utility.EPCommonMethod;
import org.brinovio.player.utility.EPConstantValue;
import org.brinovio.player.utility.EPImageRunnable;
import org.brinovio.player.utility.EPTouchClickListener;
import org.brinovio.player.utility.EPUtilsClass;
import org.brinovio.player.utility.EPVideoProgress;
import org.brinovio.player.utility.ShowToast;
import org.brinovio.player.utility.dialog.AppleDialog;
import org.brinovio.player.utility.dialog.EPAutoCalDialog;
import org.brinovio.player.utility.dialog.EPFirmDownLoadDialog;
import org.brinovio.player.utility.dialog.EPFirmUpdateLoadingDialog;
import org.brinovio.player.utility.dialog.EPModePopupWindow;
import org.brinovio.player.utility.dialog.EPNotifyCommonDialog;
import org.brinovio.player.utility.dialog.EPResPopupWindow;
import org.brinovio.player.utility.dialog.EPUpdateDialog;
import org.brinovio.player.utility.network.EPStringRequest;
import org.brinovio.player.utility.utils.EPDateUtils;
import org.brinovio.player.utility.utils.EPNavHelpUtils;
import org.brinovio.player.utility.utils.EPNoFastClickUtils;

import tv.danmaku.ijk.media.eapilplayer.BrinovioCallback;
import tv.danmaku.ijk.media.eapilplayer.IMediaPlayer;
import tv.danmaku.ijk.media.eapilplayer.IjkMediaPlayer;
import tv.danmaku.ijk.media.eapilplayer.PlayerMatrixState;

/**
 * Implements the media player's prepared and error callbacks, the view's touch-click callback, and
 * a plain click listener that serves both the mode popup rows and the resolution popup rows.
 */
public class EPRemotePlayActivity extends BrinovioActivity implements View.OnTouchListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnErrorListener, EPTouchClickListener, View.OnClickListener {

	/**
	 * The ids given with click = OnPlayClick are exactly the ones OnPlayClick switches on, so a
	 * new clickable view needs both the annotation and a matching case there.
	 */
	@ViewInject(id=R.id.ep_view_remote_play)
	private IjkVideoView mVideoView;
	@ViewInject(id=R.id.epr_layout_remote_bottom)
	private EPPercentRelativeLayout lr_remote_bottom;
	@ViewInject(click="OnPlayClick",id=R.id.epl_remote_cut_container)
	private EPPercentLinearLayout cutButton;
	@ViewInject(click="OnPlayClick",id=R.id.epl_remote_talk_container)
	private EPPercentLinearLayout talkButton;
	@ViewInject(click="OnPlayClick",id=R.id.epl_remote_file_download)
	private EPPercentLinearLayout downloadButton;
	@ViewInject(click="OnPlayClick",id=R.id.epl_remote_file_roate_container)
	private EPPercentLinearLayout roateButton;
	@ViewInject(id = R.id.ep_img_remote_talk)
	private CheckBox chkTalk;
	@ViewInject(id = R.id.ep_remote_file_download)
	private CheckBox chkDownlad;
	@ViewInject(id=R.id.ep_lr_loading_video)
	private RelativeLayout loadingVideoView;
	@ViewInject(id=R.id.epr_remote_play_title)
	private RelativeLayout lr_remote_title;
	@ViewInject(click = "OnPlayClick", id = R.id.ep_tx_res_fisrt)
	private TextView resloution_first;
	@ViewInject(id=R.id.ep_tx_remote_now_day)
	private TextView nowDayTx;
	@ViewInject(click="OnPlayClick",id=R.id.ep_lr_local_nav_back)
	private RelativeLayout backButton;
	@ViewInject(click="OnPlayClick",id=R.id.ep_lr_remote_setting)
	private RelativeLayout setButton;
	@ViewInject(click="OnPlayClick",id=R.id.ep_chk_back_real)
	private CheckBox chkBackReal;
	@ViewInject(click="OnPlayClick",id=R.id.epl_remote_cut_img_container)
	private EPPercentLinearLayout eplCutView;
	@ViewInject(id=R.id.ep_remote_progress_bar)
	private EPVideoProgress videoProgress;
	@ViewInject(id=R.id.ep_img_remote_cut)
	private ImageView cutImageView;
	@ViewInject(id=R.id.ep_in_talk_panel)
	private RelativeLayout talkingView;
	@ViewInject(click="OnPlayClick",id=R.id.ep_chk_voice)
	private CheckBox voiceView;
	@ViewInject(click="OnPlayClick",id=R.id.ep_remote_nav_title)
	private TextView remote_title;
	@ViewInject(click="OnPlayClick",id=R.id.ep_btn_open_device)
	private Button btn_open_device;
	@ViewInject(id=R.id.ep_lr_open_device)
	private RelativeLayout epl_open_device;
	@ViewInject(id=R.id.ep_img_remote_file_rotate)
	private ImageView img_rotate_btn;
	@ViewInject(id=R.id.epr_remote_bottom_container)
	private EPPercentLinearLayout epl_bottom;
	@ViewInject(id=R.id.ep_tx_talk_time)
	private TextView talking_text;
	@ViewInject(id=R.id.list_loading_video_avc)
	private AVLoadingIndicatorView loadingAnimation;
	/**
	 * Created lazily in preareStart and only scheduled by startTimer, so it exists before the
	 * camera reports an opened status.
	 */
	private Timer timer;

	/**
	 * Wall-clock millis taken when the history window was opened in searchRemote; startRecord
	 * passes it to the record service as the begin date that a record offset is counted from.
	 */
	private long startMillis = 0;
	private EPAudioCapturer audioCapturer;
	private RC4_Base64_encode_decode decoder;
	/**
	 * Rows of the display-mode popup, inflated the first time showPopuwindow runs; they stay null
	 * until then, and onClick only sees their ids once the popup exists.
	 */
	private RelativeLayout epr_mode_focus, epr_mode_wide, epr_mode_plant, epr_mode_vr, epr_mode_normal;
	private View view;
	private EPModePopupWindow popupWindow;
	/**
	 * Handler bound to handlerThread's looper; player calls and frame pushes are posted here so
	 * they run one at a time in arrival order. stopHandlerThread sets it to null, which is why
	 * every post first checks it.
	 */
	private Handler postHandler;
	private HandlerThread handlerThread = null;
	/**
	 * True when filePath names a downloaded clip rather than a snapshot; it selects the thumbnail
	 * loader in initCutImg and the video type and template passed to the local player.
	 */
	private boolean isRecordVideo = false;
	private String filePath;
	private Bitmap finalBitmap;
	/**
	 * Shared formatter for the search window bounds sent to searchRemote, both from the UI thread
	 * and from the timer's callback.
	 */
	private static SimpleDateFormat df;
	/**
	 * rowTime is the start of the two-day search window, beginTime its end (the time that index
	 * 2880 maps to), and lastTime the end of the newest history segment; NotifyTimerTask moves the
	 * first two forward one minute per tick.
	 */
	private Calendar rowTime, beginTime, lastTime;
	private ServiceConnection liveConnection = null;
	private String template, uuid, gid;

	boolean isFirst = false;

	/**
	 * Set once firmware progress reaches 100 percent; while it is false, an upgrade status of 0 is
	 * treated as a failed upgrade.
	 */
	private boolean hasDownloadSucccess = false;

	private String videoTitle = "";
	static
	{
		df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	private LocalBroadcastManager localBroadcastManager;
	private IntentFilter intentFilter;
	/**
	 * Registered in onStart and unregistered in onStop, so seek and recording events only reach
	 * the activity while it is visible.
	 */
	private BroadcastReceiver hisBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			switch (intent.getAction()) {
				case "EP_INTENT_PULL_HISTORY":
					// The new timeline position arrives in the time extra; a missing extra gives
					// -1, which is below 2880 and so is treated as a history position.
					currentIndex = intent.getIntExtra("time", -1);
					changeDayTime();
					// Any index at or past 2880 has no recording before now to play, so the user
					// is told and live view is restored instead of asking for history.
					if (currentIndex >= 2880) {
						ShowToast.makeTextAnim(EPRemotePlayActivity.this, R.string.ep_tx_no_his, 2000, R.style.anim_view, false);
						backToReal();
						return;
					}
					changeChkBackState();
					if (isTalk)
						stopTalk();

					// seekTimes counts seeks since the last return to live; the loading overlay is
					// shown only on the first, so further scrubs do not bring it back. backToReal,
					// stopRecord and the return from the local player reset it to 0.
					seekTimes++;
					if (seekTimes == 1)
						showLoading();
					if (remoteSearchService != null) {
						// Asks the device to play history from the chosen index; nothing happens
						// if the service is not bound yet.
						remoteSearchService.playRemoteHis(gid, "admin", "admin", 0, currentIndex);
					}
					break;
				case "EP_VIDEO_RECORD_FAILED":
					// stopRecord restores live playback and clears the recording flags before the
					// progress dialog is closed and the failure toast shown.
					stopRecord();
					if (downLoadDialog != null) {
						downLoadDialog.dismiss();
						downLoadDialog = null;
					}
					ShowToast.makeTextAnim(EPApplication.getInstance(), R.string.ep_tx_download_faield, 0, R.style.anim_view, false);
					break;
				case "EP_VIDEO_RECORD_RATE":
					// Progress of the clip download in percent, defaulting to 0 if the extra is
					// missing; the dialog is updated on every step.
					int percent = intent.getIntExtra("percent", 0);
					if (downLoadDialog != null)
						downLoadDialog.updateLoadingVideo(percent);
					// At 100 percent the clip is complete: stopRecord resumes live view at once,
					// and the thumbnail is decoded on the shared executor so the UI thread is not
					// blocked by file access.
					if (percent == 100) {
						stopRecord();
						EPApplication.getInstance().getExecutor().execute(new Runnable() {

							@Override
							public void run() {
								// The filename extra is read inside the worker from the captured
								// intent, after the broadcast has returned.
								String files = intent.getStringExtra("filename");
								Bitmap bmp = EPVideoImageManager.getInstance().getThumbBitmap(files);
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// The clip only becomes the thumbnail entry when a frame
										// could be decoded from it; otherwise the previous
										// snapshot or clip stays in place.
										if (bmp != null) {
											isRecordVideo = true;
											filePath = files;
											EPUtilsClass.setCachedImg(filePath, true);
											cutImageView.setImageBitmap(bmp);
											eplCutView.setClickable(true);
										}
										// The success toast depends on the dialog still existing,
										// so a download whose dialog was already cancelled or
										// closed shows no toast.
										if (downLoadDialog != null) {
											ShowToast.makeTextAnim(EPApplication.getInstance(), R.string.ep_tx_download_success, 0, R.style.anim_view, true);
											downLoadDialog.dismiss();
											downLoadDialog = null;
										}
									}
								});
							}
						});

					}
					break;
			}
		}
	};
	/**
	 * Reused by initMatrix, which first fills it from the native player and then changes the Z
	 * translation and two matrix entries before writing it back.
	 */
	private PlayerMatrixState playerMatrixState = new PlayerMatrixState();
	/**
	 * Once true, incoming audio and video frames are dropped, onStop takes the full-release path
	 * instead of background play, and stopRecord does not restart live playback.
	 */
	private boolean mBackPressed = false;
	/**
	 * Timeline position in minutes before beginTime; 2880 is live. For example, 2820 selects the
	 * recording from one hour (60 minutes) before beginTime, as changeDayTime computes.
	 */
	private int currentIndex = 2880;
	private int seekTimes = 0;
	/**
	 * Display mode codes: 0 VR, 1 normal, 2 wide, 3 planet, 4 focus, as set in onClick;
	 * restoreMode reapplies the stored code whenever a new stream format restarts the player.
	 */
	private int current_mode = 1;
	/**
	 * Set when the settings screen returns with a nonzero type; it keeps the bottom bar hidden and
	 * makes the back button ask for confirmation until calibration has finished.
	 */
	private boolean isAutoPage = false;
    private boolean hasFinishAuto = false;
    private boolean isAutoTest = false;

	private EPResPopupWindow resPopupWindow;
	private EPConstantValue.DeviceRes curDeviceRes;
	private EPConstantValue.DeviceRes oldDeviceRes;
	private EPRemoteSearchService remoteSearchService;
	private int mHiddenViewMeasuredHeight;

	/**
	 * Guards startPlay against starting a second live session; camera status callbacks set it, and
	 * unbindLocal and the sleep path clear it.
	 */
	private boolean isStarted = false;
	private boolean isRecord = false;
	private boolean isShowBar = true;
	private boolean isTalk = false;
	/**
	 * True from the moment a stream resolution switch is requested until onSwitchRespCallback
	 * arrives; meanwhile every frame is pushed with the last flag set.
	 */
	private boolean isSwitchRes = false;

	/**
	 * Non-empty for a device shared with this user; it hides download, talk, snapshot and settings
	 * controls and identifies this device in the share-removal broadcast.
	 */
	private String localShareCode = "";


	private ReceiveHandler receiveHandler;

	private AppleDialog diconnectDialog;
	private EPUpdateDialog updateNotifyDialog;

	private EPFirmDownLoadDialog downFirmLoadDialog;
	private EPFirmDownLoadDialog downLoadDialog;
	private EPFirmUpdateLoadingDialog resultDialog;
	private JaldeZoVRequestDao versionReqDao;
	private JaldeZoVersionInfoDao remoteVersionDao;

	/**
	 * Holds the upgrade status code that onUpgradeStatus answers with a device info load, and the
	 * endpoint requestNewVersion posts to.
	 */
	private static class EPResultCode
    {
        private static final int loadDeviceInfo = 17242;
        static final String VERSION_REQUEST_URL = "http://fyrs.sydefen.org/g_version_match.php";
    }
	
	/**
	 * Packs the extras that init reads back; a null or empty shareCode opens the player with full
	 * owner controls.
	 */
	public static void intentTo(final Context context, String videoTitle, String template, String uuid, String gid, String shareCode) {
		Intent intent = new Intent(context, EPRemotePlayActivity.class);
		intent.putExtra("videoTitle", videoTitle);
		intent.putExtra("template", template);
		intent.putExtra("uuid", uuid);
		intent.putExtra("gid", gid);
		intent.putExtra("sharecode", shareCode);
		context.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy so dialogs, receivers, the service binding and the handler
		// thread are released while the activity is still valid.
		prepareDestory();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ep_activity_remote_play);
		EPNavHelpUtils.initState(this);
		// Must come before init, because init and initCutImg post onto postHandler and skip their
		// work when it is still null.
		startHandlerThread();
		init();
	}

	/**
	 * All four bottom actions stay disabled from init until onPrepared reports that the player has
	 * started decoding.
	 */
	private void enableBottomClick(boolean isEnable)
    {
        cutButton.setClickable(isEnable);
        talkButton.setClickable(isEnable);
        downloadButton.setClickable(isEnable);
        roateButton.setClickable(isEnable);
    }

	private void init() {
		eplCutView.setClickable(false);
		enableBottomClick(false);
		localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
		intentFilter = new IntentFilter();
		intentFilter.addAction("EP_INTENT_PULL_HISTORY");
		intentFilter.addAction("EP_VIDEO_RECORD_FAILED");
		intentFilter.addAction("EP_VIDEO_RECORD_RATE");
		// Registered here rather than in onStart so logout and share removal close the screen even
		// while it is stopped; it is only unregistered in prepareDestory.
		IntentFilter destoryFilter = new IntentFilter("EP_MESSAGE_LOGOUT");
        destoryFilter.addAction("EP_MESSAGE_REMOVE_FROM_SHARE");
		localBroadcastManager.registerReceiver(destoryReceiver, destoryFilter);
		mHiddenViewMeasuredHeight = (int) (getResources().getDisplayMetrics().density * 200);
		template = getIntent().getStringExtra("template");
		gid = getIntent().getStringExtra("gid");
		uuid = getIntent().getStringExtra("uuid");
		localShareCode = getIntent().getStringExtra("sharecode");
		// Both start as Low so the first resolution change is compared against Low until the
		// stream format reports the real size.
		curDeviceRes = EPConstantValue.DeviceRes.Low;
		oldDeviceRes = EPConstantValue.DeviceRes.Low;
		// The resolution chip is also locked until onPrepared, and later while a switch is
		// pending.
		resloution_first.setClickable(false);
		// Owners see all bottom controls; shared devices get the reduced set.
		if (localShareCode == null || "".equals(localShareCode)) {
		    switchBottomShare(true);
        }else
        {
            switchBottomShare(false);
        }
		if (getIntent().getStringExtra("videoTitle") != null && getIntent().getStringExtra("videoTitle").length() > 0) {
			videoTitle = getIntent().getStringExtra("videoTitle");
			remote_title.setText(videoTitle);
		}

		// If formatting the current time throws, the date label is left empty rather than failing
		// startup.
		String nowDay = "";
        try{
            nowDay = EPDateUtils.transferFormatTwo(System.currentTimeMillis());
        }catch (Exception e)
        {}
        nowDayTx.setText(nowDay.trim());

		// Posted before preareStart below, so the saved thumbnail is restored on the handler
		// thread ahead of the service bind.
		initCutImg();
		if (handlerThread != null && postHandler!=null)
			postHandler.post(new Runnable() {

				@Override
				public void run() {
					preareStart();
				}
			});
	}

	/**
	 * Set only after the record-audio permission is granted in onRequestPermissionsResult, so
	 * later talk requests skip the permission check.
	 */
	boolean isReuqestPermission = false;
	boolean isRequestRecordPermission = false;

	/**
	 * If requestRecordPermission returns false, talk is started later by
	 * onRequestPermissionsResult, which sets the flag and calls this again.
	 */
	private void initTalk() {
		if (!isReuqestPermission) {
			if (EPCommonMethod.requestRecordPermission(this))
				beginTalk();
		} else
			beginTalk();
	}

	/**
	 * Same pattern for storage permission: a granted result sets isRequestRecordPermission and
	 * re-enters here to start the download.
	 */
	private void beginRecord() {
		if (!isRequestRecordPermission) {
			if (EPCommonMethod.requestWritePermission(this))
				startRecord();
		} else
			startRecord();
	}

	private boolean isRequestCutPermission = false;

	/**
	 * Same pattern for snapshot storage permission, re-entered from onRequestPermissionsResult on
	 * grant.
	 */
	private void beginCutImage() {
		if (!isRequestCutPermission) {
			if (EPCommonMethod.requestCutPermission(this))
				startCutImage();
		} else
			startCutImage();
	}

	/**
	 * The capturer is created here but only wired to the encoder and started in
	 * onTalkingChannelCreated after the device confirms the channel; speaker and in-call mode are
	 * undone by restoreAudioMode.
	 */
	private void beginTalk() {
		if (remoteSearchService != null) {
			audioCapturer = new EPAudioCapturer();
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.setSpeakerphoneOn(true);
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			initTalkingView(true);
			remoteSearchService.startTalk();
		}
	}

	@Override
	protected void onStart() {
		localBroadcastManager.registerReceiver(hisBroadcastReceiver, intentFilter);
		super.onStart();
	}

	private void showLoading() {
		if (loadingVideoView != null) {
			loadingVideoView.setVisibility(View.VISIBLE);
			loadingAnimation.setVisibility(View.VISIBLE);
		}
	}

	private void hideLoading() {
		if (loadingVideoView != null) {
			loadingVideoView.setVisibility(View.GONE);
			loadingAnimation.setVisibility(View.GONE);
		}
	}

	/**
	 * Marks the back key before super handles it, so the following onStop fully releases playback
	 * instead of keeping it in the background.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			mBackPressed = true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		// Unregistered first so no seek or record broadcast arrives while the player is being
		// released.
		localBroadcastManager.unregisterReceiver(hisBroadcastReceiver);
		// When leaving to another screen with background play enabled, the decoder is released
		// without stopping and the view keeps a background state.
		if (!mBackPressed && mVideoView.isBackgroundPlayEnabled()) {
			if (postHandler != null)
				postHandler.post(new Runnable() {
					@Override
					public void run() {
						mVideoView.releaseWithoutStop();
						mVideoView.enterBackground();

					}
				});
		} else {
			// Otherwise the service is unbound first, so no more frames arrive, and then the
			// player is fully stopped on the handler thread after any calibration in progress is
			// left.
			unbindLocal();
			if (postHandler != null)
				postHandler.post(new Runnable() {

					@Override
					public void run() {
					    castAutoCalibrate(false);
						mVideoView.releaseWithoutStop();
						mVideoView.stopPlayback();
						mVideoView.release(true);
						mVideoView.stopBackgroundPlay();
					}
				});
		}
		IjkMediaPlayer.native_profileEnd();
		super.onStop();
	}

	/**
	 * Releases the service and player before opening the local player; it is the same as the full
	 * onStop path but does not leave calibration or call releaseWithoutStop.
	 */
	private void preStop() {
		Log.e("playActivity", "unbind local onStop");
		unbindLocal();
		if (postHandler != null)
			postHandler.post(new Runnable() {

				@Override
				public void run() {
					mVideoView.stopPlayback();
					mVideoView.release(true);
					mVideoView.stopBackgroundPlay();
				}
			});
	}

	public void OnPlayClick(View v) {
		switch (v.getId()) {
			// Hides the wake prompt and shows the spinner; the outcome arrives in
			// onOpenCamerStatus.
			case R.id.ep_btn_open_device:
				if (remoteSearchService != null) {
					epl_open_device.setVisibility(View.GONE);
					loadingAnimation.setVisibility(View.VISIBLE);
					remoteSearchService.setCameraStatus(gid, "admin", "admin", 0);
				}
				break;
			case R.id.ep_lr_local_nav_back:
			    if (!EPNoFastClickUtils.isFastClick()) {
                    // While auto calibration has started but not finished, leaving needs
                    // confirmation; the dialog is built once and its exit button marks back
                    // pressed before finishing.
                    if (isAutoPage && !hasFinishAuto) {
                        if (notifyCommonDialog == null) {
                            notifyCommonDialog = new EPNotifyCommonDialog(this, R.string.ep_tx_autocal_quit, R.string.exit,
                                    R.string.cancel, R.color.red, R.color.ep_color_common_first);
                            notifyCommonDialog.setCancelable(false);
                            notifyCommonDialog.setCanceledOnTouchOutside(false);
                            notifyCommonDialog.setClicklistener(new EPNotifyCommonDialog.ClickListenerInterface() {
                                @Override
                                public void doFirst() {
                                    if (notifyCommonDialog != null && notifyCommonDialog.isShowing())
                                        notifyCommonDialog.dismiss();
                                    mBackPressed = true;
                                    finish();
                                }

                                @Override
                                public void doSecond() {
                                    if (notifyCommonDialog != null && notifyCommonDialog.isShowing())
                                        notifyCommonDialog.dismiss();
                                }
                            });
                        }
                        if (!isFinishing())
                            notifyCommonDialog.show();
                    } else {
                        mBackPressed = true;
                        finish();
                    }
                }
				break;
			case R.id.ep_lr_remote_setting:
			    if (!EPNoFastClickUtils.isFastClick()) {
                    // The video view is moved to the background on the handler thread, and the
                    // result returns to onActivityResult with request code 2.
                    Intent intent = new Intent(this, EPDeviceSettingActivity.class);
                    intent.putExtra("uuid", uuid);
                    intent.putExtra("name", videoTitle);
                    intent.putExtra("gid", gid);
                    if (postHandler != null)
                        postHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mVideoView.enterBackground();
                            }
                        });
                    IjkMediaPlayer.native_profileEnd();
                    startActivityForResult(intent, 2);
                }
				break;
			case R.id.epl_remote_cut_img_container:
				// Talk and the live session are torn down before the local player opens with
				// request code 3; that case rebuilds playback on return.
				if (isTalk)
					stopTalk();
				preStop();
				// This local videoTitle shadows the field and only carries the title derived from
				// filePath.
				String videoTitle = EPCommonMethod.castVideoTime(filePath, isRecordVideo ? EPConstantValue.VideoType.REMOTEVIDEO : EPConstantValue.VideoType.REMOTEIMG);
				// The lens template is passed only for a downloaded clip; a snapshot is opened
				// with an empty template.
				if (isRecordVideo)
					EPLocalPlayActivity.intentToResult(this, filePath, videoTitle, template, isRecordVideo, 3);
				else
					EPLocalPlayActivity.intentToResult(this, filePath, videoTitle, "", isRecordVideo, 3);
				break;
			case R.id.epl_remote_cut_container:
				beginCutImage();
				break;
			case R.id.epl_remote_talk_container:  //远程对讲
			    // Talk is only offered in live view; a tap while viewing history does nothing.
			    if (currentIndex >= 2880)
                {
                    if (isTalk){
                        stopTalk();
                    }
                    else
                    {
                        // The button is locked and checked right away; onTalkingChannelCreated or
                        // a denied permission unlocks it again.
                        talkButton.setClickable(false);
                        chkTalk.setChecked(true);
                        initTalk();
                    }
                }
				break;
			case R.id.epl_remote_file_download:
				// hadHis is set by onHisVideoCallback; without any history segment the download
				// action only shows a toast.
				if (hadHis)
				{
					if (isTalk)
						stopTalk();
					downloadFile();
				}else
					ShowToast.makeTextAnim(this, R.string.ep_tx_no_tf, 2000, R.style.anim_view, false);
				break;
			case R.id.epl_remote_file_roate_container:
			    if (!EPNoFastClickUtils.isFastClick())
				showPopuwindow();
				break;
			case R.id.ep_tx_res_fisrt:
			    if (!EPNoFastClickUtils.isFastClick()) {
                    showResPop();
                }
				break;
			case R.id.ep_chk_voice:
				// The checkbox state is taken after the click has already toggled it.
				if (remoteSearchService != null)
					remoteSearchService.setStreamMute(voiceView.isChecked());
				break;
			case R.id.ep_chk_back_real:
			    if (!EPNoFastClickUtils.isFastClick())
			        goBackToReal();
				break;
		}
	}

	/**
	 * The popup view is inflated and its rows wired only once; later calls just reposition and
	 * show it.
	 */
	private void showPopuwindow() {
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
			// Normal mode is highlighted initially, matching the starting current_mode of 1.
			epr_mode_normal.setBackgroundColor(getResources().getColor(R.color.ep_mode_pressed_color));

			// 自定义布局
			popupWindow = new EPModePopupWindow(this, view);
		}

		int popupWidth = view.getMeasuredWidth();
		int popupHeight = view.getMeasuredHeight();
		int[] loc_int = new int[2];
		roateButton.getLocationOnScreen(loc_int);
		// Centers the popup over the mode button; for a button at x 500, 100 wide, and a popup 300
		// wide, Xoff is 500 + 50 - 150 = 400.
		int Xoff = loc_int[0] + roateButton.getWidth() / 2 - popupWidth / 2;    //算出弹出框左部所需放置的坐标
		int Yoff = loc_int[1]  - popupHeight - 40;    // 算出弹出框顶部所需放置的坐标
		if (!isFinishing())
			popupWindow.showAtLocation(roateButton, Gravity.NO_GRAVITY, Xoff, Yoff);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Touches on a registered view are passed on to the activity's own touch handling.
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onError(IMediaPlayer mp, int what, int extra) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ShowToast.makeTextAnim(EPApplication.getInstance(), R.string.ep_open_stream_fail, 0, R.style.anim_view, false);
			}
		});
		// Returning true marks the error as handled by the player; the only reaction here is the
		// toast.
		return true;
	}

	@Override
	public void onPrepared(IMediaPlayer mp) {
		// The callback may arrive off the UI thread, so unlocking the controls and hiding the
		// spinner is switched back onto it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			    enableBottomClick(true);
                resloution_first.setClickable(true);
				hideLoading();
				videoProgress.enableScroll();
			}
		});
	}

	/**
	 * Toggles download: starts a recording when none is running, otherwise stops it and returns to
	 * live.
	 */
	private void downloadFile() {
		if (!isRecord){
			beginRecord();
		}else
			stopRecord();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 2:
				//设置返回 刷新
				if (resultCode == RESULT_OK) {
					videoTitle = data.getStringExtra("dev").trim();
					remote_title.setText(videoTitle);
					int type = data.getIntExtra("type", 0);
					// Type 0 is a normal settings return; a status of sleep puts the screen into
					// the closed-camera state with the wake button visible.
					if (type == 0) {
						String status = data.getStringExtra("isClose");
						if (status != null && status.equals("sleep")) {
							loadingVideoView.setVisibility(View.VISIBLE);
							loadingAnimation.setVisibility(View.GONE);
							epl_open_device.setVisibility(View.VISIBLE);
							videoProgress.setVisibility(View.GONE);
							epl_bottom.setVisibility(View.GONE);

							resloution_first.setVisibility(View.GONE);
							voiceView.setVisibility(View.GONE);
							setButton.setClickable(false);
							if (postHandler != null)
								postHandler.post(new Runnable() {
									@Override
									public void run() {
										if (remoteSearchService != null) {
											remoteSearchService.stopLive();
											remoteSearchService.stopTalk();
											isStarted = false;
										}
										mVideoView.stopPlayback();
									}
								});
						}
					}else
					{
                        // A nonzero type starts auto calibration: controls are hidden, history
                        // view is left for live, and the first calibration step is shown.
                        isAutoPage = true;
                        lr_remote_bottom.setVisibility(View.GONE);
                        setButton.setVisibility(View.GONE);
                        if (currentIndex < 2880)
                            goBackToReal();
                        showAutoStep(0);
					}
				}
				break;
			case 3:
				// Request 3 is the return from the local player; clearing isStartPullHis makes the
				// next stream format open a fresh history window.
				isStartPullHis = false;
				seekTimes = 0;
                videoProgress.notifyLocation(2880);
                currentIndex = 2880;
                changeChkBackState();
				// Posting through the handler thread queues the restart behind the release tasks
				// preStop posted, and it then runs on the UI thread.
				if (postHandler != null)
					postHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mVideoView != null) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										preareStart();
									}
								});
							}
						}
					});
				if (loadingVideoView != null) {
					showLoading();
				}

				break;
		}
	}

	@Override
	public void ScreenTouch(boolean isTouch) {
		if (isShowBar) {
            EPCommonMethod.animateHide(lr_remote_title);
            if (!isAutoPage)
			    EPCommonMethod.animateBottomHidden(lr_remote_bottom);
            isShowBar = false;
        } else {
            EPCommonMethod.animateShow(lr_remote_title);
            if (!isAutoPage)
			    EPCommonMethod.animateBottomShow(lr_remote_bottom);
            isShowBar = true;
        }
	}

	@Override
	public void onSurfaceDestory() {
	}

	@Override
	public void onSurfaceCreated(final boolean hasLoaded) {
		if (handlerThread != null && postHandler != null) {
			postHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mVideoView != null && !hasLoaded)
						mVideoView.reloadTemplate();
				}
			});
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		videoProgress.onConfigurationChanged();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * true shows the talk-connecting text and false the calibration text; both paths show the same
	 * panel and uninitTalkingView hides it.
	 */
	private void initTalkingView(boolean isCalc)
    {
        talkingView.setVisibility(View.VISIBLE);
        if (isCalc)
            talking_text.setText(R.string.ep_connectting_talking);
        else
            talking_text.setText(R.string.ep_connectting_calc);
    }

    private void uninitTalkingView()
    {
        talkingView.setVisibility(View.GONE);
    }

	/**
	 * Sets the chip label to the chosen level and gives the popup the other two levels, in the
	 * order onClick maps its two rows to.
	 */
	private void setResloution(EPConstantValue.DeviceRes res) {
		switch (res) {
			case High:
				resloution_first.setText(getResources().getString(R.string.ep_tx_resolution_high));
                setResTx(getResources().getString(R.string.ep_tx_resolution_highest), getResources().getString(R.string.ep_tx_resolution_normal));
				break;
			case Low:
				resloution_first.setText(getResources().getString(R.string.ep_tx_resolution_normal));
                setResTx(getResources().getString(R.string.ep_tx_resolution_highest), getResources().getString(R.string.ep_tx_resolution_high));
				break;
			case Chao:
				resloution_first.setText(getResources().getString(R.string.ep_tx_resolution_highest));
                setResTx(getResources().getString(R.string.ep_tx_resolution_high), getResources().getString(R.string.ep_tx_resolution_normal));
				break;
		}
	}

	/**
	 * Low to or from a higher level switches the stream with switchResolution, while High and Chao
	 * swap through setConfiguration; the label is set at once and reverted by onSetResResult or
	 * onSwitchRespCallback if the device rejects it.
	 */
	private void updateDeviceInfo() {
		if (remoteSearchService != null)
        {
            // The chip stays locked until a set-result or switch-response callback unlocks it.
            resloution_first.setClickable(false);
			switch (curDeviceRes) {
				case High:
					switch (oldDeviceRes) {
						case Low:
							if (remoteSearchService != null)
                            {
                                // For example, old Low and new Chao asks for the higher stream
                                // here; onSwitchRespCallback then sees a size other than 640x480
                                // and sends the 2592*1520 configuration.
                                isSwitchRes = true;
								remoteSearchService.switchResolution(true);
							}
							break;
						case Chao:
							if (remoteSearchService != null)
								remoteSearchService.setConfiguration(gid, "1920*1080");
							break;
						default:
							break;
					}
					break;
				case Low:
					switch (oldDeviceRes) {
						case High:
						case Chao:
							if (remoteSearchService != null)
                            {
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
							if (remoteSearchService != null)
								remoteSearchService.setConfiguration(gid, "2592*1520");
							break;
						case Low:
							if (remoteSearchService != null)
                            {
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
			setResloution(curDeviceRes);
		}
	}

    private BrinovioUIDataListener<String> listener = new BrinovioUIDataListener<String>()
    {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // A 401 means the session is no longer accepted, so the user is logged out; any other
            // error only shows a network toast.
            if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                ShowToast.makeTextAnim(EPRemotePlayActivity.this, R.string.ep_tx_account_login_error, 3000, R.style.anim_view, false);
                EPUtilsClass.forceToLogout();
            } else
                ShowToast.makeTextAnim(EPRemotePlayActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, false);
        }

        @Override
        public void onResponse(String result) {
            // The version check answer is decoded field by field; only when the decoded re field
            // equals "1" are the download details decoded and the upgrade prompt shown.
            remoteVersionDao = (JaldeZoVersionInfoDao) EPUtilsClass.StringToObject(result, JaldeZoVersionInfoDao.class);
            remoteVersionDao.setRe(decoder.decode3(remoteVersionDao.getRe()));
            if (remoteVersionDao.getRe().equals("1"))
            {
                remoteVersionDao.setDownurl(decoder.decode3(remoteVersionDao.getDownurl()));
                remoteVersionDao.setMd5(decoder.decode3(remoteVersionDao.getMd5()));
                remoteVersionDao.setVersion(decoder.decode3(remoteVersionDao.getVersion()));
            }
            if (remoteVersionDao.getRe().equals("1")){
                if (updateNotifyDialog == null) {
                    updateNotifyDialog = new EPUpdateDialog(EPRemotePlayActivity.this);
                    updateNotifyDialog.setCanceledOnTouchOutside(false);
                    // The prompt is built once; cancelling it closes the player.
                    updateNotifyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            if (!EPNoFastClickUtils.isFastClick()) {
                                mBackPressed = true;
                                finish();
                            }
                        }
                    });
                    updateNotifyDialog.setClicklistener(new EPUpdateDialog.ClickListenerInterface() {
                        @Override
                        public void doConfirm() {
                            if (updateNotifyDialog != null && updateNotifyDialog.isShowing()) {
                                updateNotifyDialog.dismiss();
                            }
                            if (downFirmLoadDialog != null) {
                                if (downFirmLoadDialog.isShowing()) {
                                    downFirmLoadDialog.dismiss();
                                }
                                downFirmLoadDialog = null;
                            }
                            downFirmLoadDialog = new EPFirmDownLoadDialog(EPRemotePlayActivity.this, "package");
                            downFirmLoadDialog.setCanceledOnTouchOutside(false);
                            downFirmLoadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    mBackPressed = true;
                                    finish();
                                }
                            });
                            if (!isFinishing())
                                downFirmLoadDialog.show();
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
                if (!isFinishing())
                    updateNotifyDialog.show();
            }else
            {
                // Any answer other than "1" also ends the upgrade session, so the device is not
                // left waiting.
                if (remoteSearchService != null)
                {
                    remoteSearchService.cancelKeepAlive();
                    remoteSearchService.stopUpgradeDevice(true);
                }
            }
        }
    };

	/**
	 * Posts the JSON body to the version endpoint through the shared request queue; both success
	 * and failure come back to listener.
	 */
	private void requestNewVersion(String postStr) {
		EPStringRequest request = new EPStringRequest(Request.Method.POST, EPResultCode.VERSION_REQUEST_URL, postStr, listener,null);
		EPApplication.getInstance().getRequestQueue().add(request);
	}

	@Override
	protected void onResume()
    {
    	// Runs on every resume so an orientation changed on the settings screen is applied when
    	// the user comes back.
    	initMatrix();
		super.onResume();
	}

	/**
	 * The service is bound with BIND_AUTO_CREATE, and all setup on connect happens on the UI
	 * thread: mute by default, sync the checkbox, register liveCallback, then start playback.
	 */
	private void bindLocal() {
		Intent bind = new Intent(this, EPRemoteSearchService.class);
		liveConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				remoteSearchService = ((EPRemoteSearchService.EPRemoteSearchBinder) service).getService();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (remoteSearchService != null) {
							remoteSearchService.setStreamMute(true);
							voiceView.setChecked(remoteSearchService.isMuteVoice());
							remoteSearchService.setLiveCallbackInterface(liveCallback);
                            // The device session is only started, and the decoder that listener
                            // needs is only created, when an update is not enabled for this gid.
                            if (!EPApplication.getInstance().isEnableUpdate(gid)) {
                                decoder = new RC4_Base64_encode_decode();
                                remoteSearchService.start(gid, "admin", "admin", 0);
                                hasDownloadSucccess = false;
                            }
							startPlay();
						}
					}
				});
			}
		};
		bindService(bind, liveConnection, BIND_AUTO_CREATE);
	}

	/**
	 * The callback is detached before unbinding so the service stops calling into this activity;
	 * isStarted is cleared so the next bind starts playback again.
	 */
	private void unbindLocal() {
		if (liveConnection != null) {
			if (remoteSearchService != null) {
				remoteSearchService.setLiveCallbackInterface(null);
			}
			unbindService(liveConnection);
			Log.e("playActivity", "destory remoteService null");
			remoteSearchService = null;
			liveConnection = null;
		}
		isStarted = false;
	}

	private EPLiveVideoCallback liveCallback = new EPLiveVideoCallback() {

		@Override
		public void onConnected(final int mode, final String ip, final int port) {
		}

		@Override
		public void onDisconnected(final int errcode) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (isTalk)
						stopTalk();
					if (diconnectDialog == null) {
						diconnectDialog = new AppleDialog(EPRemotePlayActivity.this, R.string.ep_connect_net_error, R.string.ep_tx_recon, R.string.ep_tx_cancel, "");
						diconnectDialog.setCanceledOnTouchOutside(false);
						diconnectDialog.setCancelable(false);
						diconnectDialog.setClicklistener(new AppleDialog.ClickListenerInterface() {
							@Override
							public void doConfirm() {
								if (diconnectDialog != null && diconnectDialog.isShowing()) {
									diconnectDialog.dismiss();
								}
							}

							@Override
							public void doCancel() {
								if (diconnectDialog != null && diconnectDialog.isShowing()) {
									diconnectDialog.dismiss();
								}
							}
						});
					}

					if (diconnectDialog != null && !diconnectDialog.isShowing()) {
						diconnectDialog.show();
					}
				}
			});
		}

		@Override
		public void onAVStreamFormat(final GlnkStreamFormat format) {
			// Each new format fully restarts the player on the handler thread with the new
			// parameters and then reapplies the saved display mode.
			if (handlerThread!=null && postHandler!=null)
            {
                postHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isFirst = true;
                        mVideoView.stopPlayback();
                        mVideoView.setVideoParam(format.getDataType(), format.getVideofmt(), format.getVideoFramerate(), format.getVideoWidth(), format
                                .getVideoHeight(), format.getVideoIFrameInterval(), format.getAudiofmt(), format.getAudioChannels(), format.getAudioSampleRate(),
                                format.getAudioBitsPerSample());
                        mVideoView.start();

                        restoreMode();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The UI part opens the history window once and picks the label
                                // from the frame size: 1920x1080 is High, 2592x1520 is Chao, any
                                // other size is Low.
                                searchRemote();
                                if (format.getVideoHeight() == 1080 && format.getVideoWidth() == 1920)
                                {
                                    setResloution(EPConstantValue.DeviceRes.High);
                                } else if (format.getVideoWidth() == 2592 && format.getVideoHeight() == 1520) {
                                    setResloution(EPConstantValue.DeviceRes.Chao);
                                } else
                                {
                                    setResloution(EPConstantValue.DeviceRes.Low);
                                }
                            }
                        });
                        // Blocks the handler thread, polling every 50 ms, while the view reports
                        // it is waiting; tasks queued behind it, frame pushes included, wait until
                        // the loop ends.
                        while (mVideoView.isWaitforPushAvData()) {
                            try {
                                Thread.sleep(50);
                                Log.e("BrinovioPlayer", "wait for ijk prepared");
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
            }
		}

		@Override
		public void onVideoData(final byte[] data, final int frameIndex, final int timestamp, final boolean isIFrame) {
			// Frames are dropped once leaving has started or the handler thread is gone, since
			// there is no player left to feed.
			if (mBackPressed || postHandler == null)
				return;

			postHandler.post(new Runnable() {

				@Override
				public void run() {
					// After a seek result or during a resolution switch the frame is pushed with
					// the last flag set; isSeekOver is cleared after that one frame, while
					// isSwitchRes stays set until the switch response.
					if (!isSeekOver && !isSwitchRes)
						mVideoView.pushVideoData(data, timestamp, isIFrame, false);
					else {
						mVideoView.pushVideoData(data, timestamp, isIFrame, true);
						isSeekOver = false;
					}

				}
			});

		}

		@Override
		public void onAudioData(final byte[] data, final int timestamp) {
			if (mBackPressed || postHandler == null)
				return;

			postHandler.post(new Runnable() {

				@Override
				public void run() {
					// Audio is pushed with the switch flag so it follows the same rule as video
					// during a resolution change.
					mVideoView.pushAudioData(data, timestamp,isSwitchRes);
				}
			});
		}

		@Override
		public void onHisVideoCallback(final List<JaldeZoHisDao> videos) {
			if (postHandler != null)
				postHandler.post(new Runnable() {

					@Override
					public void run() {
						// Rebuilds the timeline from rowTime to beginTime with the returned
						// segments; lastTime becomes the end of the newest segment so the next
						// timer search starts there.
						videoProgress.initEPHorizontalScrollView(rowTime, beginTime, beginTime, videos);
						if (videos != null && videos.size() > 0)
                        {
                            lastTime = videos.get(videos.size() - 1).getEndTime();
                            hadHis = true;
                        }
						else
                        {
                            hadHis = false;
                        }
						videoProgress.enableScroll();
						// While viewing history, the marker is put back on currentIndex after the
						// rebuild and the back-to-live control is refreshed.
						if (currentIndex > 0 && currentIndex < 2880) {
							videoProgress.notifyLocation(currentIndex);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									changeChkBackState();
								}
							});
						}
					}
				});
		}

		@Override
		public void onCameraCloseStatus(final boolean isOpened) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A closed camera shows the wake prompt and hides controls; an open one starts
					// the minute timer and marks the session started.
					if (!isOpened)
                    {
						loadingAnimation.setVisibility(View.GONE);
						epl_open_device.setVisibility(View.VISIBLE);
                        setButton.setClickable(false);
                        switchBottomStatus(false);
						isStarted = false;
                    } else
                    {
                        startTimer();
						isStarted = true;
                    }
				}
			});
		}

        @Override
        public void onOpenCamerStatus(final JaldeZoResultDao status) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Code 0 means the camera woke up, so live playback is started and controls
                    // come back; any other code keeps the wake prompt visible.
                    if (status.getCODE() == 0)
                    {
						startPlay();
						loadingAnimation.setVisibility(View.VISIBLE);
						epl_open_device.setVisibility(View.GONE);
                        setButton.setClickable(true);
                        switchBottomStatus(true);
                    }else
                    {
						loadingAnimation.setVisibility(View.GONE);
						epl_open_device.setVisibility(View.VISIBLE);
                        ShowToast.makeTextAnim(getApplicationContext(), R.string.ep_config_device_failed, 0, R.style.anim_view, false);
                    }
                }
            });
        }

        @Override
        public void onSetResResult(final Boolean isSuccess) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Success commits the chosen level as the new baseline; failure reverts the
                    // label to the previous level.
                    resloution_first.setClickable(true);
                    if (!isSuccess) {
                        setResloution(oldDeviceRes);
                        ShowToast.makeTextAnim(EPRemotePlayActivity.this, R.string.ep_tx_set_resolution_failed, 0,
                                R.style.anim_view, false);
                    } else
                        oldDeviceRes = curDeviceRes;
                }
            });
        }

		@Override
		public void onSeekCtlResult(int result, int commond) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Marks that the next video frame must be pushed with the last flag set, and
					// lets the timeline scroll again.
					isSeekOver = true;
                    videoProgress.enableScroll();
				}
			});
		}

        @Override
        public void onSwitchRespCallback(final GlnkSwitchRespFormat switchRespFormat)
        {
            runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isSwitchRes = false;
                if (switchRespFormat != null)
                {
                    // A 640x480 answer means the low stream is active: that counts as success only
                    // if Low was requested; otherwise the label is reverted.
                    if (switchRespFormat.GetVideoWidth() == 640 && switchRespFormat.GetVideoHeight() == 480)
                    {
                        if (curDeviceRes != EPConstantValue.DeviceRes.Low)
                        {
                            setResloution(oldDeviceRes);
                            ShowToast.makeTextAnim(EPRemotePlayActivity.this, R.string.ep_tx_set_resolution_failed, 0,
                                    R.style.anim_view, false);
                        }
                        else
                            oldDeviceRes = curDeviceRes;
                        resloution_first.setClickable(true);
                    } else
                    {
                        // Any other size means the high stream is active, and a configuration call
                        // picks the exact size; the chip stays locked until onSetResResult.
                        if (curDeviceRes == EPConstantValue.DeviceRes.Chao) {
                            if (remoteSearchService != null)
                                remoteSearchService.setConfiguration(gid, "2592*1520");
                        } else {
                            if (remoteSearchService != null)
                                remoteSearchService.setConfiguration(gid, "1920*1080");
                        }
                    }
                }
            }
        });
        }

		@Override
		public void onTalkingChannelCreated(final boolean isSuccess, final int audiofmt, final int audioChannels, final int audioSampleRate, final int audioBitsPerSample) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					talking_text.setText(isSuccess ? R.string.ep_tx_connect_talk_success : R.string.ep_tx_connect_talk_failed);
					// On success the capturer is connected to audioCallback, the encoder is opened
					// with the device's audio format, and capture starts at its sample rate; on
					// failure the talk panel closes. Either way the talk button is unlocked.
					isTalk = isSuccess;
					if (isTalk && audioCapturer != null) {
						audioCapturer.setAudioFrameCapturedCallback(audioCallback);
						audioCapturer.openBrinovioEncode(EPConstantValue.EP_WAVE_FORMAT.getValue(audiofmt).ordinal(), audioChannels, audioSampleRate, audioBitsPerSample);
						audioCapturer.startCaptureByDefault(audioSampleRate);
					}else
                    {
                        uninitTalkingView();
                    }
					talkButton.setClickable(true);
				}
			});
		}

        @Override
        public void onUpgradeStatus(final int code) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The loadDeviceInfo code leads to onDeviceInfo and a version check; code 0
                    // before the firmware download has completed counts as a failed upgrade.
                    if (code == EPResultCode.loadDeviceInfo) {
                        if (remoteSearchService != null)
                            remoteSearchService.loadDeviceInfo();
                    } else if (code == 0 && !hasDownloadSucccess) //升级失败
                    {
						// Updates are disabled for this gid, the upgrade session is stopped, open
						// dialogs are closed and the screen exits.
						EPApplication.getInstance().disableUpdate(gid);
                        if (remoteSearchService != null) {
                            remoteSearchService.cancelKeepAlive();
                            remoteSearchService.stopUpgradeDevice(false);
                        }
                        if (resultDialog != null) {
                            resultDialog.dismiss();
                            resultDialog = null;
                        }
                        if (downLoadDialog != null)
                            downLoadDialog.dismiss();
                        ShowToast.makeTextAnim(EPRemotePlayActivity.this, R.string.ep_tx_pano_device_update_failed, 0, R.style.anim_view, false);
                        mBackPressed = true;
                        finish();
                    }
                }
            });
        }

        @Override
		public void onUpgradeFailed(int code) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Same cleanup as a status-0 failure, except the upgrade is stopped with true.
					EPApplication.getInstance().disableUpdate(gid);
					if (remoteSearchService != null) {
						remoteSearchService.cancelKeepAlive();
						remoteSearchService.stopUpgradeDevice(true);
					}

					if (resultDialog != null) {
						resultDialog.dismiss();
						resultDialog = null;
					}
					if (downLoadDialog != null)
						downLoadDialog.dismiss();
					ShowToast.makeTextAnim(EPRemotePlayActivity.this, R.string.ep_tx_pano_device_update_failed, 0, R.style.anim_view, false);
					mBackPressed = true;
					finish();
				}
			});
		}

		@Override
		public void onDeviceInfo(final FirmwareVersionBean sender) {
			if (sender != null) {
				if (versionReqDao == null)
					versionReqDao = new JaldeZoVRequestDao();
				// A version check is only sent when both the hardware version and release time are
				// present; the request object is reused across calls.
				if (sender .getHDVersion() != null && !sender.getHDVersion().isEmpty() && sender.getReleaseTime() != null && !sender.getReleaseTime().isEmpty()) {
					versionReqDao.setAppCom(sender.getAppCom());
					versionReqDao.setHDVersion(sender.getHDVersion());
					versionReqDao.setReleaseTime(sender.getReleaseTime());
					versionReqDao.setSolCom(sender.getSolCom());
					requestNewVersion(EPUtilsClass.ObjectToJson(versionReqDao));
				}
			}
		}

        @Override
        public void onUpgradeProgress(final _TLV_V_VersionProgressResponse sender) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (downFirmLoadDialog != null) {
                        // Percent is currentLength divided by totalSize, rounded; for 512 of 2048
                        // bytes that is round(25.0) = 25.
                        int percent = Math.round(sender.currentLength * 1.0f / (sender.totalSize * 1.0f) * 100);
                        downFirmLoadDialog.updateLoading(percent);
                        // At 100 percent the download dialog and upgrade session end and a waiting
                        // dialog appears; its cancel exits the screen.
                        if (percent == 100) {
                            hasDownloadSucccess = true;
                            if (downFirmLoadDialog != null && downFirmLoadDialog.isShowing()) {
                                downFirmLoadDialog.dismiss();
                                downFirmLoadDialog = null;
                            }
                            if (resultDialog != null && resultDialog.isShowing()) {
                                resultDialog.dismiss();
                                resultDialog = null;
                            }
                            if (remoteSearchService != null) {
                                remoteSearchService.cancelKeepAlive();
                                remoteSearchService.stopUpgradeDevice(true);
                            }

                            resultDialog = new EPFirmUpdateLoadingDialog(EPRemotePlayActivity.this, true, false);
                            resultDialog.setCanceledOnTouchOutside(false);
                            resultDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    mBackPressed = true;
                                    finish();
                                }
                            });
                            if (!isFinishing())
                                resultDialog.show();

                            if (postHandler != null) {
                                // After 90 seconds deviceReceiver is registered to wait for the
                                // device status broadcast that ends the upgrade.
                                postHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (localBroadcastManager != null && deviceReceiver != null) {
                                            IntentFilter devFilter = new IntentFilter("EP_DEVICE_STATUS_NOTIFACTION");
                                            localBroadcastManager.registerReceiver(deviceReceiver, devFilter);
                                        }
                                    }
                                }, 1000 * 90);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onDeviceResult(String transResult) {}
    };

	private BroadcastReceiver destoryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Logout drops the callback reference, marks back pressed and finishes; the finishing
			// check avoids a second finish.
			if (intent.getAction().equals("EP_MESSAGE_LOGOUT")) {
				if (downLoadDialog != null && downLoadDialog.isShowing()) {
					downLoadDialog.dismiss();
				}
				liveCallback = null;
				mBackPressed = true;
				if (!isFinishing())
					finish();
			}else if (intent.getAction().equals("EP_MESSAGE_REMOVE_FROM_SHARE"))
            {
                String sharecode = intent.getStringExtra("sharecode");
                // Share removal only closes this screen when the removed share code equals the one
                // this player was opened with.
                if (sharecode != null && !sharecode.isEmpty() && sharecode.equals(localShareCode))
                {
                    ShowToast.makeTextAnim(EPRemotePlayActivity.this, R.string.ep_tx_share_remove, 2000, R.style.anim_view, false);
                    mBackPressed = true;
                    if (!isFinishing())
                        finish();
                }
            }
		}
	};

	private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String rc_gid = intent.getStringExtra("gid");
			// Only a status of true for this gid is acted on; the receiver then unregisters itself
			// and the screen exits after a success toast.
			if (rc_gid.equals(gid)) {
				boolean status = intent.getBooleanExtra("status", false);
				if (status) {
					if (resultDialog != null) {
						resultDialog.dismiss();
						resultDialog = null;
					}
					ShowToast.makeTextAnim(EPRemotePlayActivity.this, R.string.ep_tx_pano_device_update_success, 0, R.style.anim_view, true);
					if (localBroadcastManager != null && deviceReceiver != null) {
						localBroadcastManager.unregisterReceiver(deviceReceiver);
					}
					mBackPressed = true;
					finish();
				}
			}
		}

	};

	private void changeDayTime(){
	    if (handlerThread != null && postHandler != null)
	    {
	        postHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (beginTime != null) {
                        // The label date is beginTime minus (2880 - currentIndex) minutes; with
                        // beginTime at noon and index 2820 the label shows 11:00 of that day. It
                        // is computed on the handler thread and set on the UI thread.
                        long time = beginTime.getTimeInMillis() - (2880 - currentIndex) * 60000;
                        String days = "";
                        try {
                            days = EPDateUtils.transferFormatTwo(time);
                        } catch (Exception e) {}
                        final String nowDay = days;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                nowDayTx.setText(nowDay.trim());
                            }
                        });
                    }
                }
            });
        }
    }

	/**
	 * Returns to live: shows the spinner, resets the seek count and index, and replays at a
	 * quality chosen by bandwidth; without a bound service only a toast appears.
	 */
	private void backToReal(){
		showLoading();
		changeChkBackState();
		if (remoteSearchService != null) {
			seekTimes = 0;
			currentIndex = 2880;
			playByNetState();
		} else
			ShowToast.makeTextAnim(EPApplication.getInstance(), R.string.ep_open_stream_fail, 0, R.style.anim_view, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lr_remote_mode_normal:
				popupWindow.dismiss();
				// Normal mode also reapplies the ball range used by preareStart and restoreMode
				// before switching the view.
				IjkMediaPlayer.native_EpSetBallPosRange(1, 4, 3);
				mVideoView.setNormalmode();
				current_mode = 1;
				img_rotate_btn.setBackgroundResource(R.drawable.one_screen_icon);
				epr_mode_focus.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
				epr_mode_plant.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
				epr_mode_vr.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
				epr_mode_wide.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
				break;
			case R.id.lr_mode_plant:
				popupWindow.dismiss();
				mVideoView.setPlantMode();
				current_mode = 3;
				img_rotate_btn.setBackgroundResource(R.drawable.planet_mode_icon);
				epr_mode_plant.setBackgroundColor(getResources().getColor(R.color.ep_mode_pressed_color));
				epr_mode_focus.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
				epr_mode_vr.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
				epr_mode_wide.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
				epr_mode_normal.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
				break;
			case R.id.lr_mode_vr:
				popupWindow.dismiss();
				mVideoView.setVRMode();
				current_mode = 0;
				img_rotate_btn.setBackgroundResource(R.drawable.vr_mode_icon);
				epr_mode_vr.setBackgroundColor(getResources().getColor(R.color.ep_mode_pressed_color));
				epr_mode_plant.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
				epr_mode_focus.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
				epr_mode_wide.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
				epr_mode_normal.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
				break;
			case R.id.lr_mode_focus:
				popupWindow.dismiss();
				mVideoView.setGlobalMode(0.5f);
				current_mode = 4;
				img_rotate_btn.setBackgroundResource(R.drawable.focus_mode_icon);
				epr_mode_focus.setBackgroundColor(getResources().getColor(R.color.ep_mode_pressed_color));
				epr_mode_plant.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
				epr_mode_vr.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
				epr_mode_wide.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
				epr_mode_normal.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
				break;
			case R.id.lr_mode_wide:
				popupWindow.dismiss();
				mVideoView.setWideMode();
				current_mode = 2;
				img_rotate_btn.setBackgroundResource(R.drawable.wide_mode_icon);
				epr_mode_wide.setBackgroundColor(getResources().getColor(R.color.ep_mode_pressed_color));
				epr_mode_vr.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
				epr_mode_plant.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
				epr_mode_focus.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
				epr_mode_normal.setBackgroundColor(getResources().getColor(R.color.ep_mode_normal_color));
				break;
            case R.id.tx_pop_rel_chao:
                // The first popup row is Chao unless Chao is already active, in which case it is
                // High, matching the order setResloution gives the popup.
                if (oldDeviceRes == EPConstantValue.DeviceRes.High || oldDeviceRes == EPConstantValue.DeviceRes.Low)
                	{
						curDeviceRes = EPConstantValue.DeviceRes.Chao;
					}
                else
                	{
						curDeviceRes = EPConstantValue.DeviceRes.High;
					}
                updateDeviceInfo();

                dismissResPop();
                break;
            case R.id.tx_pop_rel_high:
                // The second row is Low when High or Chao is active and High when Low is active.
                if (oldDeviceRes == EPConstantValue.DeviceRes.Chao || oldDeviceRes == EPConstantValue.DeviceRes.High){
                    curDeviceRes = EPConstantValue.DeviceRes.Low;
                }
                else
                    {
						curDeviceRes = EPConstantValue.DeviceRes.High;
					}
                updateDeviceInfo();
                dismissResPop();
                break;
			// Any other view id only closes the mode popup.
			default:
				popupWindow.dismiss();
				break;
		}
	}


	/**
	 * Requires a bound service; the last argument is 0 when the measured bandwidth is EXCELLENT or
	 * GOOD and 1 for any other quality.
	 */
	private void playByNetState()
    {
        ConnectionQuality quality = ConnectionClassManager.getInstance().getCurrentBandwidthQuality();
        if (quality == ConnectionQuality.EXCELLENT || quality == ConnectionQuality.GOOD)
        	{
				remoteSearchService.play(gid, "admin", "admin", 0);
			}
        else
        	{
				remoteSearchService.play(gid, "admin", "admin", 1);
			}
    }

    private NotifyTimerTask timerTask;

    /**
     * Only one task is scheduled: it first runs after 60 seconds and then every 60 seconds on the
     * timer's thread.
     */
    private void startTimer(){
        if (timerTask == null){
            timerTask = new NotifyTimerTask();
            timer.schedule(timerTask, 60 * 1000, 60 * 1000);
        }
    }

    /**
     * Cancels the task only; the Timer itself is kept.
     */
    private void stopTimer(){
        if (timerTask != null)
            timerTask.cancel();
        timerTask = null;
    }

    private boolean isStartPullHis = false;
	private void searchRemote() {
	    // Runs once per session, guarded by isStartPullHis; the window runs from two days ago to
	    // now, and 1000 * 60 * 60 * 24 * 2 = 172,800,000 stays within int range.
	    if (!isStartPullHis && remoteSearchService != null) {
            Date nowCal = new Date(System.currentTimeMillis());
            String nowDate = df.format(nowCal);
            beginTime = Calendar.getInstance();
            beginTime.setTime(nowCal);
            startMillis = nowCal.getTime();
            Date beforeCal = new Date(System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 2);
            String beforeDate = df.format(beforeCal);
            rowTime = Calendar.getInstance();
            rowTime.setTimeInMillis(beforeCal.getTime());
            remoteSearchService.searchRemote(gid, "admin", "admin", 0, beforeDate, nowDate);
            isStartPullHis = true;
        }
	}

	private void startPlay() {
			if (!isStarted && remoteSearchService != null) {
				try {
				    playByNetState();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
	}

	private void startRecord() {
		chkDownlad.setChecked(true);
		EPApplication.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
                // Scans the timeline backwards two slots at a time from the current index until a
                // slot with video is found; from 2880 the first slots checked are 2878 and 2876.
                // This runs on the executor and only the result goes back to the UI thread.
                int index = currentIndex;
                while (index > 0)
                {
                    index = index - 2;
                    boolean hasVideo = videoProgress.hasVideo(index);
                    if (hasVideo)
                        break;
                }
                final int getIndex = index;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// A negative result shows the no-video toast and unchecks the download box
						// without starting anything.
						if (getIndex < 0)
                        {
                            ShowToast.makeTextAnim(EPApplication.getInstance(), R.string.ep_tx_no_video_download, 0,
                                    R.style.anim_view, false);
                            isRecord = false;
                            chkDownlad.setChecked(false);
                        }
						else
                            {
                                if (remoteSearchService != null) {
                                    // Live is stopped before the record service starts; the record
                                    // offset is the found index, counted from startMillis, written
                                    // to a new file named from the current time.
                                    remoteSearchService.stopLive();
                                    Intent intent = new Intent(EPRemotePlayActivity.this, EPVideoRecordService.class);
                                    Bundle bundle = new Bundle();
                                    JaldeZoRecordInfoDao infoDao = new JaldeZoRecordInfoDao();
                                    infoDao.setBeignDate(startMillis);
                                    infoDao.setGid(gid);
                                    infoDao.setTemplate(template);
                                    infoDao.setOffset(getIndex);
                                    final String recordFile = EPApplication.getInstance().getRecordFileDirOut() + "epc_" + System.currentTimeMillis() + ".mp4";
                                    infoDao.setFilename(recordFile);
                                    bundle.putSerializable("info", infoDao);
                                    intent.putExtras(bundle);
                                    startService(intent);
                                    isRecord = true;
                                    if (downLoadDialog == null)
                                        downLoadDialog = new EPFirmDownLoadDialog(EPRemotePlayActivity.this, "video");
                                    downLoadDialog.setCanceledOnTouchOutside(false);
                                    // Cancelling the progress dialog deletes the partial file and
                                    // closes the screen.
                                    downLoadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialogInterface) {
                                            mBackPressed = true;
                                            if (recordFile != null && !recordFile.isEmpty())
                                            	{
													EPCommonMethod.deleteFile(recordFile);
												}
                                            finish();
                                        }
                                    });
                                    if (!isFinishing())
                                        downLoadDialog.show();
                                } else
                                    ShowToast.makeTextAnim(EPApplication.getInstance(), R.string.ep_open_stream_fail, 0, R.style.anim_view, false);
                            }
					}
				});
			}
		});
	}

	private void stopRecord() {
		// Does nothing unless a recording is running; afterwards it returns to live view, except
		// when the screen is being left.
		if (isRecord)
        {
            isRecord = false;
            chkDownlad.setChecked(false);
            if (!mBackPressed)
            {
                if (remoteSearchService != null) {
					playByNetState();
                    seekTimes = 0;
                    showLoading();
                    videoProgress.notifyLocation(2880);
                    currentIndex = 2880;
                    changeChkBackState();
                } else
                    ShowToast.makeTextAnim(EPApplication.getInstance(), R.string.ep_open_stream_fail, 0, R.style.anim_view, false);
            }

        }
	}

	private void startHandlerThread() {
		if (handlerThread == null) {
			handlerThread = new HandlerThread(EPRemotePlayActivity.class.getName());
			handlerThread.start();
			// The callback only sees Messages; posted Runnables bypass it. What 1 carries a
			// finished snapshot and what 2 only unlocks the snapshot button; returning false lets
			// the handler's own handleMessage run too.
			postHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {

				@Override
				public boolean handleMessage(Message message) {
					if (message.what == 1) {
						final EPCutImageDao dao = (EPCutImageDao) message.obj;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								cutImageView.setImageBitmap(dao.getBitmap());
                                isRecordVideo = false;
								filePath = dao.getFilePath();
								EPUtilsClass.setCachedImg(filePath, false);
								eplCutView.setClickable(true);
								cutButton.setClickable(true);
                                if (localBroadcastManager != null)
                                {
                                    // Other screens are told about the new file through a local
                                    // broadcast with its path.
                                    Intent sendIntent = new Intent("EP_MESSAGE_NEW_MEDIA");
                                    sendIntent.putExtra("filepath", filePath);
                                    localBroadcastManager.sendBroadcast(sendIntent);
                                }
							}
						});
					} else if (message.what == 2) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								cutButton.setClickable(true);
							}
						});
					}

					return false;
				}
			});
		}
	}

	private void stopHandlerThread() {
		if (handlerThread != null) {
			// quitSafely lets tasks already due finish; clearing both fields makes later posts
			// skip through their null checks.
			handlerThread.getLooper().quitSafely();
			handlerThread = null;
			postHandler = null;
		}
	}

	private void startCutImage() {
		// The button stays locked until the handler callback gets message 1 or 2; the success
		// toast is shown at once.
		cutButton.setClickable(false);
		EPApplication.getInstance().getExecutor().execute(new EPImageRunnable(postHandler));
		ShowToast.makeTextAnim(EPApplication.getInstance(), R.string.ep_cut_img_success, 0, R.style.anim_view, true);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Each permission result re-enters its action only when granted; a denied record-audio
		// request also unlocks and unchecks the talk control.
		if (requestCode == EPCommonMethod.REQUEST_RECORD_AUDIO && grantResults.length > 0) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				isReuqestPermission = true;
				initTalk();
			} else {
				talkButton.setClickable(true);
				chkTalk.setChecked(false);
			}
		}
		if (requestCode == EPCommonMethod.REQUEST_CUT_EXTERNAL_STORAGE && grantResults.length > 0)
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				isRequestCutPermission = true;
				beginCutImage();
			}
		if (requestCode == EPCommonMethod.REQUEST_EXTERNAL_STORAGE && grantResults.length > 0)
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				isRequestRecordPermission = true;
				beginRecord();
			}
	}

	private void prepareDestory() {
		// Order matters: dialogs close first, then the service is unbound, the record service is
		// told to stop, capture and audio mode are restored, the handler thread is stopped, and
		// both local receivers are unregistered last.
		if (downLoadDialog != null && downLoadDialog.isShowing())
			downLoadDialog.dismiss();
		if (resultDialog != null && resultDialog.isShowing())
			resultDialog.dismiss();
        if (autoCalDialog != null && autoCalDialog.isShowing())
            autoCalDialog.dismiss();
        if (diconnectDialog != null && diconnectDialog.isShowing())
            diconnectDialog.dismiss();
        dismissResPop();

		unbindLocal();
		if (localBroadcastManager != null)
			localBroadcastManager.sendBroadcast(new Intent("EP_VIDEO_RECORD_DESTORY"));
        if (isTalk)
        {
            if (audioCapturer != null)
                audioCapturer.stopCapture();
            isTalk = false;
            restoreAudioMode();
        }
		if (finalBitmap != null) {
			if (!finalBitmap.isRecycled()) {
				finalBitmap.recycle();
				finalBitmap = null;
			}
		}
		stopHandlerThread();
		EPCommonMethod.cleanAnimation();
		if (videoProgress != null)
			videoProgress.dispose();
        stopTimer();
        if (localBroadcastManager != null && destoryReceiver != null)
            localBroadcastManager.unregisterReceiver(destoryReceiver);
        if (localBroadcastManager != null && deviceReceiver != null)
            localBroadcastManager.unregisterReceiver(deviceReceiver);
	}

	private void preareStart() {
		// Registers this activity for prepared, error and touch-click events before binding, so
		// the first stream format finds the listeners in place.
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setTouchClickListener(this);
		if (template != null) {
			mVideoView.setTemplate(template);
		}
        if (timer == null)
            timer = new Timer();
		bindLocal();
		IjkMediaPlayer.native_EpSetBallPosRange(1, 4, 3);
	}

	private void restoreMode() {
		// Reapplies the stored display mode after each player restart in onAVStreamFormat.
		switch (current_mode) {
			case 0:
				mVideoView.setVRMode();
				break;
			case 1:
				IjkMediaPlayer.native_EpSetBallPosRange(1, 4, 3);
				mVideoView.setNormalmode();
				break;
			case 2:
				mVideoView.setWideMode();
				break;
			case 3:
				mVideoView.setPlantMode();
				break;
		}
	}

	/**
	 * Clears isTalk first so audioCallback stops sending, then stops capture, closes the device
	 * channel and puts the audio route back to normal.
	 */
	private void stopTalk() {
		isTalk = false;
		if (audioCapturer != null)
			audioCapturer.stopCapture();
		audioCapturer = null;
		if (remoteSearchService != null)
			remoteSearchService.stopTalk();
		chkTalk.setChecked(false);
		uninitTalkingView();
		restoreAudioMode();
	}

	private void restoreAudioMode() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.setSpeakerphoneOn(false);
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}

	/**
	 * Only releases the capturer; the service channel, checkbox and audio mode are left as they
	 * are.
	 */
	private void stopTalkWithNoCheck() {
		if (audioCapturer != null)
			audioCapturer.stopCapture();
		audioCapturer = null;
	}

	private void initMatrix() {
		// A saved row for this gid with upforward false flips the sign of the Z translation and of
		// matrix entries 5 and 10; no saved row uses the same values as upforward.
		EPPlayerMartixDao martixDao = EPUtilsClass.getDb().findById(gid, EPPlayerMartixDao.class);
		IjkMediaPlayer.native_EpGetPlayerMatrixState(playerMatrixState);
		if (martixDao != null && playerMatrixState != null) {
			if (martixDao.isUpforward()) {
                playerMatrixState.setTranslateZ(3.0f);
                playerMatrixState.getMat()[5] = 1.0f;
                playerMatrixState.getMat()[10] = 1.0f;
				 IjkMediaPlayer.native_EpSetPlayerMatrixState(playerMatrixState);
				 IjkMediaPlayer.native_EpSetBallPosRange(1, 4, 3);
			} else {

                playerMatrixState.setTranslateZ(-3.0f);
                playerMatrixState.getMat()[5] = -1.0f;
                playerMatrixState.getMat()[10] = -1.0f;
				 IjkMediaPlayer.native_EpSetPlayerMatrixState(playerMatrixState);
				 IjkMediaPlayer.native_EpSetBallPosRange(1, 4, 3);
			}
		}else {

			playerMatrixState.setTranslateZ(3.0f);
            playerMatrixState.getMat()[5] = 1.0f;
            playerMatrixState.getMat()[10] = 1.0f;
			 IjkMediaPlayer.native_EpSetPlayerMatrixState(playerMatrixState);
			 IjkMediaPlayer.native_EpSetBallPosRange(1, 4, 3);
		}
	}

	private BrinovioTalkSDK.DataCallback audioCallback = new BrinovioTalkSDK.DataCallback() {

		// Encoded audio is only sent while talk is active and the service is bound; the timestamp
		// is cast down to int.
		@Override
		public void onDataAvailable(final byte[] data, final int len, final long time) {
			if (isTalk && remoteSearchService != null)
				remoteSearchService.sendAudioData(data, len, (int) time);
		}
	};

	private void initCutImg(){
		if (postHandler!=null)
		postHandler.post(new Runnable() {
			@Override
			public void run() {
				// Restores the last thumbnail on the handler thread; a snapshot uses its small
				// copy, found by replacing the extension, so /a/img.jpg becomes /a/img_mini.jpg.
				isRecordVideo = EPUtilsClass.getIsCacheVideo();

				if (!isRecordVideo){
					final String gotPath = EPUtilsClass.getCachedImg();

					int index = gotPath.lastIndexOf(".");
					// A path with no dot, or with its only dot at index 0, gets no small copy and
					// so no thumbnail.
					if (index>0){
						String prefix = gotPath.substring(0, index);
						final String newPath = prefix+ "_mini.jpg";
                        if (newPath.isEmpty())
                            return;
						File file = new File(newPath);
						if (file.exists()){
							final Bitmap bmp =  BitmapFactory.decodeFile(newPath);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (bmp != null) {
										filePath = gotPath;
                                        if (cutImageView!=null)
										cutImageView.setImageBitmap(bmp);
                                        if (eplCutView!=null)
										eplCutView.setClickable(true);
									}
								}
							});
						}
					}

				}else{
					// A clip's thumbnail is taken from the video itself; the thumbnail entry
					// becomes clickable even if no frame could be decoded.
					final String gotPath = EPUtilsClass.getCachedImg();
					final Bitmap bmp = EPVideoImageManager.getInstance().getThumbBitmap(gotPath);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							filePath = gotPath;
							if (bmp != null && cutImageView!=null)
								cutImageView.setImageBitmap(bmp);
                            if (eplCutView!=null)
							eplCutView.setClickable(true);
						}
					});
				}
			}
		});


	}

	private void changeChkBackState(){
		if (chkBackReal != null){
			// History view shows the back-to-live control and hides the resolution chip, closing
			// its popup; live view does the reverse.
			if (currentIndex < 2880)
            {
            	dismissResPop();
                chkBackReal.setVisibility(View.VISIBLE);
                resloution_first.setVisibility(View.GONE);
            }
			else
            {
                chkBackReal.setVisibility(View.GONE);
                resloution_first.setVisibility(View.VISIBLE);
            }

		}
	}

	/**
	 * Shows or hides the bottom bar, settings button and timeline together.
	 */
	private void switchBottomStatus(boolean isShow)
    {
        epl_bottom.setVisibility(isShow ? View.VISIBLE : View.GONE);
        setButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
        videoProgress.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides the owner-only controls; init hides them for a shared device.
     */
    private void switchBottomShare(boolean isShow)
    {
        downloadButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
        talkButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
        cutButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
        eplCutView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        setButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
        videoProgress.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void showResPop()
    {
        if (resPopupWindow == null)
        {
            // Built once, with a flag that tells it whether this is a shared device; its rows
            // report to onClick.
            resPopupWindow = new EPResPopupWindow(this, localShareCode != null && !localShareCode.isEmpty());
            resPopupWindow.setOnViewClickListener(this);
        }
        // The popup size is estimated from 14 sp text plus fixed dp padding, then it is centered
        // over the chip, nudged 5 px right and placed 20 px above it.
        int popupWidth = EPDensityUtil.sp2px(getApplicationContext(), 14) + EPDensityUtil.dp2px(getApplicationContext(), 34);
        int popupHeight = EPDensityUtil.sp2px(getApplicationContext(), 14) + EPDensityUtil.dp2px(getApplicationContext(), 40);
        int[] loc_int = new int[2];
        resloution_first.getLocationOnScreen(loc_int);
        int Xoff = loc_int[0] + resloution_first.getWidth() / 2 - popupWidth / 2 + 5;    //算出弹出框左部所需放置的坐标
        int Yoff = loc_int[1]  - popupHeight - 20;
        if (!isFinishing())
            resPopupWindow.showAtLocation(resloution_first, Gravity.NO_GRAVITY, Xoff, Yoff);
    }

    private void setResTx(String fisrt, String second)
    {
        // Does nothing until showResPop has created the popup.
        if (resPopupWindow != null)
            resPopupWindow.setTxText(fisrt, second);
    }

    private void dismissResPop()
    {
        if (resPopupWindow != null && resPopupWindow.isShowing())
            resPopupWindow.dismiss();
    }

    /**
     * Moves the marker to live and resets the index before backToReal runs, then refreshes the
     * date label.
     */
    private void goBackToReal()
    {
        if (videoProgress != null)
        {
            videoProgress.notifyLocation(2880);
            currentIndex = 2880;
            backToReal();
            changeDayTime();
        }
    }

    /**
     * Set by onSeekCtlResult and cleared after the next video frame is pushed.
     */
    private boolean isSeekOver = false;
    boolean hadHis = false;

    private class NotifyTimerTask extends TimerTask {
        @Override
        public void run() {
            if (beginTime != null){
                beginTime.add(Calendar.MINUTE, 1);
                rowTime.add(Calendar.MINUTE, 1);
                if (lastTime == null)
                {
                    lastTime = Calendar.getInstance();
                    lastTime.setTime(rowTime.getTime());
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (remoteSearchService != null)
                        remoteSearchService.searchRemote(gid, "admin", "admin", 0, df.format(lastTime.getTime()), df.format(beginTime.getTime()));
                    }
                });
            }
        }
    }

    private EPNotifyCommonDialog notifyCommonDialog;
    private AutoCalClickListener calClickListener;
    private EPAutoCalDialog autoCalDialog;
    /**
     * Replaces the dialog on every step; step 0 introduces calibration, step 1 runs it and step 2
     * shows the result. Entering step 1 clears hasFinishAuto.
     */
    private void showAutoStep(int step)
    {
        if (step == 1)
            hasFinishAuto = false;
        if (autoCalDialog != null && autoCalDialog.isShowing())
            autoCalDialog.dismiss();
        autoCalDialog = new EPAutoCalDialog(this, step);
        if (calClickListener == null)
            calClickListener = new AutoCalClickListener();
        autoCalDialog.setClicklistener(calClickListener);
        autoCalDialog.showAtLocation(mVideoView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private class AutoCalClickListener implements EPAutoCalDialog.ClickListenerInterface
    {
        /**
         * The result handler is created here, on the UI thread, so calibration results are handled
         * there; calibration itself is entered on the handler thread.
         */
        @Override
        public void doKnow() {
            showAutoStep(1);
            initTalkingView(false);
            if (receiveHandler == null)
                receiveHandler = new ReceiveHandler();
            if (handlerThread != null && postHandler != null)
            {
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
            if (autoCalDialog != null && autoCalDialog.isShowing())
                autoCalDialog.dismiss();
            showAutoStep(0);
        }

        @Override
        public void doSave() {
            mBackPressed = true;
            finish();
        }
    }

    /**
     * Handles the native calibration results: on success the returned template is loaded into the
     * view, and either result leaves calibration mode and shows the final step.
     */
    private class ReceiveHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4624: // auto calibration succeeded
                    uninitTalkingView();
                    hasFinishAuto = true;
                    Bundle bundle = msg.getData();
                    // This local template shadows the field; it is only applied to the view.
                    final String template = bundle.getString("result");
                    bundle.getInt("length");

                    if (handlerThread != null && postHandler != null)
                        postHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                castAutoCalibrate(false);
                                mVideoView.setTemplate(template);
                                mVideoView.reloadTemplate();
                            }
                        });
                    if (autoCalDialog != null && autoCalDialog.isShowing())
                        autoCalDialog.dismiss();
                    showAutoStep(2);
                    break;
                case 4625: // auto calibration failed
                    uninitTalkingView();
                    hasFinishAuto = true;
                    if (autoCalDialog != null && autoCalDialog.isShowing())
                        autoCalDialog.dismiss();
                    if (handlerThread != null && postHandler != null)
                        postHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                castAutoCalibrate(false);
                            }
                        });
                    showAutoStep(2);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Entering registers the result handler and starts processing; leaving happens only after an
     * enter, and the process is only terminated when no result has arrived yet.
     */
    private void castAutoCalibrate(boolean isAutoCal)
    {
        if (isAutoCal)
        {
            BrinovioCallback.getInstance().addHandler(receiveHandler);
            IjkMediaPlayer.native_EpAutoCalibrateEnter();
            IjkMediaPlayer.native_EpAutoBeginProcess();
            isAutoTest = true;
        }else
        {
            if (isAutoTest)
            {
                BrinovioCallback.getInstance().removeHandler(receiveHandler);
                IjkMediaPlayer.native_EpAutoCalibrateLeave();
                if (!hasFinishAuto)
                    IjkMediaPlayer.native_EpAutoCalibrateTeminateProcess();
            }
        }

    }

}
