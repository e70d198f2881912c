/*
 * Lets the user choose which of two motion-detection areas, left and right, are active, with a
 * live thumbnail of each. The caller passes the device id in "uuid" and the current choice in
 * "area". The result "newArea" is rebuilt from the two toggle flags when the close area is tapped
 * or back is pressed. Each onStart shows a loading dialog and asks the device for a real-time
 * thumbnail through a transparent-data controller. Reply frames are gathered in imageBuidler,
 * decoded on the application executor and split into the two circle views. A finished or failed
 * transfer sends message 1, and EPAreaHandler then stops the controller.
 */
package com.brinovio.eapilpanorama.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.core.BrinovioWeakHandler;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.CameraSettingDao;
import com.brinovio.eapilpanorama.dao.EPLTCamerShotDao;
import com.brinovio.eapilpanorama.extendview.EPVideoImageManager;
import com.brinovio.eapilpanorama.utility.EPCircleImageView;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.dialog.EPDeviceLoadingDialog;
import com.google.gson.Gson;
import com.jaldezo.gsdk.controller.LTTransparentDataDualController;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.ui.EPToggleButton;

/**
 * 功能描述：移动侦测区域
 */

public class EPActivityMotionArea extends BrinovioActivity {
	private static final String TAG = EPActivityMotionArea.class.getName();
    @ViewInject(id=R.id.ep_lr_sys_setting_close,click = "onClick")
    private RelativeLayout rlClose;

    @ViewInject(id=R.id.ep_tx_sys_setting_title)
    private TextView txTitle;

    @ViewInject(id=R.id.ep_circle_view_left)
    private EPCircleImageView circleLeft;

    @ViewInject(id=R.id.ep_circle_view_right)
    private EPCircleImageView circleRight;

    @ViewInject(id=R.id.ep_view_toggle_area_left)
    private EPToggleButton toggleLeft;

    @ViewInject(id=R.id.ep_view_toggle_area_right)
    private EPToggleButton toggleRight;

	/**
	 * Non-null only while a transfer is open. It is set in startDownloadImage and cleared in
	 * onStop or by message 1.
	 */
	private LTTransparentDataDualController dualController = null;
	private EPAreaHandler weakHandler;
	/**
	 * Becomes true once the thumbnail request is sent in onAllowSendData. startDownloadImage
	 * checks it to decide whether an earlier transfer must be stopped first.
	 */
	private boolean isStarted = false;
	private Gson gson;
	/**
	 * Gathers the reply frames of one response until a frame containing "}}" arrives.
	 */
	private StringBuilder imageBuidler;
	private CameraSettingDao settingDao;

	private String currentArrea;
	private String uuid;
	boolean fistOn;
	boolean secondOn;
	private String currentGid;

