// Stand-in for ShareSDK's WeChat classes (not served by Maven Central): only the members the app calls.
package cn.sharesdk.wechat.utils;

/**
 * The app-defined payload of a WeChat message.
 */
public class WXAppExtendObject {
    public String extInfo;
}
