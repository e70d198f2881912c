/*
 * Handles WeChat callbacks through the ShareSDK handler activity, either launching this app or
 * showing app data carried in a message.
 */
package com.evrebex.opssee.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

/**
 * 处理微信的回调信息
 */
public class WXEntryActivity extends WechatHandlerActivity {
    /**
     * 得到包名启动程序
     */
    @Override
    public void onGetMessageFromWXReq(WXMediaMessage message) {
        if (message != null) {
            // Builds the app's own launch intent from its package name, so any non-null message
            // brings up its launch screen.
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(intent);
        }
    }

    /**
     * 微信请求显示消息时的回调
     */
    @Override
    public void onShowMessageFromWXReq(WXMediaMessage message) {
        if (message != null && message.mediaObject != null
                && (message.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) message.mediaObject;
            // Only WXAppExtendObject payloads are shown, as a short toast of their extInfo text.
            Toast.makeText(WXEntryActivity.this, obj.extInfo, Toast.LENGTH_SHORT).show();
        }
    }
}