	private EPDeviceLoadingDialog deviceLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ep_activity_motion_area);
		uuid= getIntent().getStringExtra("uuid");
		currentArrea = getIntent().getStringExtra("area");
		weakHandler = new EPAreaHandler(this);
		initView();
	}

	@Override
	protected void onStart() {
		showLoadingDialog();
		// This runs on every onStart, and onStop tears the transfer down, so returning to the
		// screen always fetches a fresh thumbnail.
		startDownloadImage(uuid);
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		// The transfer is stopped whether or not onAllowSendData has arrived yet.
		if (dualController!=null){
			Log.e(TAG, "dualController postDestory stop");
			isStarted = false;
			dualController.stop();
			dualController = null;
		}
		super.onStop();
	}

	/**
	 * One listener serves both toggles and tells them apart by the view id it receives.
	 */
	private EPToggleButton.OnToggleChanged onToggleChanged = new EPToggleButton.OnToggleChanged() {

		@Override
		public void onToggle(boolean on, int resourceId) {
			if (resourceId ==  R.id.ep_view_toggle_area_left) {
				fistOn = on;
			}
			if (resourceId ==  R.id.ep_view_toggle_area_right) {
				secondOn = on;
			}
		}
	};

	/**
	 * Both flags on gives "all", only left gives "left", only right gives "right", and neither
	 * gives "none". onKeyDown builds the same result for the back key.
	 */
	public void onClick(View v){
		Intent i = new Intent();
		if (fistOn&&secondOn){ //全部
			i.putExtra("newArea","all");
		}else if (fistOn){
			i.putExtra("newArea","left");
		}else if (secondOn){
			i.putExtra("newArea","right");
		}else {
			i.putExtra("newArea","none");  //没选择
		}
		setResult(Activity.RESULT_OK,i);
		finish();
	}

    private void initView (){
		int switchs= 1;
		// A switch on a null String throws NullPointerException, so the "area" extra must be
		// present. Example: "left" becomes code 2, which turns the left toggle on and the right
		// one off. An unknown value becomes -1, which touches no toggle and leaves both flags
		// false.
		switch (currentArrea){
			case "all":
				switchs = 1;
				break;
			case "left":
				switchs = 2;
				break;
			case "right":
				switchs = 3;
				break;
			case "none":
				switchs = 0;
				break;
			default:
				switchs = -1;
				break;
		}
		switch (switchs){
			case 0:
				toggleLeft.setToggleOff();
				toggleRight.setToggleOff();
				fistOn=false;
				secondOn = false;
				break;
			case 1: //全部
				toggleLeft.setToggleOn();
				toggleRight.setToggleOn();
				fistOn=true;
				secondOn = true;
				break;
			case 2: //左边
				toggleLeft.setToggleOn();
				toggleRight.setToggleOff();
				fistOn=true;
				secondOn = false;
				break;
			case 3:
				toggleLeft.setToggleOff();
				toggleRight.setToggleOn();
				fistOn=false;
				secondOn = true;
				break;
			default:
				break;
		}
    	txTitle.setText("区域设置");
		toggleRight.setOnToggleChanged(onToggleChanged);
		toggleLeft.setOnToggleChanged(onToggleChanged);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key sets a result. Every key is passed on to the superclass afterwards.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent();
			if (fistOn&&secondOn){ //全部
				i.putExtra("newArea","all");
			}else if (fistOn){
				i.putExtra("newArea","left");
			}else if (secondOn){
				i.putExtra("newArea","right");
			}else {
				i.putExtra("newArea","none");  //没选择
			}
			setResult(Activity.RESULT_OK,i);
		}
		return super.onKeyDown(keyCode, event);
	}

	public void startDownloadImage(String gid){
		// A transfer whose request was already sent is stopped and dropped. A controller whose
		// request has not been sent yet is kept and reused.
		if (isStarted){
			isStarted = false;
			dualController.stop();
			dualController = null;
		}

		if (dualController == null) {
			dualController = LTTransparentDataDualController.newInstanse();
			dualController.setTransparentCallback(new LTDownloadShotListener());
		}
		imageBuidler = new StringBuilder();
		gson = new Gson();
		// The request is not sent here but from onAllowSendData, using settingDao, which is built
		// once with command get_realtime_thumb.
		dualController.startTransformData(gid,"admin","admin",0);
		if(settingDao==null){
			settingDao = new CameraSettingDao();
			settingDao.setCMD("get_realtime_thumb");
			settingDao.setPAR("");
		}
		currentGid = gid;
	}

	private void showLoadingDialog(){
		// The dialog is created once and reused. Cancelling it, for example with the back key
		// while loading, closes the whole screen, but touches outside it do not cancel it.
		if (deviceLoadingDialog == null){
			deviceLoadingDialog = new EPDeviceLoadingDialog(this);
			deviceLoadingDialog.setCanceledOnTouchOutside(false);
			deviceLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
		}
		deviceLoadingDialog.show();
	}

	private void postDismissLoading(){
		// Dismissal goes through weakHandler because callers include controller callbacks and the
		// executor task.
		if (weakHandler == null) return;
		weakHandler.post(new Runnable() {
			@Override
			public void run() {
				if (deviceLoadingDialog != null) {
					deviceLoadingDialog.dismiss();
				}
			}
		});
	}

	private class LTDownloadShotListener implements LTTransparentDataDualController.LTTransparentDataDualCallback{

		@Override
		public void onAllowSendData() {
			if (weakHandler == null) return;
			weakHandler.post(new Runnable() {
				@Override
				public void run() {
					// onStop may clear the controller before this posted run executes, and in that
					// case the send is skipped.
					if (dualController == null) return;
					dualController.sendManuData(gson.toJson(settingDao,CameraSettingDao.class).getBytes());
					isStarted  = true;
				}
			});
		}

		@Override
		public void onIOCtrl(int msg, byte[] data) {
		}

		@Override
		public void onIOCtrlByManu(byte[] data) {
			String jsonStr = new String(data);
			// An empty frame, or one containing "CODE": "-1" after its first character, is an
			// error frame. A frame with "CODE": "0" starts a response and clears the buffer, and a
			// frame with "}}" ends it. Example: frames A (CODE 0), B, then C with "}}" leave A+B+C
			// to be decoded once, while a single frame with both markers is decoded at once.
			if (jsonStr.length()>0&&jsonStr.indexOf("\"CODE\": \"-1\"")<=0)  {
				if (jsonStr.indexOf("\"CODE\": \"0\"")>0) { //包含
					imageBuidler.delete(0,imageBuidler.length());
					if (jsonStr.indexOf("\"CODE\": \"0\"")>0) {
						if(jsonStr.indexOf("}}")>0) {
							imageBuidler.append(jsonStr);
							// The complete reply is decoded off this callback, and message 1 then
							// stops the transfer.
							EPApplication.getInstance().getExecutor()
									.execute(new EPCamerShotCastRunnable(imageBuidler.toString()));
							if (weakHandler!=null){
								Message msg = Message.obtain();
								msg.what = 1;
								weakHandler.sendMessage(msg);
							}
						}else {
							imageBuidler.append(jsonStr);
						}
					}
				}else {
					if (jsonStr.indexOf("}}")>0) { //结束
						imageBuidler.append(jsonStr);
						EPApplication.getInstance().getExecutor()
								.execute(new EPCamerShotCastRunnable(imageBuidler.toString()));
						if (weakHandler!=null){
							Message msg = Message.obtain();
							msg.what = 1;
							weakHandler.sendMessage(msg);
						}
					}else { //中间
						imageBuidler.append(jsonStr);
					}
				}
			}else { //报文错误帧
				// An error frame, like onTransformDataFailed, only hides the dialog and stops the
				// transfer, so the circles keep their images.
				postDismissLoading();
				if (weakHandler!=null){
					Message msg = Message.obtain();
					msg.what = 1;
					weakHandler.sendMessage(msg);
				}
			}
		}

		@Override
		public void onTransformDataFailed(int code) {
			postDismissLoading();
			if (weakHandler!=null){
				Message msg = Message.obtain();
				msg.what = 1;
				weakHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * DESC data is a hex string decoded to image bytes. EPVideoImageManager splits the image by
	 * device type, defaulting to EPNC1, and the two halves go to the left and right circles.
	 */
	private class EPCamerShotCastRunnable implements Runnable{
    	private String data;
        EPCamerShotCastRunnable(String data){
        	this.data = data;
        }

		@Override
		public void run() {
			try {
				final EPLTCamerShotDao camerShotDao = gson.fromJson(data,EPLTCamerShotDao.class);
				if (camerShotDao!=null) {
					byte[] bytes = EPCommonMethod.hexStringToBytes(camerShotDao.getDESC().getData());
					Bitmap bm = BitmapFactory.decodeByteArray(bytes,0, bytes.length);
					EPApplication app = EPApplication.getInstance();
					EPConstantValue.DeviceInfoType infoType =
							app.getGidToDevInfo().get(currentGid);
					if (infoType == null) {
						infoType = EPConstantValue.DeviceInfoType.EPNC1;
					}
					final Bitmap[] smallMap = EPVideoImageManager.getInstance()
							.getSmallBitmap(bm, infoType);
					if (weakHandler != null) {
					weakHandler.post(new Runnable() {
						@Override
						public void run() {
							if (deviceLoadingDialog != null) {
								deviceLoadingDialog.dismiss();
							}
							// Each half is set only if present, so a partial result leaves the
							// other circle unchanged.
							if (smallMap != null && smallMap.length >= 2) {
								if (smallMap[0] != null) {
									circleLeft.setImageBitmap(smallMap[0]);
								}
								if (smallMap[1] != null) {
									circleRight.setImageBitmap(smallMap[1]);
								}
							}
						}
					});
				}
				}else {
					postDismissLoading();
 				}
			}catch (Exception e) {
				postDismissLoading();
			}
		}
	}

	private static class EPAreaHandler extends BrinovioWeakHandler<EPActivityMotionArea>{
		EPAreaHandler(EPActivityMotionArea owner) {
			super(owner);
		}
		@Override
		public EPActivityMotionArea getOwner() {
			return super.getOwner();
		}

		@Override
		public void handleMessage(Message msg) {
			EPActivityMotionArea activityMotionArea =  getOwner();
			if (activityMotionArea == null) return;
			// Message 1 marks a finished transfer. It repeats onStop's teardown so the next
			// startDownloadImage creates a new controller, and a null owner means the screen is
			// gone.
			if (msg.what == 1) {
				if (activityMotionArea.dualController!=null) {
					Log.e(TAG,"dualController postDestory stop");
					activityMotionArea.isStarted = false;
					activityMotionArea.dualController.stop();
					activityMotionArea.dualController = null;
				}
			}
			super.handleMessage(msg);
		}
	}
}
