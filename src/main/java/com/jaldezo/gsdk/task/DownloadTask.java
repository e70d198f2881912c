/*
 * Opens a GlnkChannel to one device, reports how the connection went through a callback, and
 * builds a downloaded file in a single ByteBuffer from a run of IOCtrl messages. A response
 * message gives the total length and allocates the buffer. Data messages are appended to it, and
 * an end message hands the buffer to the callback. actionStart posts a delayed TIME_OUT message
 * that closes the channel unless authorization or a disconnect removes it first. Failures post
 * DISCONNECT to the same Handler. The startDownLoad flag, set from outside, decides whether a
 * response message starts a download or closes the session.
 */
package com.jaldezo.gsdk.task;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jaldezo.gsdk.controller.LTPushAlarmController;
import com.jaldezo.gsdk.protocol._TLV_V_DownloadRecordResponse;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 功能描述：下载实现来任务
 *
 */
public class DownloadTask {
	private GlnkChannel gChannel=null;
	private static final String TAG = DownloadTask.class.getName();
	/**
	 * Sized to the length announced by the response message; each put advances its position, so
	 * remaining() is the room still left for data.
	 */
	private ByteBuffer bufall;
	private boolean startDownLoad = false;
	/**
	 * Milliseconds: 60 * 1000 = 60000, so TIME_OUT fires one minute after actionStart.
	 */
	private static final int time_out_value = 60 * 1000;
	public LTPushAlarmController.LTPushAlarmControlCallBack callBack;
	/**
	 * Type codes compared against the type argument that onIOCtrl receives.
	 */
	private static final int TLV_T_DOWNLOAD_RECORD_RSP = 0x153;
	private static final int TLV_T_FILEDATA = 0x1C8;  
	private static final int TLV_T_DOWNLOAD_FILE_EOF = 0x1D7;
	private DataSourcListener dataSoureListener;
	/**
	 * Message what values for myHandler; both cases end in disconnectDev.
	 */
	private static final int TIME_OUT =  3;
	private static final int DISCONNECT = 4;	
	/**
	 * Cleared by actionStart and set back by disconnectDev.
	 */
	private boolean isLastFinish = true;

	/**
	 * Passing false also closes the channel at once; onIOCtrl reads the flag when a record
	 * response arrives.
	 */
	public synchronized void setStartDownLoad(boolean isStart){
		startDownLoad = isStart;
		if(!isStart) {
			disconnectDev();
		}
	}

	public GlnkChannel getgChannel() {
		return gChannel;
	}
	/**
	 * The constructor is private, so instances come only from here, and each call gives a new
	 * task.
	 */
	public static DownloadTask newInstanse() {
		return new DownloadTask();
	}
	
