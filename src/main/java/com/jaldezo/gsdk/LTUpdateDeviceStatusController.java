/*
 * Tracks a set of devices by GID, keeping one glnk channel listener per device, and reports each
 * device's liveness through one static callback. The constructor starts a one-second Handler loop
 * that sends keepalives, reports status and replaces listeners whose keepalive went unanswered.
 * Listener callbacks set the alive and connection flags that the loop reads. Every access to the
 * map takes the shared slock monitor. release stops the loop and all channels and drops the
 * singleton.
 */
package com.jaldezo.gsdk;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.util.HashMap;
import java.util.Map;

public class LTUpdateDeviceStatusController {

	private final static int CHECKED = 1;
	private final static int GETDEVSTATUS = 2;
	/**
	 * Static, so one callback serves every controller instance; it may be set before or after
	 * getInstance, and while it is null all reports are skipped.
	 */
	private static LTCallbackUpdateDeviceStatusCB m_cb = null;
	public static interface LTCallbackUpdateDeviceStatusCB{
		void didLoadedDevice(String GID, boolean status, int channel);
	}
	public static void setLTCallbackUpdateDeviceStatusCB(LTCallbackUpdateDeviceStatusCB cb){
		m_cb = cb;
	}
	
    /*************************
     * 单例模式
     **************************/
    private static byte[] slock = new byte[0];
    private static LTUpdateDeviceStatusController instance = null;
    /**
     * The same lock guards the device map, so creating the instance cannot interleave with map
     * updates.
     */
    public static LTUpdateDeviceStatusController getInstance(){
    	synchronized(slock){
    		if(instance == null){
    			instance = new LTUpdateDeviceStatusController();
    		}
    		return instance;
    	}
    }
    private final String TAG = DataSourcListener.class.getName();
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the controller, so the
     * first getInstance call must come from a thread that has one.
     */
    @SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler(){
    	// Tick counter private to this loop; it persists across messages and is reset only by the
    	// rebuild branch.
    	private int times = 0;
        @Override
        public void handleMessage(Message msg)
        {
        	try{
	            switch (msg.what)
	            {
		            case CHECKED: // 检测设备是否存活
		            {
		            	// Even ticks send a keepalive to every connected device. An odd tick that
		            	// is a multiple of 7 reports status and rebuilds dead links, then resets
		            	// the counter. With times incremented after each tick, the rebuild fires
		            	// on tick 7, then every 7 seconds after that.
		            	if (times%2==0){
		            		checkDevStatus();
		            	} else if (times%7==0){
		            		getDevStatus();
		            		reconnecDev();
		            		times = 0;
		            	}
		            	times++;
		            	// Reschedules itself every second; release removes pending CHECKED
		            	// messages to end the loop.
		            	myHandler.sendEmptyMessageDelayed(CHECKED,1000);
		            }
		            break;
		            // Posted by addGID for an already-known GID; it reports every connected
		            // device, not only that one.
		            case GETDEVSTATUS: // 回调设备状态
		            {
		            	getDevStatus();
		            }
		            break;
	            }
	            super.handleMessage(msg);
        	}catch(Exception ex){
        		Log.e(TAG,ex.toString());
        	}
        }
    };
    /*****************************************************************************************************
     * Method - Constructor
     *****************************************************************************************************/

    // DID GROUP
    private Map<String, DataSourcListener> m_devStatus;

    /**
     * Package-private; callers go through getInstance. Sending CHECKED here starts the loop at
     * once on the Handler's thread.
     */
    LTUpdateDeviceStatusController(){
    	m_devStatus = new HashMap<String, DataSourcListener>();
        myHandler.sendEmptyMessage(CHECKED);
    }
    /*****************************************************************************************************
     * Method - Private
     *****************************************************************************************************/

