/*
 * Connects to a device over a GlnkChannel from one shared process-wide instance and searches its
 * recordings within a time range. init stores the range and callback and creates the channel;
 * actionStart sets the credentials, arms a 60-second timeout and starts the channel. After
 * authorization the task asks for the recording version. Through mPlayBackHandle it then runs the
 * search once that version arrives or 500 ms pass, picking searchRemoteFile or searchRemoteFile2
 * by nVersion. Listener callbacks pass items and totals on to the callback. Failures report a
 * ResultCode and release the channel, so init must run again before the next actionStart.
 */
package com.jaldezo.gsdk.task;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jaldezo.gsdk.controller.LTSearchRemoteController;
import com.jaldezo.gsdk.entry.RemoteFile;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.utils.DateUtil;

import java.util.Calendar;
import java.util.Date;

/** 
* 功能描述： 远程搜索任务类
 */
public class RemoteSearchTask {	
	private static final String TAG = RemoteSearchTask.class.getName();	
	private GlnkChannel gChannel=null;
	private DataSourcListener dataSoureListener = null;
	private LTSearchRemoteController.LTSearchRemoteCallback callBack;
	private static final int TIME_OUT =  3;
	private static final int time_out_value = 60 * 1000;
	/**
	 * volatile lets the double-checked locking in getInstanse hand other threads a fully built
	 * instance.
	 */
	private static volatile RemoteSearchTask singleton = null;
	/**
	 * Starts as VERSION_TYPE_OLD and is replaced by onDevRecVersion; since the instance is shared,
	 * the value from an earlier session stays until a new reply arrives.
	 */
	private int nVersion = 0; //P2P录像版本
	/**
	 * Used as a bit position in the search mask: channel 3 gives 1 << 3 = 8.
	 */
	private int mChannel = 1;
	
	public final static int VERSION_TYPE_OLD    = 0;  //老版本P2P录像的查询与下载
	public final static int VERSION_TYPE_NEW    = 1;  //新版本NVR录像的查询与下载

	private RemoteSearchTask() {
	}

	public static RemoteSearchTask getInstanse() {   
		if (singleton == null) {  
			synchronized(RemoteSearchTask.class) {
				// The second check inside the lock stops two threads that both saw null from each
				// creating an instance.
				if (singleton == null) {  
					singleton = new RemoteSearchTask();  
				}  
			}  
		}  
		return singleton;   
	}    
	
	private String startTime;
	private String endTime;
	/**
	 * 初始化远程搜索任务，初始化搜索时间段以及搜索回调
	 * @param startTime
	 * @param endTime
	 * @param callBack
	 */
	public void init(String startTime, String endTime,LTSearchRemoteController.LTSearchRemoteCallback callBack) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.callBack = callBack;
		// The listener and channel are only created when missing, so calling init again keeps an
		// open channel and replaces just the range and callback.
		if (dataSoureListener == null)
			dataSoureListener =  new DataSourcListener();	
		