	private DownloadTask(){
	}
		
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the task, so queued
	 * TIME_OUT and DISCONNECT teardowns run there.
	 */
	private Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIME_OUT:
				disconnectDev();
				break;
			case DISCONNECT:
				disconnectDev();
				break;
			}			
			super.handleMessage(msg);
		}	
	};

	public void setCallBack(LTPushAlarmController.LTPushAlarmControlCallBack callBack) {
		this.callBack = callBack;
	}
	/**
	 * Returns the result of keepliveReq, or -1 when no channel is open or the call throws.
	 */
	public synchronized int keepalive() {
		try {
			if (gChannel != null)
				return gChannel.keepliveReq();
			
			return -1;
		}
		catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		
		return -1;
	}
	
	public int actionStart(String deviceId, String username, String password, int group) {
		this.isLastFinish = false;
		// The timeout is posted before the channel starts, so it covers both connecting and
		// authorizing.
		myHandler.sendEmptyMessageDelayed(TIME_OUT, time_out_value);
		if (dataSoureListener == null) {			
			dataSoureListener = new DataSourcListener();			
		}
		
		gChannel = new GlnkChannel(dataSoureListener);
		gChannel.setMetaData(deviceId.getBytes(), username.getBytes(),
				password.getBytes(), group, 3, 0);
		gChannel.setModeChangeable(false);
		int ret = gChannel.start();
		// When start returns nonzero, the channel is released before the code goes back to the
		// caller.
		if(ret != 0) disconnectDev();
		
		return ret;
	}
	
	/**
	 * With no channel open it only resets the flag, so the repeated calls from timeout and
	 * DISCONNECT messages do nothing more; nulling gChannel makes keepalive return -1 afterwards.
	 */
	public void disconnectDev() {
		try {
			this.isLastFinish = true;
			if(gChannel != null)
			{
				gChannel.stop();
				gChannel.release();
				gChannel = null;
			}
		}
		catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	
    /**
     * Callbacks that end the session post DISCONNECT instead of calling disconnectDev, so the stop
     * and release run later on myHandler's thread, outside the callback.
     */
    class DataSourcListener extends DataSourceListener2 { 
    	@Override  
    	public void onAuthorized(int cliLinkMode) {    
    		super.onAuthorized(cliLinkMode);
			Log.v(TAG, "onAuthorized，result = "+ cliLinkMode); 
			try{
				// Only 1 keeps the channel open. 2 and -10 map to the ResultCode values of the
				// same number, and any other mode goes through unchanged: mode 5 gives
				// onConnectDeviceFailed(5) plus DISCONNECT.
				if (cliLinkMode == 1) {
					callBack.onConnectDeviceSucceed();
					myHandler.removeMessages(TIME_OUT); 
				} else if (cliLinkMode == 2) {
					callBack.onConnectDeviceFailed(ResultCode.RESULT_ERR_INFO);
					myHandler.removeMessages(TIME_OUT); 
					myHandler.sendEmptyMessage(DISCONNECT);
				} else if (cliLinkMode == -10) {
					callBack.onConnectDeviceFailed(ResultCode.RESULT_ERR_LOGIN_FAILED);
					myHandler.removeMessages(TIME_OUT); 	
					myHandler.sendEmptyMessage(DISCONNECT);
				} 
				else {
					myHandler.sendEmptyMessage(DISCONNECT);
					callBack.onConnectDeviceFailed(cliLinkMode);
					myHandler.removeMessages(TIME_OUT); 	
				}	
			}
			catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
		
    	@Override 
    	public void onPermision(int err) {
    	}
    	
    	@Override 
    	public void onDisconnected(int err) {
    		super.onDisconnected(err);
    		
			Log.v(TAG, "onDisconnected，errcode = "+ err); 
			try {
				// Every disconnect reports RESULT_ERR_CONNECT_FAILED (3), whatever err holds.
				callBack.onConnectDeviceFailed(ResultCode.RESULT_ERR_CONNECT_FAILED);
				myHandler.removeMessages(TIME_OUT); 
				myHandler.sendEmptyMessage(DISCONNECT);
			}
			catch(Exception e){
				Log.e(TAG, e.toString());
			}
     	}
    	
    	@Override 
    	public void onConnected(int result, String ip, int port) {
    		super.onConnected(result, ip, port);
    		Log.v(TAG, "onConnected，mode = "+ result + " ip = " + ip + " port = " + port);
     	}
		@Override
		public void onIOCtrl(int type, byte[] data) {
			Log.v(TAG, "onIOCtrl type :"+type);
			try{
				
				switch(type){
					case TLV_T_DOWNLOAD_RECORD_RSP:
						try {
							// The response must carry result 1, and any earlier buffer is dropped.
							// A negative length fails the download; otherwise a buffer of exactly
							// that size is allocated, so length 4096 gives capacity 4096.
							if(startDownLoad){
								Log.v(TAG, "start download");
								_TLV_V_DownloadRecordResponse reponse =_TLV_V_DownloadRecordResponse.deserialize(data);
								if(reponse.result != 1) {
									callBack.onDownloadFailed(LTPushAlarmController.LTPushAlarmControlCallBack.Err_Download_File_Failed);
									return;
								}
								if(bufall!=null)
									bufall.clear();
								bufall = null;
								if(reponse.length < 0) {
									callBack.onDownloadFailed(LTPushAlarmController.LTPushAlarmControlCallBack.Err_Download_File_Failed);
									myHandler.sendEmptyMessage(DISCONNECT);
									return;
								}
								try {
									bufall = ByteBuffer.allocate(reponse.length);
								} catch (OutOfMemoryError e) {
									Log.e(TAG, e.toString());
									callBack.onDownloadFailed(LTPushAlarmController.LTPushAlarmControlCallBack.Err_Download_File_Failed);
									myHandler.sendEmptyMessage(DISCONNECT);
									return;
								}
							}else{
								Log.v(TAG, "stop download");
								myHandler.sendEmptyMessage(DISCONNECT);
								bufall.clear();
								bufall=null;
							}
						} catch (IOException e) {
							callBack.onDownloadFailed(LTPushAlarmController.LTPushAlarmControlCallBack.Err_Download_File_Failed);
							e.printStackTrace();
							myHandler.sendEmptyMessage(DISCONNECT);
						}		
						break;
					case TLV_T_FILEDATA:
						try {
							Log.v(TAG, "downloading...");
							// With 4096 allocated and 4000 already stored, remaining is 96, so a
							// 100-byte chunk is refused here instead of letting put throw
							// BufferOverflowException.
							if (bufall != null && bufall.remaining() < data.length) {
								Log.e(TAG, "file data exceeds announced length");
								bufall = null;
								if (callBack != null)
									callBack.onDownloadFailed(LTPushAlarmController.LTPushAlarmControlCallBack.Err_Download_File_Failed);
								myHandler.sendEmptyMessage(DISCONNECT);
								break;
							}
							// When no response has set up a buffer, bufall is null, and the
							// NullPointerException below closes the session.
							bufall.put(data);
						} catch (NullPointerException e){
							Log.e(TAG, e.toString());
							myHandler.sendEmptyMessage(DISCONNECT);
						}
						break;
					case TLV_T_DOWNLOAD_FILE_EOF:
						try
						{
							Log.v(TAG, "finish download");
							// The buffer goes out as filled, with its position at the end of the
							// data and not flipped; this branch leaves the channel open.
							if (callBack != null) 
								callBack.onDownloadFinish(bufall);
						} catch (NullPointerException e){
							Log.e(TAG, e.toString());
							myHandler.sendEmptyMessage(DISCONNECT);
						}
						break;	
					default:
						break;
				}
				// The early returns in the response branch skip this call.
				super.onIOCtrl(type, data);
			}
			catch(Exception e) {
				Log.e(TAG, e.toString());
			}
		}	

    	@Override 
    	public void onIOCtrlByManu(byte[] data) {
    		super.onIOCtrlByManu(data);
    	}             
    } 
    
	/**
	 * Codes passed to onConnectDeviceFailed; RESULT_ERR_INFO and RESULT_ERR_LOGIN_FAILED equal the
	 * cliLinkMode values that lead to them.
	 */
	public static class ResultCode {
		public final static int RESULT_SEND_FAILED = 0;
		public final static int RESULT_SEND_CANCEL = -1;
		public final static int RESULT_TASK_UNDONE = -555;
		public final static int RESULT_ERR_INFO = 2;
		public final static int RESULT_ERR_TIME_OUT = 4;
		public final static int RESULT_ERR_CONNECT_FAILED = 3;
		public final static int RESULT_ERR_LOGIN_FAILED = -10;
		public final static int RESULT_LOGIN_SUCCESS = 1;
	}
}
