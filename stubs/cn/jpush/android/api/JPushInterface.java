// Stand-in for the JPush SDK (not served by Maven Central): only the members the app calls.
package cn.jpush.android.api;

import android.content.Context;

/**
 * Keeps the alias the app registers, so a push stand-in can address it; delivers nothing itself.
 */
public class JPushInterface {

    private static volatile String alias;

    public static void init(Context context) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    /** The alias last given to setAlias, or null. */
    public static String getAlias() {
        return alias;
    }

    /** Nothing is delivered here, so there is no notification to clear. */
    public static void clearAllNotifications(Context context) {
    }
}
