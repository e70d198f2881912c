// Stand-in for ShareSDK's WeChat classes (not served by Maven Central): only the members the app calls.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

/**
 * The screen WeChat opens in the app. The request comes in the intent: EXTRA_REQUEST is
 * REQUEST_GET (WeChat asks the app for content) or REQUEST_SHOW (the app is to show a message),
 * with the app-defined payload in EXTRA_EXT_INFO.
 */
public class WechatHandlerActivity extends Activity {
    public static final String EXTRA_REQUEST = "wechat.request";
    public static final String EXTRA_EXT_INFO = "wechat.ext_info";
    public static final String REQUEST_GET = "get";
    public static final String REQUEST_SHOW = "show";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXMediaMessage message = new WXMediaMessage();
        String extInfo = getIntent().getStringExtra(EXTRA_EXT_INFO);
        if (extInfo != null) {
            WXAppExtendObject object = new WXAppExtendObject();
            object.extInfo = extInfo;
            message.mediaObject = object;
        }
        String request = getIntent().getStringExtra(EXTRA_REQUEST);
        if (REQUEST_GET.equals(request)) {
            onGetMessageFromWXReq(message);
        } else if (REQUEST_SHOW.equals(request)) {
            onShowMessageFromWXReq(message);
        }
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage message) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage message) {
    }
}
