// Stand-in for ShareSDK (not served by Maven Central): only the members the app calls.
package cn.sharesdk.tencent.qq;

/** Only its NAME is used, with ShareSDK.getPlatform. */
public class QQ {

    public static final String NAME = "QQ";
}
