// Stand-in for the Aliyun push SDK (not served by Maven Central): only the members the app calls.
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {

    void register(Context context, CommonCallback callback);

    /** Null until a registration has succeeded. */
    String getDeviceId();

    void setPushIntentService(Class<?> intentService);

    void turnOnPushChannel(CommonCallback callback);

    void turnOffPushChannel(CommonCallback callback);
}
