// Stand-in for the Aliyun push SDK (not served by Maven Central): only the members the app calls.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

/** Vendor channel: not available here, so registering does nothing. */
public class GcmRegister {

    public static void register(Context context, String sendId, String applicationId) {
    }
}
