/*
 * Starts and stops a search for recordings on a remote device within a time window through a
 * RemoteSearchTask. The check, setup and connect steps all sit in start, and results flow from the
 * task straight to the LTSearchRemoteCallback.
 */
package com.jaldezo.gsdk.controller;

import android.util.Log;

import com.jaldezo.gsdk.LTController;
import com.jaldezo.gsdk.task.RemoteSearchTask;

import java.util.Calendar;

public class LTSearchRemoteController {
	private RemoteSearchTask currentTask = null;
	private static final int RESULT_SDK_ILLEGAL = -556;
	private static final String TAG = LTSearchRemoteController.class.getName();

	private LTSearchRemoteController() {

	}

	public static LTSearchRemoteController newInstanse() {
		return new LTSearchRemoteController();
	}

	private LTSearchRemoteCallback callBack = null;

	public LTSearchRemoteController setTransparentCallback(LTSearchRemoteCallback callBack) {
		this.callBack = callBack;
		return this;
	}

	public interface LTSearchRemoteCallback {
		public void onSearchRemoteFailed(int errorCode);

		public void onSearchRemoteItemResult(int date ,int total);

		public void onSearchRemoteFileResult(int date ,int total);

		public void onRemoteFilename(String filename);

		public void onRemoteFileSearchItem(int filesize, Calendar start, Calendar end);

	}

	/**
	 * Fails with -556 when the SDK is not verified. Otherwise it passes the time window and
	 * callback to the task with init before actionStart connects, so the task has its parameters
	 * before connecting.
	 */
	public void start(String gid, String userName, String password, int channelId, String startTime, String endTime) {
		Log.v("LTSearchRemoteController","on start,gid:"+gid+"，username："+userName+",channel:"+channelId+",startTime:"+startTime+",endTime:"+endTime);
		if (!LTController.isSDKVerify()) {
			if (callBack != null) {
				callBack.onSearchRemoteFailed(RESULT_SDK_ILLEGAL);
			}
			return;
		}
		if (currentTask == null) {
			currentTask = RemoteSearchTask.getInstanse();
		}
		currentTask.init(startTime, endTime, callBack);
		currentTask.actionStart(gid, userName, password, channelId);
	}

	/**
	 * currentTask is kept after disconnecting, so a later start reuses the same task object.
	 */
	public void stop() {
		try {
			if (currentTask == null) {
				return;
			}
			currentTask.removeTimeout();
			currentTask.disconnectDev();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

}
