// Stand-in for ShareSDK's WeChat classes (not served by Maven Central): only the members the app calls.
package cn.sharesdk.wechat.utils;

/**
 * A message WeChat hands to the app, carrying one media object.
 */
public class WXMediaMessage {
    public Object mediaObject;
}
