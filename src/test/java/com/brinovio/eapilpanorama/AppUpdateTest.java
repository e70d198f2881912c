/*
 * Checks the update check of the main screen against the app version that the CloudServer reports.
 * The offer is found among the shown dialogs by its message text. setUp resets ShadowDialog so
 * that dialogs from an earlier test do not count, and it turns on the proxy, which tearDown turns
 * off again. When no offer is expected, offerAfterReply polls for a bounded time instead of
 * waiting forever.
 */
package com.brinovio.eapilpanorama;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.brinovio.eapilpanorama.ui.EPMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import standin.CloudServer;

import static com.brinovio.eapilpanorama.Flow.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's update check. The version host's name stays in the code; this machine's proxy
 * setting leads it to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    private CloudServer cloud;

    @Before
    public void setUp() {
        cloud = Flow.reset();
        ShadowDialog.reset();
        Flow.proxyTo(cloud);
    }

    @After
    public void tearDown() {
        Flow.noProxy();
    }

    /**
     * The update offer on the screen, or null.
     */
    private static Dialog updateOffer() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(R.id.ep_tx_dialog_notify_message);
            // getShownDialogs still lists dialogs that were dismissed, so only one that is showing
            // and has the update message counts.
            if (dialog.isShowing() && message != null && message.getText().toString()
                    .equals(dialog.getContext().getString(R.string.ep_tx_update_app_version_message))) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Gives the check time to get its reply, then tells whether it offered an update.
     */
    private static Dialog offerAfterReply() throws InterruptedException {
        // Polls every 50 ms for up to 1.5 s, idling the main looper each time, and returns null if
        // no offer appeared.
        long end = System.currentTimeMillis() + 1500;
        while (updateOffer() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        return updateOffer();
    }

    @Test
    public void aNewerVersionIsOfferedAndOpensTheStore() throws Exception {
        cloud.setAppVersion("v_1.3.0");
        EPMainActivity main = Flow.start();
        await(() -> updateOffer() != null);
        updateOffer().findViewById(R.id.ep_btn_notify_common_first).performClick();
        // getNextStartedActivity takes the intent that the click started, which opens the store's
        // details page for this package.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
        // The offer closes once its button is clicked.
        assertNull(updateOffer());
    }

    @Test
    public void theSameOrAnOlderVersionIsNotOffered() throws Exception {
        // The test treats "v_1.2.11" as the same as or older than the app's own version.
        cloud.setAppVersion("v_1.2.11");
        Flow.start();
        assertNull(offerAfterReply());
    }

    @Test
    public void anUnreachableVersionHostOffersNothing() throws Exception {
        // With the proxy host cleared, the check can no longer reach the cloud through the proxy,
        // so the version set below is never offered.
        System.clearProperty("http.proxyHost");
        cloud.setAppVersion("v_1.3.0");
        Flow.start();
        assertNull(offerAfterReply());
    }
}
