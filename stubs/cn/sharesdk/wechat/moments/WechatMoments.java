// Stand-in for ShareSDK (not served by Maven Central): only the members the app calls.
package cn.sharesdk.wechat.moments;

/** Only its NAME is used, with ShareSDK.getPlatform. */
public class WechatMoments {

    public static final String NAME = "WechatMoments";
}
