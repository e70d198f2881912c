// Stand-in for ShareSDK (not served by Maven Central): only the members the app calls.
package cn.sharesdk.google;

/** Only its NAME is used, with ShareSDK.getPlatform. */
public class GooglePlus {

    public static final String NAME = "GooglePlus";
}
