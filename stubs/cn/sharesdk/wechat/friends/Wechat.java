// Stand-in for ShareSDK (not served by Maven Central): only the members the app calls.
package cn.sharesdk.wechat.friends;

/** Only its NAME is used, with ShareSDK.getPlatform. */
public class Wechat {

    public static final String NAME = "Wechat";
}
