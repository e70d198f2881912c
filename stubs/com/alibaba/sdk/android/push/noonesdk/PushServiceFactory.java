// Stand-in for the Aliyun push SDK (not served by Maven Central): only the members the app calls.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

/**
 * No push server here accepts app keys, so registration fails and the channel, never registered,
 * cannot be turned on or off. Results arrive later on the main thread, as from the real service.
 */
public class PushServiceFactory {

    private static final CloudPushService SERVICE = new CloudPushService() {
        @Override
        public void register(Context context, CommonCallback callback) {
            fail(callback, "no push server accepts the app key");
        }

        @Override
        public String getDeviceId() {
            return null;
        }

        @Override
        public void setPushIntentService(Class<?> intentService) {
        }

        @Override
        public void turnOnPushChannel(CommonCallback callback) {
            fail(callback, "push channel not registered");
        }

        @Override
        public void turnOffPushChannel(CommonCallback callback) {
            fail(callback, "push channel not registered");
        }
    };

    public static void init(Context context) {
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    private static void fail(final CommonCallback callback, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed("-1", message);
            }
        });
    }
}
