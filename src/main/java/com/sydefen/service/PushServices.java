/*
 * Keeps a set of MQTT alarm connections alive in an Android service, one MqttAlarmClient per
 * "host:port" address read from the "url_list" preference. The static actionStart, actionStop and
 * actionPing methods send intents that onStartCommand forwards to onStart. onStart dispatches
 * ACTION_START to start(), ACTION_STOP to stopSelf() and ACTION_KEEPALIVE to keepAlive(). start()
 * registers a connectivity receiver. Each connectivity change destroys every client and calls
 * connect(), which rebuilds the clients, schedules a repeating keep-alive alarm and saves
 * "is_started". Messages from clients are parsed by shape into AlarmMessage and rebroadcast to
 * this package. Shared state (mConnectionList, pushURLList, mStarted) is touched from synchronized
 * methods and from ThreadPoolUtil threads.
 */
package com.sydefen.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.sydefen.LTConstants;
import com.sydefen.utils.LogUtil;
import com.sydefen.utils.PreferenceUtil;
import com.sydefen.utils.ThreadPoolUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushServices extends Service {

	public static final String TAG = "PushService";
	/**
	 * Rebuilt and passed to startForeground on every start command, so each alarm tick or action
	 * intent replaces it.
	 */
	private Notification note;
	/*
	***************************************************************************************************************
	*服务状态
	**************************************************************************************************************/
	
	// saved preferences

	private boolean mStarted;

	private Object mConnectionListSync = new byte[1];
	/**
	 * Holds one client per connected address; createMQTTClents adds to it and stopAllMqtt or
	 * deleteConnect remove from it. A copy-on-write list lets keepAlive remove entries inside a
	 * for-each loop, and lets pool threads iterate while another call adds, without
	 * ConcurrentModificationException.
	 */
	private CopyOnWriteArrayList<MqttAlarmClient> mConnectionList;
	
	
	/*
	***************************************************************************************************************
	*Mqtt连接 参数
	**************************************************************************************************************/
	private String phoneImei;
	/**
	 * Read from the "app_name" preference in onCreate, defaulting to empty, and handed to every
	 * new client.
	 */
	private String APP_NAME;
	/**
	 * Becomes true only after mNetworkChanged has received its first broadcast; until then
	 * addConnect drops its requests and leaves connecting to connect().
	 */
	private boolean NetworkIsInit = false;
	/**
	 * Entries are "host:port" strings. The set is reloaded from preferences when it is null or its
	 * size differs from the stored set, and stopService nulls it. A customized build replaces it
	 * on every pass with one URL from LTConstants.
	 */
	public Set<String> pushURLList;
	/**
	 * Guards only the reload inside createMQTTClents; the other writes to pushURLList do not take
	 * it.
	 */
	private Object pushURLListSync = new byte[1];
	


	// 服务执行函数
	public static final String ACTION_START = "GoLk_START";
	/**
	 * When onStart receives ACTION_STOP it sets bIsCloseService before calling stopSelf, so
	 * onDestroy skips the restart broadcast.
	 */
	private static final String ACTION_STOP = "GoLk_STOP";
	/**
	 * The same action is used by the repeating alarm, so alarm ticks and actionPing both arrive in
	 * keepAlive().
	 */
	private static final String ACTION_KEEPALIVE = "GoLk_KEEP_ALIVE";
	
	/**
	 * Handled by mBroadcastReceiver, which reads a "host:port" string from the "addpushkey" or
	 * "delpushkey" extra.
	 */
	public static final String PUSHSERVICE_BROCAST_ADD_NEW_PUSH = "pushservice.brocast.addnewpush";
	public static final String PUSHSERVICE_BROCAST_DEL_PUSH = "pushservice.brocast.delpush";
	
	//广播Action
	public static final String BD_ACTION_NAME = "com.sydefen.service.GPushServices";
	
	/**
	 * 自守护service的查看
	 */
	public static final String PUSHSERVICE_BROCAST_LOOK_PUSHSERVICE = "pushservice.brocast.lookPushService";
	
	/**
	 * Handled by mLookOtherReceiver, which starts LogService.
	 */
	public static final String PUSHSERVICE_BROCAST_LOOK_LOGSERVICE = "pushservice.brocast.lookLogService";
	
	
	/**
	 * 服务状态广播
	 */
	private static final String BD_ACTION_STATUS = "com.sydefen.service.GPushStatus";
	
	/**
	 * These values travel in the "CONNECT_STATUS" extra of a BD_ACTION_STATUS broadcast sent by
	 * sendConnectBroadcast.
	 */
	private static final String STATUS_PING = "STATUS_PING";	
	private static final String STATUS_START = "SERVICE_START";
	private static final String STATUS_STOP = "STATUS_STOP";	
	private static final String STATUS_CREATE = "STATUS_CREATE";
	private static final String STATUS_CONNECTED = "STATUS_CONNECTED";
	private static final String STATUS_DISCONNECTED = "STATUS_DISCONNECTED";
	
	
	/**
	 * Static, so it is shared by every instance and stays set after the service is destroyed. It
	 * is called on each onStart before the action is dispatched.
	 */
	private static ServiceStatusListener statusListener;
	
	public static interface ServiceStatusListener{
		public void onStart(Context context);
	}
	
	// 保持service运行时间
	private static final long KEEP_ALIVE_INTERVAL = 1000 * 60 * 2;
	
	//是否主动关闭推送服务
	private boolean bIsCloseService = false;
		
	/**
	  * 启动service
	  * @param ctx
	  */
	public static void actionStart(Context ctx) {
		// A null context is ignored. Otherwise the intent goes through onStartCommand, which makes
		// the service foreground and then reaches onStart.
		if(ctx != null){
			
			Intent i = new Intent(ctx, PushServices.class);
			
			i.setAction(ACTION_START);
			
			ctx.startService(i);
	        
	        Log.v(TAG, "PushService actionStart");
		}
	}

	/**
	  * 停止Service
	  * @param ctx the Context
	  */
	public static void actionStop(Context ctx) {
		// Stopping also uses startService, so a service that is not running is first created,
		// running onCreate, and then stops itself.
		if(ctx != null){
			
			Intent i = new Intent(ctx, PushServices.class);
			
			i.setAction(ACTION_STOP);
			
			ctx.startService(i);
		}
	}

	/**
 	 * 发送心跳包
 	 * @param ctx the Context
 	 */
	public static void actionPing(Context ctx) {
		// Lets callers force one keep-alive pass outside the two-minute alarm.
		if(ctx != null){
			
			Intent i = new Intent(ctx, PushServices.class);
			
			i.setAction(ACTION_KEEPALIVE);
			
			ctx.startService(i);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		LogUtil.print(PushServices.this, TAG, "onCreate...", "onCreate...");
		LogUtil.print(PushServices.this, TAG, "开始创建push service...", "Start Creating Push service...");
		
		// A new instance starts out as not deliberately closed, so an unexpected destroy will send
		// the restart broadcast.
		bIsCloseService = false;
		
		// STATUS_CREATE is broadcast before any preference is read, so listeners see it even if
		// later setup fails.
		sendConnectBroadcast(STATUS_CREATE);
		
		//读取xml中的连接信息
		APP_NAME = PreferenceUtil.getString(PushServices.this, "app_name", "");
		phoneImei = PreferenceUtil.getString(PushServices.this, "phone_imei", "");
		
		// An empty set is the default, so a missing preference gives "PushURLList size is 0" later
		// rather than a null.
		pushURLList = PreferenceUtil.getSetList(PushServices.this, "url_list", new HashSet<String>());
		
		//初始化 MQTT 对象列表
		mConnectionList = new CopyOnWriteArrayList<MqttAlarmClient>();
		
		//异常关闭处理
		handleCrashedService();

		//添加推送地址动态监测广播
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(PUSHSERVICE_BROCAST_ADD_NEW_PUSH);
		mIntentFilter.addAction(PUSHSERVICE_BROCAST_DEL_PUSH);
		// From Android 13 a dynamic receiver takes an export flag. RECEIVER_NOT_EXPORTED limits
		// the add and delete broadcasts to this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mBroadcastReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, mIntentFilter);
		}
			
		IntentFilter mIntentFilter1 = new IntentFilter();
		mIntentFilter1.addAction(PUSHSERVICE_BROCAST_LOOK_LOGSERVICE);
		// This receiver is registered without a flag, unlike the add/delete receiver above.
		registerReceiver(mLookOtherReceiver, mIntentFilter1);
	}

	@Override
	public void onDestroy() {
		
		LogUtil.print(PushServices.this, TAG, "onDestroy...", "onDestroy...");
		LogUtil.print(PushServices.this, TAG, "开始销毁 Push service...", "Service destroyed (started=" + mStarted + ")");
		
		// Both receivers were registered in onCreate, so they are always unregistered here
		// whatever the start state.
		this.unregisterReceiver(mBroadcastReceiver);
		this.unregisterReceiver(mLookOtherReceiver);
		
		// Stop the services, if it has been started
		stopService();
		
		// bIsCloseService is set only by ACTION_STOP. Any other destroy broadcasts
		// PUSHSERVICE_BROCAST_LOOK_PUSHSERVICE so that a listening component can start the service
		// again.
		if(!bIsCloseService)
			sendBroadcast(new Intent(PUSHSERVICE_BROCAST_LOOK_PUSHSERVICE));
	}

	@Override
	public void onStart(Intent intent, int startId) {
		
		super.onStart(intent, startId);
		
		// Reset on every start, so an ACTION_STOP that was followed by a new start no longer
		// suppresses the restart broadcast.
		bIsCloseService = false;
		
		LogUtil.print(PushServices.this, TAG, "onStart...", "onStart...");
		
		sendConnectBroadcast(STATUS_START);
		
		//允许外界做一些操作
		if(statusListener != null){
			// Runs on every start intent, including alarm keep-alives, not only on ACTION_START.
			statusListener.onStart(PushServices.this);
		}
		
		// A null intent, or one without an action, still sends STATUS_START and calls the listener
		// but triggers no action.
		if(intent != null && intent.getAction() != null){
			
			String action = intent.getAction();
			
			switch (action) {
			case ACTION_START://开启服务
				start(); 
				break;
			case ACTION_STOP: // 停止服务
				bIsCloseService = true;
				stopSelf();
				break;
			case ACTION_KEEPALIVE://心跳
				keepAlive(); 
				break;
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.print(PushServices.this, TAG, "onBind...", "onBind...");
		// Returning null makes the service start-only; clients cannot bind to it.
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogUtil.print(PushServices.this, TAG, "onUnbind...", "onUnbind...");
		return super.onUnbind(intent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.print(PushServices.this, TAG, "onStartCommand...", "onStartCommand...");
		Log.i(TAG, "进入onStartCommand方法，intent=" + intent + "，flags=" + flags + ",startId=" + startId);
		// Every start command builds a new notification and calls startForeground with id 8888.
		// stopAllMqtt later drops foreground status, so the next command restores it.
		note = new Notification(0, "Waiting for message", System.currentTimeMillis()); 
		note.flags |= Notification.FLAG_INSISTENT; 
		startForeground(8888, note); 
		// The base implementation forwards to onStart, which does the action dispatch. onStart
		// therefore sees startId 8888 rather than the system's id.
		return super.onStartCommand(intent, Service.START_FLAG_REDELIVERY | Service.START_FLAG_RETRY, 8888);
	}
	
	private boolean isApplicationBroughtToBackground() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            Log.d(TAG, "topActivity.getPackageName() = " + topActivity.getPackageName());
            if (!topActivity.getPackageName().equals(this.getPackageName())) {
            	return true;
            }
        }
        return false;
    }
		
	/*
	***************************************************************************************************************
	*处理非法关闭Service
	**************************************************************************************************************/
	private void handleCrashedService() {	
		
		// Runs from onCreate. A stored "is_started" of true means the previous instance never
		// reached stopService, which is the only place it is reset after connect.
		LogUtil.print(PushServices.this, TAG, "进入handleCrashedService()", "on handleCrashedService...");
		
		if (getServiceStatues() == true) {
			
			LogUtil.print(PushServices.this, TAG, "Service被异常关闭，重新启动...", "Service crashed restart...");
			
			//关闭所有的Mqtt连接
			ThreadPoolUtil.getInstance().execute(new Runnable() {
				
				@Override
				public void run() {
					/**
					 * 将bService置成false,方便start方法重启Service
					 */
					setServiceStatus(false);
					
					stopAllMqtt();					
					
					stopKeepAlives();
					
					start();	
				}
			});	
		}
	}
	/*
	***************************************************************************************************************
	*获取Services状态
	**************************************************************************************************************/
	private boolean getServiceStatues() {
		// Reads the persisted flag written by setServiceStatus; it defaults to false when never
		// written.
		boolean bResult = PreferenceUtil.getBoolean(PushServices.this, "is_started", false);
		
		LogUtil.print(PushServices.this, TAG, "获取service状态:"+bResult, "get service status"+bResult);
		
		return bResult;
	}
	/*
	***************************************************************************************************************
	*设置Services状态
	*向shareperfences中写入Service是否是启动还是关闭
	**************************************************************************************************************/
	private void setServiceStatus(boolean bIsStarted) {
		
		// Writes the in-memory flag and the preference together. mStarted becomes true only in
		// connect() and false only here.
		mStarted = bIsStarted;
		
		boolean bResult = PreferenceUtil.putBoolean(PushServices.this, "is_started", bIsStarted);
		
		LogUtil.print(PushServices.this, TAG, "设置service状态:"+bIsStarted+",设置结果："+bResult, "set service status"+bIsStarted);
	}

	/*
	***************************************************************************************************************
	*启动service
	*@param void
	*return void
	*@exception void
	**************************************************************************************************************/
	
	synchronized private void start() {	
		
		LogUtil.print(PushServices.this, TAG, "开始start service...", "start service...");
		
		// mStarted is true only after connect(). In that case the method makes one
		// createMQTTClents pass with createTime 0, which adds clients for addresses that have none
		// and skips the rest.
		if (mStarted) {
			
			LogUtil.print(PushServices.this, TAG, "service 已经在运行", "Attempt to start service that is already active");
			
			//即使Service运行也要检查是否推送地址变化
			long createTime = 0;
			createMQTTClents(APP_NAME, phoneImei, createTime);
			
			return;
		}
		
		//开启监听网络状态
		this.registerReceiver(mNetworkChanged, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	//停止服务
	synchronized private void stopService() {
		
		// STATUS_STOP is broadcast even when the early return below is taken.
		sendConnectBroadcast(STATUS_STOP);
		
		LogUtil.print(PushServices.this, TAG, "开始关闭 service...", "stop service...");
		
		//未启动service 直接return
		if (!mStarted) {
			Log.w(TAG, "Attempt to stop connection not active.");
			return;
		}

		// service已经停止
		setServiceStatus(false);		
		// 取消注册监听网络变化的监听器
		this.unregisterReceiver(mNetworkChanged);
		
		// 取消定时器	
		stopKeepAlives();		
		//关闭所有Mqtt服务
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				
				stopAllMqtt();
				
				if (pushURLList != null) {
					pushURLList.clear();
					pushURLList = null;
				}				
			}
		});
	}

	/*
	***************************************************************************************************************
	*关闭所有Mqtt对象
	*@param NULL
	*return null
	*@exception void
	**************************************************************************************************************/
	synchronized private void stopAllMqtt() {
		// Called by every teardown path, including network loss and failed ping checks, so the
		// service leaves the foreground each time and its notification is removed.
		stopForeground( true );
		if (mConnectionList == null) {
			LogUtil.print(PushServices.this, TAG, "mConnectionList为 null", "mConnectionList is null");
			
			return;
		}
		
		if(mConnectionList.size() > 0){
			
			LogUtil.print(PushServices.this, TAG, "开始销毁所有mqtt对象...", "destroy all mqtt");
			
			// Each client is destroyed before the list is cleared, so no client is dropped while
			// still running.
			for (MqttAlarmClient client : mConnectionList) {
				if(client != null){
					client.destoryMqtt();
				}				
			}
			
			mConnectionList.clear();
			
		}else{
			LogUtil.print(PushServices.this, TAG, "已连接的mqtt对象数量为0，不需要关闭", "mConnectionList size is 0");
		}
		
	}
	/*
	***************************************************************************************************************
	*初始化mqtt client对象
	*@param appName, imeiStr
	*return void 
	*@exception
	**************************************************************************************************************/
	synchronized private void createMQTTClents(String appName, String imeiStr, long createTime) {

		// createTime 0 means a start or connect pass and 1 means an added address. Any other value
		// is a keep-alive timestamp, which is stored on each new client so keepAlive can tell
		// which clients were just made.
		if(createTime == 0){
			LogUtil.print(PushServices.this, TAG, "初次启动，开始创建所有Mqtt Client对象", "start create mqtt client");
		}else if(createTime == 1){
			LogUtil.print(PushServices.this, TAG, "添加新的地址，开始创建Mqtt Client对象", "start create mqtt client");
		}else{
			LogUtil.print(PushServices.this, TAG, "心跳检测是否有Mqtt Client对象未被创建", "start create mqtt client");
		}
		
		// This set is used only to compare sizes with the in-memory list.
		Set<String> tempURLList = PreferenceUtil.getSetList(PushServices.this, "url_list", new HashSet<String>());
		
		//内存中的地址列表与SharedPreferences不一致时重新读取
		if (pushURLList == null || tempURLList.size() != pushURLList.size()) {
			
			synchronized (pushURLListSync) {
				pushURLList = PreferenceUtil.getSetList(PushServices.this, "url_list", new HashSet<String>());
			}
		}
		
		//定制版本
		if(LTConstants.IsVersionV1()){
			
			if(LTConstants.DEBUG_MODE)
				Log.i(TAG, "这是定制的SDK");
			
			pushURLList = null;
			pushURLList = new HashSet<>();
			pushURLList.add(LTConstants.getCustomizePushUrl());
		}
		
		if(pushURLList == null){
			
			LogUtil.print(PushServices.this, TAG, "▲ PUSH URL sharedpreferences为null,无法连接", "PushURLList is null");
			
		}else if(pushURLList.size() <= 0){
			
			LogUtil.print(PushServices.this, TAG, "▲PUSH URL长度为0，无法连接", "PushURLList size is 0");
			
		}else{			
			
			LogUtil.print(PushServices.this, TAG, "push地址的个数为："+pushURLList.size(), "Push Address count is："+pushURLList.size());
			
			try {
				for (String item : pushURLList) {
					
					// Each entry is split on ":". For example "a:1883" gives host "a" and port
					// 1883. An entry without a port or with a non-numeric port throws, and the
					// catch below ends the loop, so entries after it get no client in this pass.
					String[] temp = item.split(":");
					String sPushIp = temp[0];
					int nPushPort = Integer.parseInt(temp[1]);
										
					if(createTime == 0 || createTime == 1){
						LogUtil.print(PushServices.this, TAG, "开始连接到："+sPushIp+":"+nPushPort, "start connect to ："+sPushIp+":"+nPushPort);
					}else{
						LogUtil.print(PushServices.this, TAG, "检测地址："+sPushIp+":"+nPushPort+"是否已存在连接", "check address ："+sPushIp+":"+nPushPort);
					}
					
					//检测是否连接已经存在
					if(this.clientExist(sPushIp, nPushPort)){
						
						if(createTime == 0 || createTime == 1){
							LogUtil.print(PushServices.this, TAG, sPushIp+":"+nPushPort+" 连接已经存在，不需要再次重连", sPushIp+":"+nPushPort+" already connected");
						}else{
							LogUtil.print(PushServices.this, TAG, sPushIp+":"+nPushPort+" 连接已经存在", sPushIp+":"+nPushPort+" already connected");
						}
						
						continue;
					}
				
					if(createTime != 1 && createTime != 0){
						LogUtil.print(PushServices.this, TAG, "存在"+sPushIp+":"+nPushPort+"未连接，开始连接", sPushIp+":"+nPushPort+" didn't connected");
					}				
					
					// The returned client is tagged with this pass's createTime before it is added
					// to the list.
					MqttAlarmClient mqttAlarmClient = createMqttClent(sPushIp, nPushPort, createTime);
												
					//向list中添加一个mqttAlarmClient对象
					mConnectionList.add(mqttAlarmClient);
				}			
				
				
				
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Builds one client whose callback routes each message by its shape. A message starting with
	 * "[" goes to the 433 parser, even if it also ends with "]". Otherwise one ending with "]"
	 * goes to the device parser, and anything else to the prompt parser.
	 */
	private MqttAlarmClient createMqttClent(String sPushIp, int nPushPort, long createTime){
		
		MqttAlarmClient mqttAlarmClient = new MqttAlarmClient(sPushIp, nPushPort, APP_NAME, phoneImei, PushServices.this, new MqttAlarmClient.ClientCallBack() {

			@Override
			public void showMessage(String msg) {
				
				LogUtil.print(PushServices.this, TAG, "-------------收到报警------------\n\n原始报警数据:" + msg, "receive alarm message:" + msg + "\n");
				
				if (msg.startsWith("[")) {// 433
					show433Notification(msg);
				} else if (msg.endsWith("]")) {// custom
					showDeviceNotification(msg);
				} else {// 提示
					showPromptNotification(msg);
				}
				
			}

			@Override
			public boolean getNetworkStatus() {
				
				// Delegates to isNetworkAvailable, which may run ping() and block this call for up
				// to its 40-second deadline.
				if (isNetworkAvailable()) {
					return true;
				} else {
					return false;
				}
			}
		});
		
		// keepAlive compares this value with the timestamp of its own pass to skip clients created
		// in that pass.
		mqttAlarmClient.setCreateTime(createTime);
		
		return mqttAlarmClient;
	}
	
	
	/*
	***************************************************************************************************************
	*增加新的连接
	*@param sPushIp, nPushPort
	*return void 
	*@exception
	**************************************************************************************************************/
	synchronized private void addConnect(String sPushIp, int nPushPort){
		
		// The address arguments are only received. The work is a full createMQTTClents pass with
		// createTime 1 over "url_list" (or the custom URL), so the new address is connected only
		// if it is already in that list.
		LogUtil.print(PushServices.this, TAG, "添加了新的push服务器地址，开始连接...", "add new push address,start connect...");
		
		//无法获取手机设备的IMEI号
		if(phoneImei.length() <= 0){
			
			Log.w(TAG, "Device imei not found.");
			
			return ;
		}
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				
				//网络未初始化检测
				if (!NetworkIsInit) {
					LogUtil.print(PushServices.this, TAG, "网络没有初始化检测", "network not init...");
					
					return;
				}
				
				//检查网络是否可用
				if(!isNetworkAvailable()){
					LogUtil.print(PushServices.this, TAG, "网络未连接，请检查网络...", "no network connect...");
					
					return ;
				}
				
				//网络可用是检测网络是否是外网
				if(LTConstants.NEED_PING){
					
					// ping() blocks, which is why these checks run on the pool thread instead of
					// the receiver's thread.
					if(!ping()){
						
						LogUtil.print(PushServices.this, TAG, "外网无法访问，添加连接失败...", "Network unreachable...");
						
						return ;
					}
				}				
				createMQTTClents(APP_NAME, phoneImei, 1);
			}
		});
	
	}
	
	/*
	***************************************************************************************************************
	*删除这个连接
	*@param sPushIp, nPushPort
	*return void 
	*@exception void
	**************************************************************************************************************/
	public synchronized void deleteConnect(String sPushIp, int nPushPort){
		
		LogUtil.print(PushServices.this, TAG, "删除push连接...", "delete connect...");
		
		//输入参数检查
		if(sPushIp == null || sPushIp.equals("") || nPushPort < 1){
			
			LogUtil.print(PushServices.this, TAG, "需要删除的连接非法...", "sPushIp = "+sPushIp+",nPushPort = "+nPushPort);
			
			return;
		}
		
		// Only the first matching client is destroyed and removed, and the loop breaks right away,
		// so the index shift from remove() does not matter. The address stays in "url_list", so
		// the next keep-alive pass creates a client for it again.
		int count = mConnectionList.size();
		
		for(int i =0; i <count; i++){
			
			MqttAlarmClient mqttAlarmClient = mConnectionList.get(i);
			
			if(mqttAlarmClient.clientExist(sPushIp, nPushPort)){
				
				if(mqttAlarmClient != null){
					
					LogUtil.print(PushServices.this, TAG, "开始删除...", "start delete connect...");
					
					mqttAlarmClient.destoryMqtt();
					mConnectionList.remove(i);
					
					break;
				}
			}
		}
		
		LogUtil.print(PushServices.this, TAG, "清除内存数据...", "clean connect...");
		LogUtil.print(PushServices.this, TAG, "删除成功...", "delete succeed...");
	}
		
	
	/*
	***************************************************************************************************************
	*初始化连接
	*@param NULL
	*return void 
	*@exception 
	**************************************************************************************************************/
	synchronized private void connect() {

		// Called from the connectivity receiver after stopAllMqtt, so every network change
		// rebuilds all clients. The steps run in order: create clients, start the alarm, then
		// persist started=true.
		LogUtil.print(PushServices.this, TAG, "开始进行连接...", "start connect...");
		
		//无法获取手机设备的IMEI号
		if(phoneImei.length() <= 0){
			
			Log.w(TAG, "Device imei not found.");
			
			return ;
		}
		
		//初始化所有client
		long createTime = 0;
		createMQTTClents(APP_NAME, phoneImei, createTime);		
		//开启服务发送心跳
		startKeepAlives();
		//成功连接，重置service状态
		setServiceStatus(true);
		
	}

	//发送定时心跳
	synchronized private void keepAlive() {
		
		LogUtil.print(PushServices.this, TAG, "周期检测心跳...", "Heart beat...");
		LogUtil.print(PushServices.this, TAG, "已连接的Mqtt对象个数为："+mConnectionList.size(), "Mqtt client count is :"+mConnectionList.size());
		
		int count = 0;
		
		if(pushURLList != null){
			count = pushURLList.size();
		}
		
		LogUtil.print(PushServices.this, TAG, "Push地址长度为:"+count, "Push URL List size :"+count);

			LogUtil.print(PushServices.this, TAG, "进行网络检测...", "network test...");
			// The checks and pings run on a pool thread because ping() blocks; this method returns
			// right after scheduling.
			ThreadPoolUtil.getInstance().execute(new Runnable() {

				@Override
				public void run() {

					//检查网络是否可用，不可用则关闭MQTT连接
					if(!isNetworkAvailable()){
						
						LogUtil.print(PushServices.this, TAG, "网络未连接，请检查网络...", "no network access...");
						
						// With no network, every client is destroyed and the list is cleared. The
						// next tick or connectivity change recreates them.
						stopAllMqtt();
						
						return;
					}else{
						
						LogUtil.print(PushServices.this, TAG, "网络有连接...", "network connected...");
					}

					//网络可用确定下当前网络是不是外网
					if(LTConstants.NEED_PING){
						
						if(!ping()){
							
							LogUtil.print(PushServices.this, TAG, "外网无法访问，请检查网络...", "The external network can not access...");
							
							stopAllMqtt();
							
							return;
						}else{
							
							LogUtil.print(PushServices.this, TAG, "外网连接正常...", "network accessed...");
							
						}
					}


					//遍历所有Mqtt对象，检测MQTT Client是否为null
					for(MqttAlarmClient mTemp : mConnectionList){

						// Clients whose inner MQTT client is null are removed, so the
						// createMQTTClents pass below sees no client for their address and builds
						// a new one.
						if(mTemp != null && mTemp.getMqttClient() == null){
							
							if(LTConstants.DEBUG_MODE){
								
								Log.i(TAG, "mClient为空");
								
								sendStatusBroadcast("MQTT Client为空");
							}														
							
							mConnectionList.remove(mTemp);						
						}						
					}

					// Tags the clients created in this pass. For example, a pass at 1000 creates a
					// client with createTime 1000, and the send loop skips it because the values
					// are equal. Clients from earlier passes, tagged 0, 1 or an older timestamp,
					// get sendKeepAlive.
					long createTime = System.currentTimeMillis();
					
					LogUtil.print(PushServices.this, TAG, "检测是否有Mqtt对象未被创建...", "check is exist mqtt don't client...");
					createMQTTClents(APP_NAME, phoneImei, createTime);

					//本次刚创建的mqtt对象不需要进行心跳操作
					
					if(mConnectionList == null){						
						LogUtil.print(PushServices.this, TAG, "mConnectionList为空，不需要发送心跳", "mConnectionList is null don't send keep alive");
						
						return;
					}
					
					for(MqttAlarmClient mTemp : mConnectionList){
						
						if(createTime != mTemp.getCreateTime()){
							
							Log.v(TAG, "start to send  keep alive");					
							mTemp.sendKeepAlive();
						}else{
							
							Log.v(TAG, "client just created");
						}
					}
				}
			});
		}

	@SuppressWarnings("deprecation")
	private void startKeepAlives() {
		
		LogUtil.print(PushServices.this, TAG, "开启周期性心跳闹钟...", "start keep alives...");
		
		Intent i = new Intent();
		
		i.setClass(this, PushServices.class);
		
		i.setAction(ACTION_KEEPALIVE);
		
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + KEEP_ALIVE_INTERVAL,
				KEEP_ALIVE_INTERVAL, pi);
	}

	@SuppressWarnings("deprecation")
	private void stopKeepAlives() {
		
		LogUtil.print(PushServices.this, TAG, "关闭周期性心跳闹钟...", "stop keep alives...");
		
		Intent i = new Intent();
		i.setClass(this, PushServices.class);
		i.setAction(ACTION_KEEPALIVE);
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmMgr.cancel(pi);
	}

	/*
	***************************************************************************************************************
	*检测网络是否可用
	**************************************************************************************************************/
	private boolean isNetworkAvailable() {
		
		// Returns true if the active network reports connected. When there is no active network or
		// it is not connected, the result of ping() is returned instead, so this call can block
		// for the ping's duration.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo info = cm.getActiveNetworkInfo();
		
		if (info == null) {
			
			LogUtil.print(PushServices.this, TAG, "网络异常，进行ping测试", "ping test ...");
			if(ping()){
				
				LogUtil.print(PushServices.this, TAG, "ping结果正常，可以连接网络", "network connected...");
				return true;
				
			}else{
				
				LogUtil.print(PushServices.this, TAG, "ping结果异常，网络无连接", "network disconnected...");
				return false;
			}
			
		}

		boolean result = info.isConnected();
		
		if (!result) {
			
			LogUtil.print(PushServices.this, TAG, "网络未连接，进行ping测试", "ping test ...");
			
			
			if(ping()){
				
				LogUtil.print(PushServices.this, TAG, "ping结果正常，可以连接网络", "network connected...");
				
				return true;
				
			}else{
				
				LogUtil.print(PushServices.this, TAG, "ping结果异常，网络无连接", "network disconnected...");
				
				return false;
			}
			
		}

		return result;
		
	}

	/**
	 * Every broadcast tears down all clients first. The receiver then reconnects through connect()
	 * if the network or a ping succeeds; otherwise it only restarts the keep-alive alarm or does
	 * nothing.
	 */
	private BroadcastReceiver mNetworkChanged = new BroadcastReceiver() {
		
		@Override
		public void onReceive(final Context context, Intent intent) {
			
			LogUtil.print(PushServices.this, TAG, "收到网络状态广播", "Network status change...");
			
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				
				LogUtil.print(PushServices.this, TAG, "▲ 网络状态改变", "Network status change...");
				
				ThreadPoolUtil.getInstance().execute(new Runnable() {
					
					@Override
					public void run() {
						
						stopAllMqtt();
						
						//检测通信网络是否可用
						if (isConnected(context) != NetState.NET_NO) {
							
							//网络连接可用,检测是否需要进检测外网
							if(LTConstants.NEED_PING){
								
								LogUtil.print(PushServices.this, TAG, "网络有连接,外网检测中...", "Connectivity changed: connected");
								
								if (ping()) {
									
									LogUtil.print(PushServices.this, TAG, "外网连接正常...", "Internet access...");
									
									connect();
									
								} else {
									
									LogUtil.print(PushServices.this, TAG, "▲ 外网无法访问,请检查网络.", "Internet can not access...");
									
									// With no external access, only the alarm is restarted, so
									// later keepAlive ticks retry the ping and create clients once
									// it succeeds.
									startKeepAlives();
								}
							}else{
								
								connect();
							}
							
							
							
						} else {
							
							LogUtil.print(PushServices.this, TAG, "▲ 无网络状态,进行ping测试.", "Connectivity changed: disconnected");
							
							// The system reports no network, but a successful ping is still taken
							// as reachable and leads to a full connect.
							if (ping()) {
								
								LogUtil.print(PushServices.this, TAG, "ping结果正常，可以连接网络", "network connected...");
								
								connect();								
							} else {
								
								LogUtil.print(PushServices.this, TAG, "ping结果异常，网络无连接", "network disconnected...");

							}
						}
					}
				});
			}
			
			// Set after the work is only scheduled and for any action, so addConnect may pass its
			// check while the first reconnect is still running.
			NetworkIsInit = true;
		}
	};
	
	/**
	 * Codes returned by isConnected; the receiver only compares the result with NET_NO.
	 */
	public interface NetState{
		public int NET_NO = 0;
		public int NET_2G = 1;
		public int NET_3G = 2;
		public int NET_4G = 3;
		public int NET_WIFI = 4;
		public int NET_UNKNOWN = 5;
	}
	
	/**
	 * Maps the active network to a NetState code. Wi-Fi gives NET_WIFI (4), and mobile with
	 * NETWORK_TYPE_LTE gives NET_4G (3). Mobile subtypes not listed, such as NETWORK_TYPE_NR, and
	 * non-Wi-Fi non-mobile types give NET_UNKNOWN (5).
	 */
	public int isConnected(Context context) {
		
		int result = NetState.NET_NO;
		
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
		
		if (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting()) {
			
			//获取网络类型，如果为空，返回无网络
			switch (activeNetInfo.getType()) {
			
			//wifi
			case ConnectivityManager.TYPE_WIFI:{
				
				result = NetState.NET_WIFI;
				
				LogUtil.print(PushServices.this, TAG, "当前为wifi网络", "wifi network ...");
				
				break;
			}
			
			//2g/3g/4g
			case ConnectivityManager.TYPE_MOBILE:{
				
				switch (activeNetInfo.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_IDEN:
				case TelephonyManager.NETWORK_TYPE_GPRS:{
					result = NetState.NET_2G;
					LogUtil.print(PushServices.this, TAG, "当前为2G网络", "2G network ...");
					break;
				}
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_HSPAP:{
					result = NetState.NET_3G;
					LogUtil.print(PushServices.this, TAG, "当前为3G网络", "3G network ...");
					break;
				}
				case TelephonyManager.NETWORK_TYPE_LTE:
					result = NetState.NET_4G;
					LogUtil.print(PushServices.this, TAG, "当前为4G网络", "4G network ...");
					break;
				default:
					result = NetState.NET_UNKNOWN;
					break;
				}
				break;
			}
			default :{
				
				result = NetState.NET_UNKNOWN;
				LogUtil.print(PushServices.this, TAG, "未知的网络", "unkonw network ...");
				break;
			}				
			}			
		}
		
		if(result == NetState.NET_NO){
			
			LogUtil.print(PushServices.this, TAG, "无网络连接", "no network ...");
		}
		
		return result;
	} 
	
	/**
	 * Runs the system ping command with three packets and a 40-second deadline against a fixed
	 * host. It returns true only when the process exits with status 0. An IOException or an
	 * interrupt gives false, and the result string is used only for the final log line.
	 */
	public static final boolean ping() {
        
        String testURL = "114.114.114.114";
        String result = null;
        
        Log.v(TAG, "Start ping...");
        
        try {
            Process p = Runtime.getRuntime().exec("ping -c 3 -w 40 "
                    + testURL);
            InputStream input = p.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            StringBuffer stringBuffer = new StringBuffer();
            String content = "";
            // All output is read before waitFor(), so the child process does not stall on a full
            // output pipe.
            while ((content = in.readLine()) != null) {
                stringBuffer.append(content);
            }
            Log.i(TAG, "---ping result content : " + stringBuffer.toString());
            int status = p.waitFor();

            if (status == 0) {
                result = "success";
                return true;
            } else {
                result = "failed";
            }
        } catch (IOException e) {
            result = "IOException";
        } catch (InterruptedException e) {
            result = "InterruptedException";
        } finally {
        	Log.i(TAG, "---ping result = " + result);
        }
        return false;
    }
	
	/**
	 * Prefixes the text with an unpadded local time. For example 9:05:03.007 becomes "9:5:3:7 --
	 * text". It is sent in the "LOG_STATUS" extra under BD_ACTION_STATUS without a package
	 * restriction.
	 */
	public void sendStatusBroadcast(String log){
		
		Intent sendIntent = new Intent(BD_ACTION_STATUS);
		
		Calendar c = Calendar.getInstance();
		
		String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String minute = String.valueOf(c.get(Calendar.MINUTE));
		String second = String.valueOf(c.get(Calendar.SECOND));
		String millisecond = String.valueOf(c.get(Calendar.MILLISECOND));
		
		log = hour +":"+minute+":"+second+":"+millisecond+" -- "+log;
		
		sendIntent.putExtra("LOG_STATUS", log);
		
		sendBroadcast(sendIntent);
	}
	
	/**
	 * Shares the BD_ACTION_STATUS action with sendStatusBroadcast, so receivers tell the two apart
	 * by extra: "CONNECT_STATUS" here and "LOG_STATUS" there.
	 */
	public void sendConnectBroadcast(String connectStatus){
		
		Intent sendIntent = new Intent(PushServices.BD_ACTION_STATUS);
		
		sendIntent.putExtra("CONNECT_STATUS", connectStatus);
		
		sendBroadcast(sendIntent);
	}
	
	@SuppressWarnings("null")
	private String[] split(String source, String div) {
        if (source == null || div == null) {
            return null;
        }

        List<String> result = new ArrayList<String>();
        int pos = 0;
        while (true) {
            pos = source.indexOf(div);
            if (pos == -1) {
                result.add(source);
                break;
            } else {
                result.add(source.substring(0, pos));
                source = source.substring(pos + div.length());
            }
        }

        return result.toArray(new String[0]);
    }
	
	/**
	 * A linear scan that asks each client whether it matches; the matching rule belongs to
	 * MqttAlarmClient.
	 */
	private boolean clientExist(String sPushIp, int nPushPort){
		
		for(MqttAlarmClient clent : mConnectionList){
			
			if(clent.clientExist(sPushIp, nPushPort))
				return true;
		}
		
		return false;
	}
	
	
	/*
	***************************************************************************************************************
	*解析推送发送来的数据并广播出去
	**************************************************************************************************************/
	private void showDeviceNotification(String msg){
		// "]|[" and "][" become "|", a remaining "[" becomes "|", and "]" is dropped. For example
		// "a|b][c]" becomes "a|b|c". At least ten fields are required; fewer throw
		// ArrayIndexOutOfBoundsException from inside the client callback. Fields 2 and 4 are not
		// read.
		String data = msg.replace("]|[", "|");
		data = data.replace("][", "|");
		data = data.replace("[", "|");
		data = data.replace("]", "");
		
		String[] temp = data.split("\\|");
		
		String filed1 = temp[6];//燃气监测
		String filed2 = temp[7];//传感器
		String filed3 = temp[8];//电量不足
		String filed4 = temp[9];//报警时间
		
		AlarmMessage alarmMessage = new AlarmMessage();
		alarmMessage.setOrgAlarmInfo(msg);
		alarmMessage.setAlarmType(1);//1.自定义
		alarmMessage.setAlarminfo("\nname:" + filed1 + "\nchannel:" + filed2 + "\nalarmtype :" + filed3 + "\nalarmtime:" + filed4);
		alarmMessage.setCompanyID(temp[0]);
		alarmMessage.setGid(temp[1]);
		alarmMessage.setTypeCode(temp[3]);
		alarmMessage.setCertificate(temp[5]);
		alarmMessage.setDeviceName(temp[6]);
		alarmMessage.setChannelId(temp[7]);
		alarmMessage.setTypeName(temp[8]);
		alarmMessage.setAlarmTime(temp[9]);
		
		Intent intent = new Intent(BD_ACTION_NAME);
		// setPackage limits delivery of the alarm broadcast to receivers in this app.
		intent.setPackage(getPackageName());
		intent.putExtra("Push_Data", alarmMessage);
		sendBroadcast(intent);
	}
	
	/**
	 * Unlike the device parser, a leftover "[" is removed instead of becoming a separator. For
	 * example "[n|c][t|time|s|g]" becomes "n|c|t|time|s|g", the six fields this method requires.
	 */
	private void show433Notification(String msg){
		String data = msg.replace("]|[", "|");
		data = data.replace("][", "|");
		data = data.replace("[", "");
		data = data.replace("]", "");
		String[] temp = data.split("\\|");
		String filed1 = temp[0];//燃气监测
		String filed2 = temp[1];//传感器
		String filed3 = temp[2];//电量不足
		String filed4 = temp[3];//报警时间
		
		AlarmMessage alarmMessage = new AlarmMessage();
	
		alarmMessage.setAlarmType(0);//0.433
		alarmMessage.setOrgAlarmInfo(msg);
		alarmMessage.setAlarminfo("\nname:" + filed1 + "\nchannel:" + filed2 + "\nalarmtype :" + filed3 + "\nalarmtime:" + filed4);
		alarmMessage.setDeviceName(temp[0]);
		alarmMessage.setChannelId(temp[1]);
		alarmMessage.setTypeName(temp[2]);
		alarmMessage.setAlarmTime(temp[3]);
		alarmMessage.setSensorName(temp[4]);
		alarmMessage.setGatewayId(temp[5]);
		Intent intent = new Intent(BD_ACTION_NAME);
		intent.setPackage(getPackageName());
		intent.putExtra("Push_Data", alarmMessage);
		
		sendBroadcast(intent);
	}
	
	private void showPromptNotification(String msg){
		// The raw message is split with no bracket cleanup and needs five fields. String.split
		// drops trailing empty strings, so "t|p|m||" yields only three fields and the read of
		// temp[3] throws.
		String[] temp = msg.split("\\|");
		String filed1 = temp[0];
		String filed2 = temp[1];
		String filed3 = temp[2];
		String filed4 = temp[3];
		String filed5 = temp[4];
		
		AlarmMessage alarmMessage = new AlarmMessage();
		
		alarmMessage.setAlarmType(2);//2.通知
		alarmMessage.setOrgAlarmInfo(msg);
		alarmMessage.setAlarminfo("\ntoken:"+filed1+"\nptype:" + filed2 + "\nmessage :" + filed3 + "\nremark:" + filed4 + "\npemname:" + filed5);
		alarmMessage.setToken(temp[0]);
		alarmMessage.setPtype(temp[1]);
		alarmMessage.setMessage(temp[2]);
		alarmMessage.setRemark(temp[3]);
		alarmMessage.setPemname(temp[4]);
		
		Intent intent = new Intent(BD_ACTION_NAME);
		intent.setPackage(getPackageName());
		intent.putExtra("Push_Data", alarmMessage);
		
		sendBroadcast(intent);
	}

	/**
	 * Replaces the single static listener; passing null turns the onStart callback off.
	 */
	public static void setStatusListener(ServiceStatusListener pStatusListener){
		
		statusListener = pStatusListener;
	}
	
	/**
	 * 添加地址动态广播接收着
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			try {
			// Both actions carry a "host:port" extra. A missing extra, a missing ":" or a
			// non-numeric port throws a RuntimeException, which is caught and printed, so a bad
			// broadcast is dropped.
			if(intent.getAction().equals(PUSHSERVICE_BROCAST_ADD_NEW_PUSH)){
				
				String infoStr = intent.getExtras().getString("addpushkey");
				
				String[] pushInfo = infoStr.split(":");
				String sPushIp = pushInfo[0];
				int nPushPort = Integer.parseInt(pushInfo[1]);
				
				addConnect(sPushIp, nPushPort);
				
			}else if(intent.getAction().equals(PUSHSERVICE_BROCAST_DEL_PUSH)){
				
				String infoStr = intent.getExtras().getString("delpushkey");
				
				String[] pushInfo = infoStr.split(":");
				String sPushIp = pushInfo[0];
				int nPushPort = Integer.parseInt(pushInfo[1]);
				
				deleteConnect(sPushIp, nPushPort);
			}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 查看其他的服务器
	 */
	private BroadcastReceiver mLookOtherReceiver = new BroadcastReceiver() {		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Starts LogService from the receiving context whenever this action arrives.
			if(intent.getAction().equals(PUSHSERVICE_BROCAST_LOOK_LOGSERVICE)){
				Intent servicelocalintent = new Intent(context, LogService.class);	
				context.startService(servicelocalintent);
			}
		}
	};
}
