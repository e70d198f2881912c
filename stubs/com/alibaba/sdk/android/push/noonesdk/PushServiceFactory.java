// Stand-in for the Aliyun push SDK (not served by Maven Central): only the members the app calls.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.MessageReceiver;

import org.json.JSONObject;

import java.util.UUID;

import standin.AlarmServer;

/**
 * The push service: register gives the phone its device id, whatever app key the app holds; from
 * then on what the servers send to that id (standin.AlarmServer) is delivered, while the channel
 * is on, to the app as the SDK does: a notification broadcast (MessageReceiver.ACTION) to the
 * app's receiver, or to the intent service that the app set. Results arrive later on the main
 * thread, as from the real service.
 */
public class PushServiceFactory {

    private static final long POLL_MILLIS = 200;
    private static volatile Context appContext;
    private static volatile String deviceId;
    private static volatile Class<?> intentService;
    private static volatile boolean channelOn = true;
    private static int notificationId;
    private static Thread receiver;

    private static final CloudPushService SERVICE = new CloudPushService() {
        @Override
        public void register(Context context, CommonCallback callback) {
            synchronized (PushServiceFactory.class) {
                appContext = context.getApplicationContext();
                if (deviceId == null) {
                    deviceId = UUID.randomUUID().toString().replace("-", "");
                }
                if (receiver == null) {
                    receiver = new Thread(PushServiceFactory::receive, "alipush");
                    receiver.setDaemon(true);
                    receiver.start();
                }
            }
            answer(callback, true, "success");
        }

        @Override
        public String getDeviceId() {
            return deviceId;
        }

        @Override
        public void setPushIntentService(Class<?> service) {
            intentService = service;
        }

        @Override
        public void turnOnPushChannel(CommonCallback callback) {
            switchChannel(callback, true);
        }

        @Override
        public void turnOffPushChannel(CommonCallback callback) {
            switchChannel(callback, false);
        }
    };

    /**
     * Empty here, so getCloudPushService works without it, whereas with the Aliyun SDK init must
     * run first.
     */
    public static void init(Context context) {
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    private static void switchChannel(CommonCallback callback, boolean on) {
        if (deviceId != null) {
            channelOn = on;
        }
        answer(callback, deviceId != null, deviceId != null ? "success" : "push channel not registered");
    }

    private static void answer(final CommonCallback callback, final boolean ok, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.onSuccess(message);
                } else {
                    callback.onFailed("-1", message);
                }
            }
        });
    }

    /** Takes what was sent to this device id; a notification that comes while the channel is off is lost. */
    private static void receive() {
        while (true) {
            try {
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
            String body = AlarmServer.get().pollPush(deviceId);
            if (body != null && channelOn) {
                deliver(body);
            }
        }
    }

    private static void deliver(String body) {
        Intent intent = intentService == null ? new Intent(MessageReceiver.ACTION).setPackage(appContext.getPackageName())
                : new Intent(appContext, intentService);
        intent.putExtra("title", "");
        intent.putExtra("summary", body);
        try {
            intent.putExtra("extraMap", new JSONObject().put("pushBody", body)
                    .put("_ALIYUN_NOTIFICATION_ID_", String.valueOf(++notificationId)).toString());
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        if (intentService == null) {
            appContext.sendBroadcast(intent);
        } else {
            appContext.startService(intent);
        }
    }
}
