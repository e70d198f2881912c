/*
 * Fetches a device's alarm history from an HTTP service in pages and downloads alarm images over a
 * device channel. startLoadingAlarmHistory stores the device id and time window, then chains three
 * posts: one for the total count, one for a page of alarm records, and one for the files of those
 * alarms. The result goes to onGetAlarmFileSucceed, and each failure goes to onGetAlarmFileFailed
 * with its own code. nextPage repeats the last two steps for the next page. Image download is
 * separate: startLoadImage connects a DownloadTask, after which loadImageWithFileName and
 * stopLoadImage send start and stop requests over its channel.
 */
package com.jaldezo.gsdk.controller;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaldezo.gsdk.LTController;
import com.jaldezo.gsdk.entry.PushAlarmFile;
import com.jaldezo.gsdk.net.BeanCollections.AlarmCountBean;
import com.jaldezo.gsdk.net.BeanCollections.AlarmFileRequestBean;
import com.jaldezo.gsdk.net.BeanCollections.AlarmInfoBean;
import com.jaldezo.gsdk.net.BeanCollections.AlarmInfoRequestBean;
import com.jaldezo.gsdk.net.INetCallBack;
import com.jaldezo.gsdk.net.NetRequest;
import com.jaldezo.gsdk.protocol._TLV_V_DownloadRecordRequest;
import com.jaldezo.gsdk.task.DownloadTask;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class LTPushAlarmController {
	private static final String TAG = LTPushAlarmController.class.getName();
	public static final String AlarmCountUrl = "/GetAlarmCountReq.php";
	public static final String AlarmInfoUrl = "/GetAlarmInfoReq.php";
	public static final String AlarmFileUrl = "/DownFileInfoReq.php";

	/**
	 * TLV type shared by the start and stop download requests; only the command field (1 or 2)
	 * tells them apart.
	 */
	private static final int TLV_T_DOWNLOAD_RECORD_REQ = 0x152;
	private String basicUrl = "";
	/**
	 * Total reported by the count request; it bounds every page calculation and is only replaced
	 * by a new count response.
	 */
	private int mAllAlarmCount;
	/**
	 * Collects alarm records across pages. Its size is the number already fetched, and nextPage
	 * uses that size as the next page index, so clearing it restarts paging.
	 */
	private ArrayList<AlarmInfoBean> mAlarmInfos;

	private String filename = "";
	/**
	 * Default page length, overwritten by every startLoadingAlarmHistory call.
	 */
	private int pageSize = 10;
	private static final String RC4KEY_ALARM = "RC4_KEY_PLACEHOLDER";
	/**
	 * Holds the device id and time window of the current query so that each later page request can
	 * copy them.
	 */
	private AlarmCountBean mAlarmCountBean;
	private DownloadTask currentTask;

	private LTPushAlarmController() {
		mAlarmInfos = new ArrayList<AlarmInfoBean>();
	}

	/**
	 * Every call returns an independent controller with its own paging and download state.
	 */
	public static LTPushAlarmController newInstance() {
		return new LTPushAlarmController();
	}

	public LTPushAlarmControlCallBack callBack;

	/**
	 * The same callback is also handed to the DownloadTask in startLoadImage, so it receives both
	 * list and image events.
	 */
	public LTPushAlarmController setTransparentCallback(LTPushAlarmControlCallBack callBack) {
		this.callBack = callBack;
		return this;
	}

	public interface LTPushAlarmControlCallBack {
		static final int RESULT_SDK_ILLEGAL = -1;
		static final int Err_Invalid_Parameter = 0;
		static final int Err_Get_Count_Failed = 2;
		static final int Err_Get_Info_Failed = 3;
		static final int Err_Get_File_Failed = 4;
		static final int Code_No_More_Alarm_File = 5;
		static final int Err_Download_File_Failed = 6;
		void onDownloadFinish(ByteBuffer jpegBuff);
		void onDownloadFailed(int errorCode);
		void onConnectDeviceSucceed();
		void onConnectDeviceFailed(int errorCode);
		void onGetAlarmFileSucceed(ArrayList<PushAlarmFile> alarmfiles);
		void onGetAlarmFileFailed(int errorCode);

	}

	public LTPushAlarmController setBasicUrl(String url) {
		this.basicUrl = url;
		return this;
	}

	public void startLoadingAlarmHistory(String gid, String startTime, String endTime, int pageSize) {
		// A blank basicUrl is rejected because every request URL is built by appending a path to
		// it.
		if (gid == null || startTime == null || endTime == null || basicUrl.trim().equals("")) {
			if (callBack != null) {
				callBack.onGetAlarmFileFailed(LTPushAlarmControlCallBack.Err_Invalid_Parameter);
			}
			return;
		} else {
			this.pageSize = pageSize;
			// Clearing here makes the first page start again from index 0 even if an earlier query
			// was paged.
			mAlarmInfos.clear();
			if (mAlarmCountBean == null) {
				mAlarmCountBean = new AlarmCountBean();
			}
			Log.i(TAG, "on start Loading Alarm History,gid:" + gid + ",startTime:" + startTime + ",endTime:"
					+ endTime + ",pageSize" + pageSize);
			mAlarmCountBean.devId = gid;
			mAlarmCountBean.startTime = startTime;
			mAlarmCountBean.endTime = endTime;
			getHistoryAlarmCount();
		}

	}

	/**
	 * Only valid after a count response has set mAllAlarmCount; before that the count is 0, so the
	 * call reports Code_No_More_Alarm_File.
	 */
	public void nextPage() {
		try {
			if (mAlarmInfos == null || basicUrl.trim().equals("")) {
				if (callBack != null) {
					callBack.onGetAlarmFileFailed(LTPushAlarmControlCallBack.Err_Invalid_Parameter);
				}
				return;
			}
			getHistoryAlarmInfo(mAlarmInfos.size());
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * A missing callback makes this a silent no-op. The task is created once and reused, with the
	 * current callback rebound on each call.
	 */
	public void startLoadImage(String devId, String username, String password, int channel) {
		if (callBack == null) {
			return;
		}
		if (!LTController.isSDKVerify()) {
			callBack.onConnectDeviceFailed(LTPushAlarmControlCallBack.RESULT_SDK_ILLEGAL);
			return;
		}
		if (currentTask == null) {
			currentTask = DownloadTask.newInstanse();
		}
		currentTask.setCallBack(callBack);
		currentTask.actionStart(devId, username, password, channel);
	}

	/**
	 * Returns -1 when no download task has been created yet, otherwise the task's own keepalive
	 * result.
	 */
	public int keepALive() {
		if (currentTask != null) {
			return currentTask.keepalive();
		}
		return -1;
	}

	/**
	 * Expects startLoadImage to have created currentTask. The file name is remembered so that
	 * stopLoadImage can stop the same file.
	 */
	public void loadImageWithFileName(String filename) {
		this.filename = filename;
		_TLV_V_DownloadRecordRequest req = new _TLV_V_DownloadRecordRequest();
		req.filename = filename;
		req.command = 1;
		byte[] data = req.serialize();
		int re = currentTask.getgChannel().sendData(TLV_T_DOWNLOAD_RECORD_REQ, data);
		currentTask.setStartDownLoad(true);
		Log.v(TAG, "request download  re =" + re);
	}

	/**
	 * Any exception, for instance when no task exists yet, is only logged and not reported to the
	 * callback.
	 */
	public void stopLoadImage() {
		try {
			_TLV_V_DownloadRecordRequest req = new _TLV_V_DownloadRecordRequest();
			req.filename = filename;
			req.command = 2;
			byte[] data = req.serialize();
			currentTask.getgChannel().sendData(TLV_T_DOWNLOAD_RECORD_REQ, data);
			currentTask.setStartDownLoad(false);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/** 获取历史报警总数getHistoryAlarmCount **/
	private void getHistoryAlarmCount() {
		String url = basicUrl + AlarmCountUrl;
		Log.i(TAG, "on get history alarm count,url:" + url);
		NetRequest.getInstanse().postRequest(mAlarmCountBean, url, new INetCallBack() {
			@Override
			public void onSucccessed(int re, JsonObject result) {
				Log.i(TAG, "on get history alarm count,re:" + re + "result:" + result.toString());
				try {
					if (re == 1) {
						// A successful count always leads straight into the first page request at
						// index 0.
						mAllAlarmCount = result.get("count").getAsInt();
						getHistoryAlarmInfo(0);
					} else {
						if (callBack != null) {
							callBack.onGetAlarmFileFailed(LTPushAlarmControlCallBack.Err_Get_Count_Failed);
						}
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}

			@Override
			public void onFailed() {
				try {
					if (callBack != null) {
						callBack.onGetAlarmFileFailed(LTPushAlarmControlCallBack.Err_Get_Count_Failed);
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}
		}, RC4KEY_ALARM);
	}

	private void getHistoryAlarmInfo(final int pageIndex) {
		// Example with 25 alarms and a page size of 10: index 0 requests start 15 with length 10,
		// index 10 requests start 5 with length 10, index 20 requests start 0 with length 5, and
		// index 25 reports Code_No_More_Alarm_File.
		if (pageIndex >= mAllAlarmCount) {
			try {
				if (callBack != null) {
					callBack.onGetAlarmFileFailed(LTPushAlarmControlCallBack.Code_No_More_Alarm_File);
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			return;
		}
		int left = mAllAlarmCount - pageIndex;
		int length = left > pageSize ? pageSize : left;
		// pages are taken from the end of the list backwards
		final int startIndex = mAllAlarmCount - pageIndex - length;
		AlarmInfoRequestBean body = new AlarmInfoRequestBean();
		try {
			if (mAlarmCountBean == null) {
				if (callBack != null) {
					callBack.onGetAlarmFileFailed(LTPushAlarmControlCallBack.Err_Invalid_Parameter);
				}
				return;
			} else {
				body.devId = mAlarmCountBean.devId;
				body.startTime = mAlarmCountBean.startTime;
				body.endTime = mAlarmCountBean.endTime;
				body.startIndex = String.valueOf(startIndex);
				body.len = String.valueOf(length);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		String url = basicUrl + AlarmInfoUrl;
		Log.i(TAG, "on get history alarm info,url:" + url);
		NetRequest.getInstanse().postRequest(body, url, new INetCallBack() {
			@Override
			public void onSucccessed(int re, JsonObject result) {
				try {
					if (re == 1) {
						JsonArray array = result.get("alarmInfoList").getAsJsonArray();
						ArrayList<Long> ids = new ArrayList<Long>();
						// Each record is appended to mAlarmInfos before the file request is sent,
						// so the next page index moves forward even if that file request fails.
						for (JsonElement elm : array) {
							JsonObject obj = elm.getAsJsonObject();
							AlarmInfoBean info = new AlarmInfoBean();
							info.alarmId = obj.get("alarmId").getAsString();
							info.devId = obj.get("devid").getAsString();
							info.alarmTime = obj.get("alarmTime").getAsString();
							mAlarmInfos.add(info);
							ids.add(obj.get("alarmId").getAsLong());
						}
						// The ids of this page alone are sent, so the file list returned matches
						// just this page.
						getHistoryAlarmFiles(ids);
					} else {
						if (callBack != null) {
							callBack.onGetAlarmFileFailed(LTPushAlarmControlCallBack.Err_Get_Info_Failed);
						}
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}

			@Override
			public void onFailed() {
				try {
					if (callBack != null) {
						callBack.onGetAlarmFileFailed(LTPushAlarmControlCallBack.Err_Get_Info_Failed);
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}
		}, RC4KEY_ALARM);
	}

	private void getHistoryAlarmFiles(ArrayList<Long> ids) {
		if (ids == null) {
			try {
				if (callBack != null) {
					callBack.onGetAlarmFileFailed(LTPushAlarmControlCallBack.Err_Invalid_Parameter);
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			return;
		}
		AlarmFileRequestBean body = new AlarmFileRequestBean();
		body.alarmIdList = ids;
		String url = basicUrl + AlarmFileUrl;
		Log.i(TAG, "on get history alarm files,url:" + url);
		NetRequest.getInstanse().postRequest(body, url, new INetCallBack() {
			@Override
			public void onSucccessed(int re, JsonObject result) {
				if (re == 1) {
					try {
						PushAlarmFile fileBean;
						ArrayList<PushAlarmFile> files = new ArrayList<PushAlarmFile>();
						// The whole page is parsed before delivery. A missing or mistyped field
						// throws, and the exception is logged, so no callback fires for that page.
						JsonArray array = result.get("fileInfoList").getAsJsonArray();
						for (JsonElement elm : array) {
							JsonObject obj = elm.getAsJsonObject();
							String alarmId = obj.get("alarmId").getAsString();
							String file = obj.get("file").getAsString();
							String triggerType = obj.get("triggerType").getAsString();
							int channelNo = obj.get("channelNo").getAsInt();
							String bucket = obj.get("bucket").getAsString();
							String location = obj.get("location").getAsString();
							String addTime = obj.get("addTime").getAsString();
							String devId = obj.get("devId").getAsString();
							String alarmTime = obj.get("alarmTime").getAsString();
							fileBean = new PushAlarmFile(alarmId, file, triggerType, channelNo, bucket, location,
									addTime, devId, alarmTime);
							files.add(fileBean);
						}
						callBack.onGetAlarmFileSucceed(files);
					} catch (Exception e) {
						Log.e(TAG, e.toString());
					}
				} else if (callBack != null) {
					callBack.onGetAlarmFileFailed(LTPushAlarmControlCallBack.Err_Get_File_Failed);
				}
			}

			@Override
			public void onFailed() {
				try {
					if (callBack != null) {
						callBack.onGetAlarmFileFailed(LTPushAlarmControlCallBack.Err_Get_File_Failed);
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}
		}, RC4KEY_ALARM);
	}
}
