/*
 * Clicks the vendor links on the launcher's device tab and account tab, and checks that each one
 * starts a VIEW intent for the vendor's web address, read from the activity's record of started
 * intents.
 */
package com.brinovio.eapilpanorama;

import android.content.Intent;

import com.brinovio.eapilpanorama.ui.EPMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The vendor's links on the device and account tabs open the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class VendorLinkTest {

    @Test
    public void theLinksOpenTheBrowser() {
        EPMainActivity main = Flow.start();
        main.findViewById(R.id.ep_tx_learn_more).performClick();
        // getNextStartedActivity takes the oldest started intent off the queue, so each click is
        // checked against its own intent.
        Intent learnMore = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, learnMore.getAction());
        assertEquals("http://www.vendor.example", learnMore.getDataString());

        // The account tab is opened first, since the home link is on that tab.
        main.findViewById(R.id.ep_lr_account).performClick();
        main.findViewById(R.id.epl_home).performClick();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, home.getAction());
        assertEquals("http://www.vendor-home.example", home.getDataString());
    }
}