		if(gChannel == null)
			gChannel = new GlnkChannel(dataSoureListener);
	}
	/**
	 * 开始远程搜索
	 */
	public void actionStart(String deviceid, String user, String pwd,
			int channel) {
		try{
			Log.v("RemoteSearchTask", "on actionStart,gid:"+deviceid+"，username："+user + ",channel:"+channel);
			// Without init, or after disconnectDev has nulled the channel, this returns with no
			// timeout armed and nothing reported.
			if(gChannel == null) return;
			mChannel = channel;
			// The timeout is armed before start so it covers both connecting and authorizing.
			myHandler.sendEmptyMessageDelayed(TIME_OUT, time_out_value);
			gChannel.setMetaData(deviceid.getBytes(), user.getBytes(), pwd
					.getBytes(), channel, 2, 0);
			gChannel.setModeChangeable(false);
			int ret = gChannel.start();
			Log.v("RemoteSearchTask", "ret:"+ret);
			if(ret != 0) {
				myHandler.removeMessages(TIME_OUT);
				// A failed start reports RESULT_ERR_CONNECT_FAILED (3) and releases the channel at
				// once.
				callBack.onSearchRemoteFailed(ResultCode.RESULT_ERR_CONNECT_FAILED);
				disconnectDev();
			}
		}catch(Exception e){
			Log.e(TAG, e.toString());
		}
	}
	
	/**
	 * 关闭连接，释放资源
	 */
	public void disconnectDev() {
		try {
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
	 * Bound to the Looper of the thread that first calls getInstanse, since the instance and its
	 * handlers are built there.
	 */
	private Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			try{			
				switch (msg.what) {
				// The timeout reports RESULT_ERR_TIME_OUT and then releases the channel. Only
				// removeTimeout, a failed start or authorization, or a disconnect cancels it, so
				// it can fire after successful results too.
				case TIME_OUT:
	 				callBack.onSearchRemoteFailed(ResultCode.RESULT_ERR_TIME_OUT);
					disconnectDev();
					break;
				}	
				super.handleMessage(msg);
			}catch(Exception e)
			{
				Log.e(TAG, e.toString());
			}
		}	
	};
	
	/**
	 * 关闭网络执行超时
	 */
	public void removeTimeout() {
		// Cancels a pending TIME_OUT but leaves the channel open.
		if(myHandler != null)
			myHandler.removeMessages(TIME_OUT);
	}
    
    /**
     * Every message runs the search. Both senders use what 0: onAuthorized posts it with a delay
     * as a fallback, and onDevRecVersion posts it at once.
     */
    private Handler mPlayBackHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {        	
            super.handleMessage(msg);
            startSearchRemoteFile();                   
        }
    };
    
	/**
	 * Both times must match yyyy-MM-dd HH:mm:ss; if parsing fails it logs and returns, so a
	 * still-pending timeout is then the only failure report.
	 */
	private void startSearchRemoteFile() {  
		
		if(gChannel == null) return;
        Calendar startc = null; 
    	Calendar endc = null; 
    	try {    	 
    		Date startDate = DateUtil.getDateFromString( startTime,
    				"yyyy-MM-dd HH:mm:ss");
            Date endDate = DateUtil.getDateFromString( endTime,
            		"yyyy-MM-dd HH:mm:ss");
            
            startc = Calendar.getInstance();
            startc.setTime(startDate);
            endc = Calendar.getInstance();
            endc.setTime(endDate);
    	}
    	catch(Exception ex)
    	{
    		Log.e(TAG, ex.toString());
    		return;
    	}
    	if (startc == null || endc == null)
    		return;
    	
		try {					
			// rst stays 0 when nVersion matches neither constant, so no request is sent and no
			// failure is reported.
			int rst = 0; 
			if (nVersion == VERSION_TYPE_OLD) {   				
	            Log.i("PlayBack", "Jersey>>>start search old");
	        	// Calendar.MONTH counts from zero, hence the +1: March is read as 2 and sent as 3.
	        	// 0xFF is passed unchanged as the second argument.
	        	rst = gChannel.searchRemoteFile(1 << mChannel, 0xFF,
						startc.get(Calendar.YEAR), startc.get(Calendar.MONTH)+1, startc.get(Calendar.DAY_OF_MONTH),
						startc.get(Calendar.HOUR_OF_DAY), startc.get(Calendar.MINUTE), startc.get(Calendar.SECOND),
						endc.get(Calendar.YEAR), endc.get(Calendar.MONTH)+1, endc.get(Calendar.DAY_OF_MONTH),
						endc.get(Calendar.HOUR_OF_DAY), endc.get(Calendar.MINUTE), endc.get(Calendar.SECOND));
			} else if (nVersion == VERSION_TYPE_NEW) {				
	            Log.i("PlayBack", "Jersey>>>start search new");
	            rst = gChannel.searchRemoteFile2(1 << mChannel, 0xFF,
						startc.get(Calendar.YEAR), startc.get(Calendar.MONTH)+1, startc.get(Calendar.DAY_OF_MONTH),
						startc.get(Calendar.HOUR_OF_DAY), startc.get(Calendar.MINUTE), startc.get(Calendar.SECOND),
						endc.get(Calendar.YEAR), endc.get(Calendar.MONTH)+1, endc.get(Calendar.DAY_OF_MONTH),
						endc.get(Calendar.HOUR_OF_DAY), endc.get(Calendar.MINUTE), endc.get(Calendar.SECOND));
			}  
			Log.v(TAG, "searchRemoteFile2 ++++++++++++++++++++++++++++++++++++++");
			// Only a negative result counts as a send failure, and it is reported as
			// RESULT_SEND_FAILED (-1).
			if (rst < 0) {
				if(callBack != null)
					callBack.onSearchRemoteFailed(ResultCode.RESULT_SEND_FAILED);
			}
		}catch(Exception e){
			Log.e(TAG, e.toString());
		}
	}
		
	/**
	 * 远程搜索回调类
	 */

    class DataSourcListener extends DataSourceListener2 {  
    	    	
    	@Override  
    	public void onAuthorized(int cliLinkMode) {   
    		super.onAuthorized(cliLinkMode);
			Log.v(TAG, "onAuthorized：" + cliLinkMode);
			try{
				// On success the timeout stays armed. The 500 ms delayed message means the search
				// still starts if onDevRecVersion never arrives.
				if(cliLinkMode == 1) {
					gChannel.getPlayBackVersion(); //获取录像版本回调onDevRecVersion
					mPlayBackHandle.sendEmptyMessageDelayed(0, 500);
				} else if (cliLinkMode == 2) {
					if(callBack != null)
						callBack.onSearchRemoteFailed(ResultCode.RESULT_ERR_INFO);
					myHandler.removeMessages(TIME_OUT); 
					disconnectDev();
				} else if (cliLinkMode == -10) {
					if(callBack != null)
						callBack.onSearchRemoteFailed(ResultCode.RESULT_ERR_LOGIN_FAILED);
					myHandler.removeMessages(TIME_OUT); 
					disconnectDev();
				} else {
					if(callBack != null)
						callBack.onSearchRemoteFailed(cliLinkMode);
					myHandler.removeMessages(TIME_OUT); 
					disconnectDev();
				}	
			}catch(Exception e) {
				Log.e(TAG, e.toString());
			}
		}	

		@Override
		public void onPermision(int err) {
			
		}
		
    	/**
    	 * Tears down the channel. While the timeout is still pending, it is cancelled and the
    	 * callback is told that the connection failed.
    	 */
    	@Override 
    	public void onDisconnected(int err) {
    		super.onDisconnected(err);
			Log.v(TAG, "onDisconnected，errcode = "+ err); 
			try {
				if (myHandler.hasMessages(TIME_OUT)) {
					myHandler.removeMessages(TIME_OUT); 
					if(callBack != null)
						callBack.onSearchRemoteFailed(ResultCode.RESULT_ERR_CONNECT_FAILED);
				}
				disconnectDev();
			}
			catch(Exception e){
				Log.e(TAG, e.toString());
			}
     	}
    	@Override 
    	public void onConnected(int result, String ip, int port) {
    		super.onConnected(result, ip, port);
    		Log.v(TAG, "onConnected,mode:" + result + ",ip:" + ip + ",port:" + port);
     	}

    	@Override 
    	public void onRemoteFileSearchItem(String fileName, int recordType,
    			int startYear, int startMonth, int startDay, int startHour, int startMinute, int startSecond, int startMillis,
    			int endYear, int endMonth, int endDay, int endHour, int endMinute, int endSecond, int endMillis ) {
    		String str = String.format("onRemoteFileSearchItem, fileName: %s, recordType:%d, startTime:%d-%d-%d %d:%d:%d.%d, endTime:%d-%d-%d %d:%d:%d.%d", 
    				fileName, recordType, 
    				startYear, startMonth, startDay, startHour, startMinute, startSecond, startMillis,
    				endYear, endMonth, endDay, endHour, endMinute, endSecond, endMillis);
    		
    		// Only fileName reaches the callback; the times are printed and then dropped.
    		System.out.println(str);
    		try {
    			if(callBack != null) callBack.onRemoteFilename(fileName);
			}
			catch(Exception e){
	    		Log.e(TAG, e.toString());
			}
    	}

    	@Override 
    	public void onRemoteFileSearchResp(int result, int count) {
    		try {
    			// Forwards the result and count of the first-generation search.
    			if(callBack != null) callBack.onSearchRemoteFileResult(result, count);
			}
			catch(Exception e){
	    		Log.e(TAG, e.toString());
			}
    	}
    	
        // 注意这里的时间段逻辑上以时分秒为准
    	@Override
	    protected void onRemoteFileSearchItem2(int recordType, int startYear,
				int startMonth, int startDay, int startHour, int startMinute,
				int startSecond, int startMillis,
				int endYear, int endMonth, int endDay, int endHour,
				int endMinute, int endSecond, int endMillis) {
    		//startMillis实际是毫秒
    		String str = String.format("onRemoteFileSearchItem2, recordType:%d, startTime:%d-%d-%d %d:%d:%d.%d, endTime:%d-%d-%d %d:%d:%d.%d", 
    				recordType, 
    				startYear, startMonth, startDay, startHour, startMinute, startSecond, startMillis,
    				endYear, endMonth, endDay, endHour, endMinute, endSecond, endMillis );
    		Log.i("PlayBack", "Jersey>>>" + "onRemoteFileSearchItem2 result");
    		Log.i("PlayBack", str);
    		
    		try {
    			// Calendar.getInstance starts from the current time, so MILLISECOND keeps the
    			// clock's value; only the fields set here come from the device. Month minus 1
    			// turns the device's 1-based month into Calendar's 0-based one.
    			Calendar start = Calendar.getInstance();
    			start.set(Calendar.YEAR, startYear);
    			start.set(Calendar.MONTH, startMonth-1);
    			start.set(Calendar.DAY_OF_MONTH, startDay);
    			start.set(Calendar.HOUR_OF_DAY, startHour);
    			start.set(Calendar.MINUTE, startMinute);
    			start.set(Calendar.SECOND, startSecond);//在此毫秒没意义
    			
    			Calendar end = Calendar.getInstance();
    			end.set(Calendar.YEAR, endYear);
    			end.set(Calendar.MONTH, endMonth-1);
    			end.set(Calendar.DAY_OF_MONTH, endDay);
    			end.set(Calendar.HOUR_OF_DAY, endHour);
    			end.set(Calendar.MINUTE, endMinute);
    			end.set(Calendar.SECOND, endSecond);//在此毫秒没意义
            	new RemoteFile("", recordType, start.getTimeInMillis(), end.getTimeInMillis());
            	
    			// The callback receives the built Calendars rather than the raw fields.
    			if(callBack != null) callBack.onRemoteFileSearchItem(recordType, start, end);
    		}catch(Exception e) {
    			Log.e(TAG, e.toString());
    		}
    	}
    	
    	@Override
    	protected void onRemoteFileResp2(int result, int channel, int ssid) {
    		super.onRemoteFileResp2(result, channel, ssid);
    		Log.i("PlayBack", "Jersey>>>"+"onRemoteFileResp2");
    	}    	
    	
    	@Override 
    	protected void onRemoteFileSearchResp2(int result, int count) {
			super.onRemoteFileSearchResp2(result, count);
            Log.i(TAG, "onRemoteFileSearchResp2: " + result + ", count: " + count);

    		try {
    			// Forwards the result and count of the second-generation search.
    			if(callBack != null) callBack.onSearchRemoteItemResult(result, count);
			}
			catch(Exception e){
	    		Log.e(TAG, e.toString());
			}
    	}

    	@Override
    	protected void onDevRecVersion(int version, int nReverse) {
    		super.onDevRecVersion(nVersion, nReverse);
    		// Dropping the delayed fallback before posting at once makes the search run once per
    		// reply: a version arriving at 200 ms cancels the run planned for 500 ms.
    		mPlayBackHandle.removeMessages(0);
    		nVersion = version;
    		mPlayBackHandle.sendEmptyMessage(0);
            Log.e(TAG, "onDevRecVersion mVersion : " + nVersion + ",nReverse = "+nReverse);
    	}
    	
    } 
    
    
	/**
	 * Codes passed to onSearchRemoteFailed; RESULT_ERR_INFO and RESULT_ERR_LOGIN_FAILED equal the
	 * cliLinkMode values that produce them.
	 */
	public static class ResultCode {
		public final static int RESULT_SEND_SUCCESS = 0;
		public final static int RESULT_SEND_FAILED = -1;
		public final static int RESULT_ERR_INFO = 2;
		public final static int RESULT_ERR_TIME_OUT = 4;
		public final static int RESULT_ERR_CONNECT_FAILED = 3;
		public final static int RESULT_ERR_LOGIN_FAILED = -10;
		public final static int RESULT_LOGIN_SUCCESS = 1;
	}

}
