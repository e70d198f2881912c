// Stand-in for MobSDK (not served by Maven Central): only the members the app calls.
package com.mob;

import android.content.Context;

public class MobSDK {

    /** Nothing to set up: sharing here contacts no server. */
    public static void init(Context context, String appKey, String appSecret) {
    }
}