    private void checkDevStatus(){
    	synchronized(slock){
    		try{
         		// Only devices that have had onConnected get a keepalive; a device that never
         		// connected is also skipped by the report and rebuild passes.
         		for (DataSourcListener value : m_devStatus.values()) {
    				if(value!=null  && value.getConnectionStatus()==true){
    					value.keepalive();
    				}
    			}
	    	}catch(Exception ex){
	    		Log.e(TAG,ex.toString());
	    	}
    	}
    }
	private void reconnecDev(){
		synchronized(slock){
			try{
				for (Map.Entry<String, DataSourcListener> entry : m_devStatus.entrySet()) {
					// A listener counts as dead when it has connected but its alive flag is still
					// false from the last keepalive. For example, the keepalive on tick 6 clears
					// the flag, so a response must arrive within the second before the check on
					// tick 7.
					if(entry.getValue()!=null  && entry.getValue().getConnectionStatus()==true && entry.getValue().getAlive()==false){
						entry.getValue().stop();
	    				// Replacing the value for an existing key does not change the HashMap's
	    				// structure, so the entry-set iteration continues without a
	    				// ConcurrentModificationException; the new listener opens its own channel
	    				// in its constructor.
	    				m_devStatus.put(entry.getKey(), new DataSourcListener(entry.getKey()));
	    			}
				}
			}catch(Exception ex){
	    		Log.e(TAG,ex.toString());
	    	}
		}
	}
    private void getDevStatus() {
    	synchronized(slock){
    		try{
         		for (Map.Entry<String, DataSourcListener> entry : m_devStatus.entrySet()) {
    				if(m_cb!=null && entry.getValue()!=null && entry.getValue().getConnectionStatus()==true){
    					// The channel argument is always 0.
    					m_cb.didLoadedDevice(entry.getKey(),entry.getValue().getAlive(),0);
    				}
    			}
	    	}catch(Exception ex){
	    		Log.e(TAG,ex.toString());
	    	}
    	}
    }
    /**
     * Per-device report used by listener callbacks; the status comes from the callback argument,
     * not the stored flag, and nothing is reported once the GID is gone from the map.
     */
    private void getDevStatus(String gid ,boolean status) {
    	synchronized(slock){
    		try{
    			DataSourcListener removeDev = m_devStatus.get(gid);
    			if(m_cb!=null && removeDev!=null && removeDev.getConnectionStatus()==true){
    				m_cb.didLoadedDevice(gid,status,0);
    			}
	    	}catch(Exception ex){
	    		Log.e(TAG,ex.toString());
	    	}
    	}
    }
    /*****************************************************************************************************
     * Method - Public
     *****************************************************************************************************/
    public void release() {
    	synchronized(slock){
    		try{
	    		// instance is cleared inside the lock, so a later getInstance builds a fresh
	    		// controller with a new map and loop.
	    		if(instance!=null){
		    		myHandler.removeMessages(CHECKED);
		    		for (DataSourcListener value : m_devStatus.values()) {
		    			value.stop();
					}
		    		instance = null;
	    		}
	    	}catch(Exception ex){
	    		Log.e(TAG,ex.toString());
	    	}
    	}
    }
    public void addGID(String gid){
    	synchronized(slock){
    		try{
    			// A repeated add for the same GID keeps the existing listener and only triggers a
    			// full status report, so duplicates never open a second channel.
    			DataSourcListener removeDev = m_devStatus.get(gid);
		    	if(removeDev!=null){
		    		myHandler.sendEmptyMessage(GETDEVSTATUS);
		    	}else{
		    		m_devStatus.put(gid, new DataSourcListener(gid));
		    	}
	    	}catch(Exception ex){
	    		Log.e(TAG,ex.toString());
	    	}
    	}
    }
    public void remove(String gid) {
    	synchronized(slock){
    		try{
    			DataSourcListener removeDev = m_devStatus.get(gid);
		    	if(removeDev!=null){
		    		removeDev.stop();
		    		// The channel is stopped before the listener is dropped from the map.
		    		m_devStatus.remove(gid);
		    	}
	    	}catch(Exception ex){
	    		Log.e(TAG,ex.toString());
	    	}
    	}
    }

    class  DataSourcListener extends DataSourceListener2
    {
    	private final String TAG = DataSourcListener.class.getName();
    	/**
    	 * Both flags start false. keepalive clears m_alive and onKeepliveResp sets it, while
    	 * onConnected and onDisconnected set m_connectionStatus to true.
    	 */
    	private Boolean m_alive = false;

		private Boolean m_connectionStatus = false;

    	public Boolean getAlive() {
			return m_alive;
		}
		public Boolean getConnectionStatus() {
    		return m_connectionStatus;
    	}

    	private GlnkChannel m_channel = null;
    	private String m_gid = null;

		DataSourcListener(String gid){
    		m_gid = gid;
    		start(gid);
		}
    	public void start(String gid){
    		try{
    			// The null check makes repeated start calls do nothing until stop clears the
    			// channel.
    			if (m_channel == null) {

    				m_channel = new GlnkChannel(this);
    				// 设置设备ID及登录信息
    				m_channel.setMetaData(gid.getBytes(), "".getBytes(), "".getBytes(), 0, 3, 0);
    				// 设置认证模式并关闭自动重连
    				m_channel.setAuthMode(0);
    				// Automatic reconnection is off, so recovery relies on the controller
    				// replacing this listener.
    				m_channel.setReconnectable(false);
    				// 启动通道
    				int ret = m_channel.start();
    				if (ret != 0) {
    					m_alive = false;
    				}
    			}
			}catch(Exception ex){
			    	Log.e(TAG,ex.toString());
			}
    	}
    	public void stop(){
    		try{
				if(m_channel!=null){
					m_channel.stop();
					m_channel = null;
				}
			}catch(Exception ex){
			    	Log.e(TAG,ex.toString());
			}
    	}
		public int keepalive() {
			int ret = -1;
			try{
				if(m_channel!=null){
					// Clearing the flag before the request means only a response that arrives
					// after it can mark the device alive again. Returns -1 when there is no
					// channel.
					m_alive = false;
					ret = m_channel.keepliveReq();
				}
			}catch(Exception ex){
			    	Log.e(TAG,ex.toString());
			}
			return ret;
		}

    	@Override
    	public void onConnected(int mode, String ip, int port) {
    		Log.e(TAG, "onConnected");
    		m_connectionStatus = true;
    	}
    	@Override
        public void onDisconnected(int errcode) {
    		Log.e(TAG, "onDisconnected");
        	// Leaving the connection flag true with alive false makes the next rebuild tick
        	// replace this listener; the disconnect is reported at once as false.
        	m_connectionStatus = true;
            m_alive = false;
            LTUpdateDeviceStatusController.this.getDevStatus(m_gid,false);
        }
		@Override
		public void onKeepliveResp(int result) {
			Log.e(TAG, "onKeepliveResp");
			m_alive = true;
			// Reports true at once, between the periodic reports.
			LTUpdateDeviceStatusController.this.getDevStatus(m_gid,true);
		}
		@Override
		public void onPermision(int permission) {
		}

    }
}
