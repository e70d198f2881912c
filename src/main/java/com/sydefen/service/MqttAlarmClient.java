/*
 * Keeps one MQTT connection to a host and port, subscribes it to a per-client topic built from the
 * app name and IMEI, and passes each arriving payload as a string to the ClientCallBack. The
 * constructor calls connect, which runs createMQTTConnect on a pool thread. A lost connection, a
 * failed keep-alive publish, or a publish attempt with no connected client calls reConnect.
 * reConnect drops the client, sleeps CONNECT_INTERIVAL on a pool thread, then connects again.
 * lastConnectFinish stops a reconnect while a connect task is running, and IsClose, once
 * destoryMqtt sets it, stops any later connect from keeping a client.
 */
package com.sydefen.service;

import android.util.Log;

import com.sydefen.utils.LogUtil;
import com.sydefen.utils.ThreadPoolUtil;
import com.ibm.mqtt.IMqttClient;
import com.ibm.mqtt.MqttClient;
import com.ibm.mqtt.MqttException;
import com.ibm.mqtt.MqttNotConnectedException;
import com.ibm.mqtt.MqttPersistence;
import com.ibm.mqtt.MqttPersistenceException;
import com.ibm.mqtt.MqttSimpleCallback;

/**
 * android 连接到服务端 MQTT服务端处理工具类, 1.建立MQTT连接并订阅专属主题, 2.在线程池中执行连接与重连.
 * 为了将消息给客户端， 使用了回调机制
 */
public class MqttAlarmClient {
	private static final String TAG = "MqttAlarmClient";
	private String IMEI;
	private String APPName;
	private String hostName;
	private int PORT;
	private ClientCallBack callBack;
	private PushServices parentService;
	private IMqttClient mqttClient = null;
	/**
	 * Used both as the client id for connect and as the subscribed topic; app "demo" and IMEI
	 * "123" give "demo/123".
	 */
	private String clientToken;// 主题
	private MqttCallback mqttCallback;
	private MqttPersistence MQTT_PERSISTENCE = null;// 持久性
	/**
	 * 2 * 60 = 120, passed to connect as the keep-alive interval, which MQTT counts in seconds.
	 */
	private short MQTT_KEEP_ALIVE = 2 * 60;
	/**
	 * Milliseconds, passed to Thread.sleep before each reconnect.
	 */
	private long CONNECT_INTERIVAL = 500; // 重连时的间隔
	/**
	 * One QoS entry per subscribed topic; subscribeToTopic passes a single topic, so the array
	 * holds one value.
	 */
	private int[] MQTT_QUALITIES_OF_SERVICE = { 0 };
	/**
	 * Only stored and returned here; nothing in this class sets it.
	 */
	private long createTime = 0;
	/**
	 * Set false when a pooled connect task starts and true in its finally block; reConnect returns
	 * early while it is false.
	 */
	private boolean lastConnectFinish = true; // 上次连接操作是否执行完毕
	/**
	 * Never reset once destoryMqtt sets it.
	 */
	private boolean IsClose = false;

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public IMqttClient getMqttClient() {
		return mqttClient;
	}

	public interface ClientCallBack {
		public void showMessage(String mesage);

		public boolean getNetworkStatus();
	}

	
	/**
	 * Returns before the connection exists because connect only queues the work, so getMqttClient
	 * can still return null right after construction.
	 */
	public MqttAlarmClient(String host, int port, String appName, String imei,
			PushServices service, ClientCallBack callBack) {
		this.hostName = host;
		this.PORT = port;
		this.APPName = appName;
		this.IMEI = imei;
		this.callBack = callBack;
		parentService = service;
		mqttCallback = new MqttCallback();
		clientToken = APPName + "/" + IMEI;
		connect();
	}

	/**
	 * Does nothing when no client exists; callers clear mqttClient themselves after this returns.
	 */
	private void disconnect() {
		LogUtil.print(parentService,TAG,"断开MQTT的连接:" + hostName + ":" + PORT,"disconnected:" + hostName + ":" + PORT); 
		try {
			if (mqttClient != null) {
				mqttClient.disconnect();
			}
		} catch (MqttPersistenceException e) {
			Log.e(TAG, "MqttException"
					+ (e.getMessage() != null ? e.getMessage() : " NULL"), e);
		}
	}

	/**
	 * With no connected client this only logs and returns without throwing, so createMQTTConnect
	 * carries on.
	 */
	private void subscribeToTopic(String topicName) throws MqttException {

		if ((mqttClient == null) || (mqttClient.isConnected() == false)) {
			Log.e(TAG, "Connection error ："
					+ "No connection");
		} else {
			String[] topics = { topicName };
			mqttClient.subscribe(topics, MQTT_QUALITIES_OF_SERVICE);
		}

	}

