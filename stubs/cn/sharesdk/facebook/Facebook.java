// Stand-in for ShareSDK (not served by Maven Central): only the members the app calls.
package cn.sharesdk.facebook;

import cn.sharesdk.framework.Platform;

/** Only its NAME and its ShareParams are used. */
public class Facebook {

    public static final String NAME = "Facebook";

    public static class ShareParams extends Platform.ShareParams {
    }
}
