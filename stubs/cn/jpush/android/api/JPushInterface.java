// Stand-in for the JPush SDK (not served by Maven Central): only the members the app calls.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import standin.CloudServer;

/**
 * Keeps the alias the app registers and delivers the cloud's pushes for it to the app, as the
 * SDK's MESSAGE_RECEIVED broadcast with the message in the extra MESSAGE.
 */
public class JPushInterface {

    private static final long POLL_MILLIS = 200;
    private static volatile String alias;
    private static volatile Context appContext;
    private static Thread receiver;

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
        if (receiver == null) {
            receiver = new Thread(JPushInterface::receive, "jpush");
            receiver.setDaemon(true);
            receiver.start();
        }
    }

    public static void setAlias(Context context, int sequence, String alias) {
        // Only stored here, with no result reported back. The JPush SDK registers the alias with
        // its server and reports the outcome for the given sequence to the app's
        // JPushMessageReceiver.
        JPushInterface.alias = alias;
    }

    /** Nothing is shown in the notification bar here, so there is nothing to clear. */
    public static void clearAllNotifications(Context context) {
    }

    private static void receive() {
        while (true) {
            try {
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
            String message = alias == null ? null : CloudServer.get().pollPush(alias);
            if (message != null) {
                Intent intent = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
                intent.putExtra("cn.jpush.android.MESSAGE", message);
                intent.setPackage(appContext.getPackageName());
                appContext.sendBroadcast(intent);
            }
        }
    }
}
