/*
 * Builds the user-rights screen, whose injected fields are filled by BrinovioActivity, and checks
 * both that they were filled and that a wired click handler runs. The title text and the WebView's
 * loaded page show the fields were set, and clicking the left-hand button finishes the screen.
 */
package com.brinovio.eapilpanorama;

import android.widget.TextView;

import com.brinovio.eapilpanorama.ui.EPActivityUserRights;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * BrinovioActivity fills the @ViewInject fields and wires their click handlers.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewInjectTest {

    @Test
    public void injectedViewsAreFilledAndTheirClickHandlerRuns() {
        // setup takes the activity through create, start and resume, so onResume has already
        // written the title.
        EPActivityUserRights activity = Robolectric.buildActivity(EPActivityUserRights.class).setup().get();
        // onResume writes the title through its injected field.
        TextView title = activity.findViewById(R.id.ep_tx_chodev_middle);
        assertEquals(activity.getString(R.string.ep_tx_user_privacy), title.getText().toString());
        // The shadow records the last URL loaded, here a local asset page.
        assertEquals("file:///android_asset/local_en.html", shadowOf(activity.<android.webkit.WebView>findViewById(R.id.ep_webview)).getLastLoadedUrl());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.ep_lr_chodev_left).performClick();
        assertTrue(activity.isFinishing());
    }
}
