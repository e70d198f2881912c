// Stand-in for ShareSDK (not served by Maven Central): only the members the app calls.
package cn.sharesdk.twitter;

import cn.sharesdk.framework.Platform;

/** Only its NAME and its ShareParams are used. */
public class Twitter {

    public static final String NAME = "Twitter";

    public static class ShareParams extends Platform.ShareParams {
    }
}
