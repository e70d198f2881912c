/*
 * Drives the push module's TestActivity under Robolectric against an MQTT broker on a free local
 * port and the cloud server from Flow. It checks connecting, keep-alive, reconnecting, stopping,
 * alarm delivery, camera registration and history queries. setUp picks the port and writes it into
 * url_list, but the broker starts only when a test calls startBroker, so a test can watch the
 * service fail first. Start and stop requests queue as started-service intents and reach
 * PushServices only through serve, which keeps one ServiceController between calls. Results are
 * read back from the module's broadcast intents (logged) and INFO log lines (received), and
 * tearDown stops the service and waits for the broker to empty before shutting it down.
 */
package com.brinovio.eapilpanorama;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.sydefen.LTPushSevices;
import com.sydefen.service.PushServices;
import com.sydefen.test.TestActivity;
import com.sydefen.testing.R;
import com.sydefen.utils.PreferenceUtil;

import io.moquette.broker.Server;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.CloudServer;

import static com.brinovio.eapilpanorama.Flow.await;
import static com.brinovio.eapilpanorama.Flow.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The MQTT alarm-push module, from its own screen: its service connects to a broker on this
 * machine (Moquette, started here; the module's url_list setting names it), the screen registers
 * cameras with the alarm-set host and asks the history host, whose fixed names the proxy setting
 * leads to the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MqttPushTest {
    /**
     * The broker must see this as the service's client ID (checked in connected), and alarms are
     * published to it; its digits match the device ID set in setUp.
     */
    private static final String TOPIC = "Panoram/864000000000001";
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer cloud;
    private Server broker;
    /**
     * Chosen in setUp and shared by url_list, startBroker and alarmServer, so all three agree on
     * one address.
     */
    private int port;
    /**
     * Null until serve handles the first intent, and again after the service stops itself;
     * tearDown skips stopping when it is null.
     */
    private ServiceController<PushServices> service;
    /**
     * Grows with every command across the test, so each startCommand gets a new start ID.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        // Flow.reset gives this test's cloud server, and proxyTo then sends the module's fixed
        // host names to it.
        cloud = Flow.reset();
        Flow.proxyTo(cloud);
        // The permission and device ID let the module read the phone ID that TOPIC ends with.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("864000000000001");
        // Binding port 0 lets the system pick a free port; the try closes the socket at once so
        // the broker can bind that port later.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Only the address is stored here; nothing listens there until startBroker, which
        // brokerNotRunningThenUp relies on.
        PreferenceUtil.putSetList(app, "url_list", Set.of("127.0.0.1:" + port));
        // The phone's network is up: the system's sticky broadcast that a receiver gets as it registers.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            // A service still running keeps its broker connection open, so the broker's client
            // list would not empty below.
            LTPushSevices.getSingleton().ActionStop(app);
            serve();
        }
        if (broker != null) {
            // stopServer runs only after every client, including alarmServer connections, has
            // left.
            await(() -> broker.listConnectedClients().isEmpty());
            broker.stopServer();
        }
        Flow.noProxy();
    }

    @Test
    public void startConnectKeepAliveStop() throws Exception {
        startBroker();
        connected(start());
        // Capacity one: offer keeps the first keep-alive payload and drops any later ones.
        BlockingQueue<String> keepAlive = new ArrayBlockingQueue<>(1);
        MqttClient watcher = alarmServer();
        watcher.subscribe("Panoram/keepalive", (topic, message) -> keepAlive.offer(new String(message.getPayload())));
        // Fired only after the subscription, so the keep-alive it triggers has a listener.
        fireKeepAlive();
        // poll returns null after ten seconds with nothing received, and the equality then fails.
        assertEquals("message", keepAlive.poll(10, TimeUnit.SECONDS));
        watcher.disconnect();

        // ActionStop only queues an intent; serve delivers it, and the disconnect is then awaited
        // at the broker.
        LTPushSevices.getSingleton().ActionStop(app);
        serve();
        await(() -> broker.listConnectedClients().isEmpty());
        // Exactly one disconnect for this address: the stop must neither leave a second connection
        // nor repeat the disconnect.
        assertEquals(1, logged("disconnected:127.0.0.1:" + port));
        assertTrue(logged("STATUS_STOP") > 0);
    }

    @Test
    public void registerCameras() throws Exception {
        TestActivity screen = start();
        click(screen.findViewById(R.id.button1));
        // A toast ending in 1 means the alarm-set host accepted the request, and the cloud then
        // holds flag "1" for the camera under this topic.
        await(() -> "设置结果：1".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", cloud.alarmPush().pushFlag(TOPIC, "bl090c7ea8"));
        // The second request shows the same text, so the old toast must be cleared or the next
        // wait would pass at once.
        ShadowToast.reset();
        click(screen.findViewById(R.id.button4));
        await(() -> "设置结果：1".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", cloud.alarmPush().pushFlag(TOPIC, "bl090c7ea8"));
    }

    @Test
    public void alarmSetHostRefusesUnregisteredCamera() throws Exception {
        click(start().findViewById(R.id.button3));
        // Result 4 comes back for a camera the cloud does not know, and no flag is recorded for
        // it.
        await(() -> "设置结果：4".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(cloud.alarmPush().pushFlag(TOPIC, "jaldezo014"));
    }

    @Test
    public void alarmsReachReceiver() throws Exception {
        startBroker();
        connected(start());
        MqttClient alarms = alarmServer();
        // The first two payloads carry bracketed fields, from which the receiver takes name,
        // channel and time from the first, second and fourth brackets (e.g. Gas, 2, 202612141331);
        // the third has no brackets and yields null for all three.
        alarms.publish(TOPIC, "LT4a7a46c6cab26|bl090c7ea8|0|12|0|C1[bl090c7ea8-N][1][Motion][202612141330]".getBytes(), 0, false);
        alarms.publish(TOPIC, "[Gas][2][LowBattery][202612141331][Kitchen][GW01]".getBytes(), 0, false);
        alarms.publish(TOPIC, (TOPIC + "|3|Camera offline|bl090c7ea8|pem").getBytes(), 0, false);
        alarms.disconnect();
        // QoS 0 gives no delivery receipt, so the test waits until all three receiver lines are
        // logged; they keep publish order.
        await(() -> received("名称：").size() == 3);
        assertEquals(List.of("名称：bl090c7ea8-N", "名称：Gas", "名称：null"), received("名称："));
        assertEquals(List.of("通道：1", "通道：2", "通道：null"), received("通道："));
        assertEquals(List.of("时间：202612141330", "时间：202612141331", "时间：null"), received("时间："));
    }

    @Test
    public void brokerNotRunningThenUp() throws Exception {
        TestActivity screen = start();
        // With no broker yet, the connect fails and the module broadcasts an error for the
        // address.
        LTPushSevices.getSingleton().ActionStart(screen.getApplicationContext());
        serve();
        await(() -> logged("new 127.0.0.1 err") > 0);
        startBroker();
        // Once the broker is up on the same port, firing the keep-alive alarm must lead to exactly
        // one established connection.
        fireKeepAlive();
        await(() -> established() == 1);
    }

    @Test
    public void connectionLostAndRestored() throws Exception {
        startBroker();
        connected(start());
        // The broker finds the service's connection by its client ID, TOPIC, and returns false if
        // there is no such client.
        assertTrue(broker.disconnectClient(TOPIC));
        // One lost-connection message and a second established message show the service
        // reconnected without any keep-alive being fired.
        await(() -> logged("127.0.0.1:" + port + " connection lost") == 1 && established() == 2);
        MqttClient alarms = alarmServer();
        alarms.publish(TOPIC, "[Smoke][3][Alarm][202612141340][Hall][GW02]".getBytes(), 0, false);
        alarms.disconnect();
        // Equality with a single line shows the alarm came over the restored connection and was
        // not delivered twice.
        await(() -> received("名称：").equals(List.of("名称：Smoke")));
    }

    @Test
    public void historyAlarmFiles() throws Exception {
        // Seeds one alarm file for the camera, so the history reply has an entry to return.
        cloud.alarmPush().addAlarmFile(213268, "bl090c7ea8", "2026-12-14 13:30:00", "a.jpg", "x_20261214133000");
        click(start().findViewById(R.id.button5));
        // The reply is logged at INFO with this prefix; its JSON must hold the seeded alarm ID and
        // file name.
        await(() -> !received("返回：").isEmpty());
        String reply = received("返回：").get(0);
        assertTrue(reply, reply.contains("\"alarmId\":213268") && reply.contains("a.jpg"));
        assertTrue(reply, !reply.contains("213306"));
    }

    private static TestActivity start() {
        return Robolectric.buildActivity(TestActivity.class).setup().get();
    }

    /** Starts the push service as an app using the module does. */
    private void connected(TestActivity screen) throws Exception {
        LTPushSevices.getSingleton().ActionStart(screen.getApplicationContext());
        serve();
        await(() -> established() == 1);
        // Only one client is connected at this point, so the first one listed is the service.
        assertEquals(TOPIC, broker.listConnectedClients().iterator().next().getClientID());
    }

    private void startBroker() throws Exception {
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", String.valueOf(port));
        // Only the TCP listener is started; anonymous login lets the service and alarmServer
        // connect without credentials, and no persistence is kept between tests.
        config.setProperty("websocket_port", "disabled");
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        broker = new Server();
        broker.startServer(config);
    }

    /** The alarm server's own connection to the broker. */
    private MqttClient alarmServer() throws Exception {
        // Its client ID differs from TOPIC, so connecting does not push the service's session off
        // the broker.
        MqttClient client = new MqttClient("tcp://127.0.0.1:" + port, "alarm-server", new MemoryPersistence());
        client.connect();
        return client;
    }

    /** Hands the intents sent to the push service to it, as the system would. */
    private void serve() {
        Intent intent;
        // Drains every queued start request in order, including ones queued while earlier intents
        // were handled.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                // The controller is built from the first intent and then reused, so one
                // PushServices instance handles later commands, as on a device.
                service = Robolectric.buildService(PushServices.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
            // After stopSelf the service is destroyed and dropped, so onDestroy runs and the next
            // intent builds a new service.
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
        }
    }

    /** The keep-alive alarm that the service set goes off. */
    private void fireKeepAlive() throws Exception {
        // Sends the pending intent of the next scheduled alarm; serve then delivers any service
        // start it queued.
        shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        serve();
    }

    /** How many of the push service's status and connect messages so far hold the text. */
    private int logged(String text) {
        LTPushSevices push = LTPushSevices.getSingleton();
        int count = 0;
        // Loops over a copy of the broadcast list; each intent counts once however often the text
        // appears. A match in either message counts, and a null message joins as the text "null".
        for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            count += (push.getStatusMessage(intent) + push.getConnectMessage(intent)).contains(text) ? 1 : 0;
        }
        return count;
    }

    private int established() {
        return logged("Connection established to 127.0.0.1 on topic:" + TOPIC);
    }

    /** What the app logged starting with the given text, e.g. what PushReceiver logged of each alarm. */
    private static List<String> received(String start) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only INFO entries count, matched by prefix and returned in the order they were
            // logged.
            if (item.type == Log.INFO && item.msg.startsWith(start)) {
                lines.add(item.msg);
            }
        }
        return lines;
    }
}
