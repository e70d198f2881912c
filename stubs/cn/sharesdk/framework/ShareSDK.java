// Stand-in for ShareSDK (not served by Maven Central): only the members the app calls.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    private static final Map<String, Platform> platforms = new HashMap<>();

    /** One platform object per NAME, made on first use. */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform();
            platforms.put(name, platform);
        }
        return platform;
    }

    /** Platforms carry no numeric ids here, so every name is unknown (-1). */
    public static int platformNameToId(String name) {
        return -1;
    }
}
