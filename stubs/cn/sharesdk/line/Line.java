// Stand-in for ShareSDK (not served by Maven Central): only the members the app calls.
package cn.sharesdk.line;

/** Only its NAME is used, with ShareSDK.getPlatform. */
public class Line {

    public static final String NAME = "Line";
}
