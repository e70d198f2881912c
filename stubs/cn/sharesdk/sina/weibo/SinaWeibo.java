// Stand-in for ShareSDK (not served by Maven Central): only the members the app calls.
package cn.sharesdk.sina.weibo;

/** Only its NAME is used, with ShareSDK.getPlatform. */
public class SinaWeibo {

    public static final String NAME = "SinaWeibo";
}
