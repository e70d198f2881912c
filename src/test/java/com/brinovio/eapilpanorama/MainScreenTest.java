/*
 * Starts EPMainActivity under Robolectric and checks the launcher. Its three-page EPViewPager is
 * switched by the equipment, local and account buttons, and their checkboxes follow the selection.
 * The local tab will not open without storage permission. A privacy dialog shows on start until
 * its box is ticked and confirmed, and after that it no longer appears on later starts.
 */
package com.brinovio.eapilpanorama;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import org.robolectric.RuntimeEnvironment;

import com.brinovio.eapilpanorama.ui.EPActivityUserRights;
import com.brinovio.eapilpanorama.ui.EPMainActivity;
import com.brinovio.eapilpanorama.utility.EPViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.brinovio.eapilpanorama.Flow.click;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the application, the launcher with its three tabs, and the privacy dialog it shows
 * until the terms are accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private EPMainActivity start() {
        // setup runs create, start and resume, so the views and any dialog shown on start exist on
        // return.
        return Robolectric.buildActivity(EPMainActivity.class).setup().get();
    }

    @Test
    public void launcherSwitchesBetweenItsThreeTabs() {
        Application app = RuntimeEnvironment.getApplication();
        // The local tab opens only with these grants, as localTabWaitsForStoragePermission shows.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        EPMainActivity activity = start();
        EPViewPager pager = activity.findViewById(R.id.ep_dev_main_pager);
        // Pages are equipment 0, local 1 and account 2, as the clicks below show.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(((CheckBox) activity.findViewById(R.id.ep_imb_equip)).isChecked());

        activity.findViewById(R.id.ep_lr_account).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(((CheckBox) activity.findViewById(R.id.ep_imb_account)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.ep_imb_equip)).isChecked());

        activity.findViewById(R.id.ep_lr_local).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((CheckBox) activity.findViewById(R.id.ep_imb_local)).isChecked());

        activity.findViewById(R.id.ep_lr_equip).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void localTabWaitsForStoragePermission() {
        EPMainActivity activity = start();
        EPViewPager pager = activity.findViewById(R.id.ep_dev_main_pager);
        activity.findViewById(R.id.ep_lr_local).performClick();
        // Without the grants the pager stays on the equipment page.
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void privacyDialogShowsUntilTheTermsAreAccepted() throws InterruptedException {
        EPMainActivity activity = start();
        // The dialog is shown during start, so it is already the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());

        // The link opens the privacy page.
        click(dialog.findViewById(R.id.ep_tx_user_rights));
        // The click only records the intent, which getNextStartedActivity reads without launching
        // the page.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EPActivityUserRights.class.getName(), next.getComponent().getClassName());

        // Confirming without the box ticked keeps the dialog up.
        click(dialog.findViewById(R.id.rl_confirm_bind));
        assertTrue(dialog.isShowing());

        ((CheckBox) dialog.findViewById(R.id.ep_check_user_rights)).setChecked(true);
        click(dialog.findViewById(R.id.rl_confirm_bind));
        assertFalse(dialog.isShowing());

        // Clearing the recorded dialogs lets a fresh start prove none is shown once the terms are
        // accepted, so the acceptance outlives the first activity.
        ShadowDialog.reset();
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
