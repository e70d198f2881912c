/*
 * Opens the WeChat entry screen with an intent asking the app for content, and checks that it
 * starts the launcher and closes itself.
 */
package com.brinovio.eapilpanorama;

import android.content.Intent;

import com.brinovio.eapilpanorama.ui.EPMainActivity;
import com.brinovio.eapilpanorama.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * WeChat opening the app's entry screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatEntryTest {

    @Test
    public void aMessageFromWeChatBringsTheAppToTheFront() {
        // REQUEST_GET makes WechatHandlerActivity's onCreate pass the message, carrying "camera"
        // as its payload, to onGetMessageFromWXReq.
        Intent fromWeChat = new Intent().putExtra(WechatHandlerActivity.EXTRA_REQUEST, WechatHandlerActivity.REQUEST_GET)
                .putExtra(WechatHandlerActivity.EXTRA_EXT_INFO, "camera");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get();
        Intent launch = shadowOf(entry).getNextStartedActivity();
        assertEquals(EPMainActivity.class.getName(), launch.getComponent().getClassName());
        // onCreate calls finish after handling any request, so the entry screen never stays open.
        assertTrue(entry.isFinishing());
    }
}
