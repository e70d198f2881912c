/*
 * Drives a single shared cloud file search through GlnkAliOSSMgr and forwards its events to one
 * LTSearchCloudCallback. start checks SDK verification, creates the manager on first use and
 * requests the file list. next asks for further batches. The inner AliOSSMgrCb subclass relays the
 * list response and each file name, and stop stops the request and releases the manager.
 */
package com.jaldezo.gsdk.controller;

import android.util.Log;

import com.jaldezo.gsdk.LTController;
import com.jaldezo.gsdk.task.TransparentTask;

import glnk.cloud.AliOSSMgrCb;
import glnk.cloud.GlnkAliOSSMgr;

public class LTSearchCloudController {
	private static final String TAG = TransparentTask.class.getName();
	private GlnkAliOSSMgr cloud = null;
	/**
	 * Volatile so that the double-checked locking in getInstanse publishes a fully built instance
	 * to other threads.
	 */
	private static volatile LTSearchCloudController singleton;
	private LTSearchCloudCallback callback;
	/**
	 * Code reported through onSearchCloudFailed when the SDK has not been verified.
	 */
	private static final int RESULT_SDK_ILLEGAL = -556;

	public static class ResultCode {
		public static final int RESULT_NEXT_REQUESTING = 0;
		public static final int RESULT_ERR_FAILED = -1;
		public static final int RESULT_NEXT_NODATA = 2;

	}

	private LTSearchCloudController() {
	}

	public static LTSearchCloudController getInstanse() {
		if (singleton == null) {
			synchronized (LTSearchCloudController.class) {
				if (singleton == null) {
					singleton = new LTSearchCloudController();
				}
			}
		}
		return singleton;
	}

	public void setSearchCloudCallback(LTSearchCloudCallback callback) {
		this.callback = callback;
	}

	public interface LTSearchCloudCallback {
		public void onSearchCloudFailed(int errorCode);

		public void onCloudFilename(String filename);

		public void onSearchCloudFileResult(int totalCounts, int curCount);

	}

	/**
	 * The manager is created once and reused until stop. A negative return from requestFileList is
	 * reported as RESULT_ERR_FAILED.
	 */
	public void start(String gid, String userName, String password, int channelId) {
		if (!LTController.isSDKVerify()) {
			if (callback != null) {
				callback.onSearchCloudFailed(RESULT_SDK_ILLEGAL);
			}
			return;
		}
		if (cloud == null) {
			cloud = new GlnkAliOSSMgr(new MyAliOSSMgrCb());
		}
		int ret = cloud.requestFileList(gid, userName, password, channelId);
		if (ret < 0) {
			if (callback != null) {
				callback.onSearchCloudFailed(ResultCode.RESULT_ERR_FAILED);
			}
		}
	}

	
	/**
	 * Every outcome of nextList is reported through onSearchCloudFailed: a negative value becomes
	 * RESULT_ERR_FAILED, 1 becomes RESULT_NEXT_REQUESTING and 2 becomes RESULT_NEXT_NODATA; 0 and
	 * any other value report nothing.
	 */
	public void next() {
		try {
			if (!LTController.isSDKVerify()) {
				if (callback != null) {
					callback.onSearchCloudFailed(RESULT_SDK_ILLEGAL);
				}
				return;
			}
			int ret = cloud.nextList();
			if (callback == null) {
				return;
			}
			if (ret < 0) {
				callback.onSearchCloudFailed(ResultCode.RESULT_ERR_FAILED);
			} else if (1 == ret) {
				callback.onSearchCloudFailed(ResultCode.RESULT_NEXT_REQUESTING);
			} else if (ResultCode.RESULT_NEXT_NODATA == ret) {
				callback.onSearchCloudFailed(ResultCode.RESULT_NEXT_NODATA);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/* 停止查询请求，释放OSS资源 */
	public void stop() {
		try {
			// The manager is dropped after release, so the next start builds a new one.
			if (cloud != null) {
				cloud.stopFileListReq();
				cloud.release();
				cloud = null;
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/* 阿里OSS库回调类，负责文件查询 */
	class MyAliOSSMgrCb extends AliOSSMgrCb {
		@Override
		public void onFileListResp(int errCode, int total, String errMsg) {
			try {
				if (callback == null) {
					return;
				}
				// Only 200 counts as success. Any other code is passed unchanged to
				// onSearchCloudFailed. The superclass handler runs after the callback in both
				// cases.
				if (200 == errCode) {
					callback.onSearchCloudFileResult(errCode, total);
				} else {
					callback.onSearchCloudFailed(errCode);
				}
				super.onFileListResp(errCode, total, errMsg);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}

		@Override
		public void onFileListItem(String filename, int itemNo) {
			try {
				if (callback == null) {
					return;
				}
				callback.onCloudFilename(filename);
				super.onFileListItem(filename, itemNo);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	}
}