	/**
	 * With no connected client the message is not sent: a reconnect starts and the method returns
	 * normally. Otherwise it publishes with QoS 0 and the retained flag set.
	 */
	private void publishToTopic(String topicName, String message)
			throws MqttNotConnectedException, MqttException,
			MqttPersistenceException, InterruptedException,
			IllegalArgumentException {
		if ((mqttClient == null) || (mqttClient.isConnected() == false)) {
			LogUtil.print(parentService,TAG,"MQTT对象 " + hostName + ":" + PORT + " 没有连接...", hostName + ":" + PORT + " disconnection");
			LogUtil.print(parentService,TAG,"开始重连...", "reconnect...");
			reConnect();
		} else {
			Log.v(TAG, "start publish...");
			boolean ret = mqttClient.publish(topicName, message.getBytes(), 0,
					true);
			Log.v(TAG, "publish ret = " + ret);
		}
	}

	private void createMQTTConnect() throws Exception {
		LogUtil.print(parentService,TAG,"开始创建MQTT对象:" + hostName + ":" + PORT,"start create:" + hostName + ":" + PORT + ",Token:" + clientToken);
		String mqttConnSpec = "tcp://" + hostName + "@" + PORT;
		// 连接串格式: tcp://服务器地址@MQTT端口号
		IMqttClient client = MqttClient.createMqttClient(mqttConnSpec,
				MQTT_PERSISTENCE);
		// Blocks this pool thread until connected or failed, with a clean session (true).
		client.connect(clientToken, true, MQTT_KEEP_ALIVE);
		// Shares the lock with destoryMqtt, so a destroy that ran while connect was blocking makes
		// the fresh client disconnect instead of being stored.
		synchronized (this) {
			if (IsClose) {
				client.disconnect();
				return;
			}
			mqttClient = client;
		}
		// 注册接收消息
		client.registerSimpleHandler(mqttCallback);
		// 订阅自己的专属主题
		subscribeToTopic(clientToken);
		
		if (mqttClient.isConnected() == true) {
			LogUtil.print(parentService,TAG,"已经与MQTT对象:" + hostName + ":" + PORT
							+ " 建立连接,token:" + clientToken, "Connection established to " + hostName + " on topic:" + clientToken) ;
		}
	}

	/**
	 * Synchronized so it cannot slip between the IsClose check and the store in createMQTTConnect.
	 */
	public synchronized void destoryMqtt() {
		IsClose = true;
		disconnect();
		mqttClient = null;
	}

	/**
	 * The reconnect itself is queued; this returns at once and never blocks on the sleep.
	 */
	private synchronized void reConnect() {
		Log.v(TAG, "on reconnect...");
		if (!lastConnectFinish) {
			Log.v(TAG, "waiting last connect finish...");
			return;
		}
		disconnect();
		mqttClient = null;
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(CONNECT_INTERIVAL);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// Checked again after the sleep, because destoryMqtt may have run during the wait.
				if (IsClose == false)
					connect();
			}
		});

	}

	/**
	 * Each call queues a new task; nothing here stops two connect tasks from running at once.
	 */
	private void connect() {
		LogUtil.print(parentService,TAG,"开始MQTT的连接:"+hostName+":"+PORT,"start mqtt connect:" + hostName + ":" + PORT);
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				lastConnectFinish = false;
				try {
					createMQTTConnect();
				} catch (MqttException e) {
					LogUtil.print(parentService,TAG,"▲与:" + hostName + ":" + PORT + " 连接失败,请检查网络或服务端是否开启.", 
							"new " + hostName + " err " + e.getMessage());
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					lastConnectFinish = true;
				}
			}
		});
	}

	class MqttCallback implements MqttSimpleCallback {

		public void connectionLost() throws Exception {// 连接丢失
			LogUtil.print(parentService,TAG,"▲" + hostName + ":" + PORT
							+ "连接丢失.", hostName + ":" + PORT + " connection lost");
			// If the network status is false, nothing reconnects here; the next sendKeepAlive then
			// finds no client and calls reConnect.
			mqttClient = null;
			if (callBack.getNetworkStatus() == true) {
				LogUtil.print(parentService,TAG,"进行重连...", "start reconnect...");
				reConnect();
			}
		}

		public void publishArrived(String topicName, byte[] payload, int Qos,
				boolean retained) throws Exception {
			// Decodes with the platform default charset.
			String messageStr = new String(payload);
			callBack.showMessage(messageStr);
		}

	}

	public void sendKeepAlive() {
		LogUtil.print(parentService,TAG,"进入 MqttClient sendKeepAlive 方法","start MqttClient sendKeepAlive");
		try {
			// For app "demo" the topic is "demo/keepalive".
			String topic = APPName + "/keepalive";
			publishToTopic(topic, "message");// 这里的消息没有意义
		} catch (Exception e) {
			LogUtil.print(parentService, TAG, "▲ MQTT心跳失败...", "▲ sendKeepAlive failed");
			Log.e(TAG, "on keep alive err \\n"
					+ (e.getMessage() != null ? e.getMessage() : "NULL"));
			reConnect();
			return;
		}
		LogUtil.print(parentService,TAG,"MQTT对象 " + hostName + ":" + PORT + " 保持连接中...", hostName + ":" + PORT +" alive...");
	}

	/**
	 * Host is compared with equals, so a null hostName argument throws NullPointerException.
	 */
	public boolean clientExist(String hostName, int port) {
		return hostName.equals(this.hostName) && port == this.PORT;
	}

}
