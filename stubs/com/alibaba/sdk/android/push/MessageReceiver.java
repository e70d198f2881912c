// Stand-in for the Aliyun push SDK (not served by Maven Central): only the members the app calls.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The app's push receiver, declared in its manifest for the action RECEIVE. The push stand-in
 * (noonesdk.PushServiceFactory) broadcasts each notification with the extras title, summary and
 * extraMap (a JSON object of strings); onReceive hands it to onNotification as the SDK does.
 */
public abstract class MessageReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.alibaba.sdk.android.push.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        onHandleCall(context, intent);
        if (ACTION.equals(intent.getAction())) {
            // Only the RECEIVE action leads anywhere, and only to onNotification. The Aliyun SDK's
            // receiver also dispatches messages, openings and removals to the other callbacks.
            onNotification(context, intent.getStringExtra("title"), intent.getStringExtra("summary"),
                    extraMap(intent.getStringExtra("extraMap")));
        }
    }

    /** The extras of a notification, from their JSON text. */
    static Map<String, String> extraMap(String json) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    protected void onHandleCall(Context context, Intent intent) {
    }

    protected void onConnectionStatusChanged(boolean connected) {
    }

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onMessage(Context context, CPushMessage message);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary,
            Map<String, String> extraMap, int openType, String openActivity, String openUrl);

    protected abstract void onNotificationRemoved(Context context, String messageId);
}
