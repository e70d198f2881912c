/*
 * Sends data through to a device over a TransparentTask in one of three modes: TLV with an
 * explicit type, default, or manual. Each start method checks for a callback and SDK verification,
 * creates the task if needed, then initialises it with the mode and payload before connecting.
 * Replies and failures come back through LTTransparentDataCallback.
 */
package com.jaldezo.gsdk.controller;

import android.util.Log;

import com.jaldezo.gsdk.LTController;
import com.jaldezo.gsdk.task.TransparentTask;

public class LTTransparentDataController {
	private static final String TAG = LTTransparentDataController.class.getName();
	private static final int RESULT_SDK_ILLEGAL = -556;

	private LTTransparentDataController() {
	}

	public static LTTransparentDataController newInstanse() {
		return new LTTransparentDataController();

	}

	private LTTransparentDataCallback callBack;
	private TransparentTask currentTask;

	public void setTransparentCallback(LTTransparentDataCallback callback) {
		this.callBack = callback;
	}

	public interface LTTransparentDataCallback {
		/**
		 * 透传数据失败回调
		 * */
		void onTransformDataFailed(int errorCode);

		/**
		 * 透传请求，接收命令返回
		 * */
		void onIOCtrl(int ctrlCmd, byte[] data);

		/**
		 * 手动模式透传命令回调
		 * 
		 */
		void onIOCtrlByManu(byte[] data);
	}

	/**
	 * TLV模式发送数据
	 * @param data
	 * 要发送的数据.
	 * @param cmd 发送的type
	 * */
	public void startTransformData(byte[] data, int cmd, String gid, String userName, String password,
			int channel) {
		
		// Without a callback every send method returns silently, since there would be nowhere to
		// report a failure or reply.
		if (callBack == null) {
			return;
		}
		/* 验证校检结果 */
		if (!LTController.isSDKVerify()) {
			callBack.onTransformDataFailed(RESULT_SDK_ILLEGAL);
			return;
		}
		if (currentTask == null) {
			currentTask = TransparentTask.newInstanse();
		}
		currentTask.init(TransparentTask.SendDataType.TYPE_DATA_TLV, data, cmd, callBack);
		currentTask.actionStart(gid, userName, password, channel);
		
		
	}

	/**
	 * Default mode: no command type is given, unlike the TLV overload.
	 */
	public void startTransformData(byte[] data, String gid, String userName, String password,
			int channel) {
		if (callBack == null) {
			return;
		}
		
		if (!LTController.isSDKVerify()) {
			callBack.onTransformDataFailed(RESULT_SDK_ILLEGAL);
			return;
		}
		if (currentTask == null) {
			currentTask = TransparentTask.newInstanse();
		}
		currentTask.init(TransparentTask.SendDataType.TYPE_DATA_DEFAULT, data, callBack);
		currentTask.actionStart(gid, userName, password, channel);
	}

	/**
	 * Manual mode; its replies are expected through onIOCtrlByManu.
	 */
	public void startTransformManuData(byte[] data, String gid, String userName, String password, int channel) {
		if (callBack == null) {
			return;
		}
		
		if (!LTController.isSDKVerify()) {
			callBack.onTransformDataFailed(RESULT_SDK_ILLEGAL);
			return;
		}
		if (currentTask == null) {
			currentTask = TransparentTask.newInstanse();
		}
		currentTask.init(TransparentTask.SendDataType.TYPE_DATA_MANU, data, callBack);
		currentTask.actionStart(gid, userName, password, channel);
	}

	/**
	 * The timeout is removed before disconnecting, and the task is then dropped, so the next send
	 * creates a new TransparentTask.
	 */
	public void stop() {
		try {
			if (currentTask == null) {
				return;
			}
			currentTask.removeTimeout();
			currentTask.disconnectDev();
			currentTask = null;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
}
