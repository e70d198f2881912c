/*
 * Opens the app's camera list as ann and types invitation codes into its dialog. A code made by
 * bob's OtherPhone session adds his camera as a shared row. That row can be deleted without
 * touching ann's own camera, and five invalid codes use up the day's tries. enter types a code as
 * a keyboard would and confirms it; wrongCode also checks and closes the tries-left notice.
 */
package com.brinovio.eapilpanorama;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.brinovio.eapilpanorama.pickerview.view.VertifyCode;
import com.brinovio.eapilpanorama.ui.EPChooseDeviceActivity;
import com.brinovio.eapilpanorama.ui.EPMainActivity;
import com.brinovio.eapilpanorama.utility.dialog.EPNotifyCommonDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Cameras;
import standin.CloudServer;

import static com.brinovio.eapilpanorama.Flow.await;
import static com.brinovio.eapilpanorama.Flow.awaitTicking;
import static com.brinovio.eapilpanorama.Flow.click;
import static com.brinovio.eapilpanorama.Flow.next;
import static com.brinovio.eapilpanorama.Flow.toast;
import static com.brinovio.eapilpanorama.ListScreen.delete;
import static com.brinovio.eapilpanorama.ListScreen.rows;
import static com.brinovio.eapilpanorama.ListScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Adding a camera shared with the user by its owner's invitation code.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareCodeTest {
    private OtherPhone bob;

    @Before
    public void setUp() throws Exception {
        CloudServer cloud = Flow.reset();
        Cameras.reset();
        cloud.addUser("13800000001", "ann@example.com", "ann", Flow.md5("secret1"));
        cloud.addUser("13800000002", "bob@example.com", "bob", Flow.md5("secret2"));
        // Only bob signs in here; ann signs in through the app in each test.
        bob = new OtherPhone("bob", "secret2");
    }

    @Test
    public void addSharedCamera() throws Exception {
        String code = bob.shareCode(bob.addCamera("CODE-BOBS"));
        EPChooseDeviceActivity screen = Flow.cameraList("ann", "secret1");
        enter(screen, code);
        awaitTicking(() -> rows(screen).size() == 1);
        assertEquals("CODE-BOBS", text(rows(screen).get(0), R.id.ep_tx_remdevice_name));
        // The row for bob's camera is labelled Shared, which sets it apart from the user's own
        // cameras.
        assertEquals("Shared", text(rows(screen).get(0), R.id.ep_tx_device_share));
    }

    @Test
    public void deleteCameraJoinedWhileListOpen() throws Exception {
        // ann's own camera is bound through a second session of her account before the list opens,
        // so the list starts with one row.
        new OtherPhone("ann", "secret1").addCamera("CODE-ANNS");
        String code = bob.shareCode(bob.addCamera("CODE-BOBS"));
        EPChooseDeviceActivity screen = Flow.cameraList("ann", "secret1");
        awaitTicking(() -> rows(screen).size() == 1);
        enter(screen, code);
        awaitTicking(() -> rows(screen).size() == 2);
        // Row order is not relied on; the shared row is found by its Shared label.
        View shared = "Shared".equals(text(rows(screen).get(0), R.id.ep_tx_device_share)) ? rows(screen).get(0) : rows(screen).get(1);
        delete(shared);
        awaitTicking(() -> rows(screen).size() == 1);
        assertEquals("CODE-ANNS", text(rows(screen).get(0), R.id.ep_tx_remdevice_name));
        // Deleting the shared row must leave ann's own camera still bound.
        assertTrue(Cameras.get("CODE-ANNS").isBound());
    }

    @Test
    public void fiveWrongCodesEndTheTriesForTheDay() throws Exception {
        EPChooseDeviceActivity screen = Flow.cameraList("ann", "secret1");
        // Counts down from 4, so five wrong codes bring notices of 4, 3, 2, 1 and 0 tries left.
        for (int left = 4; left >= 0; left--) {
            wrongCode(screen, left);
        }
        click(screen.findViewById(R.id.ep_tx_invitation_code));
        // A sixth tap must give the limit toast.
        assertEquals(screen.getString(R.string.ep_tx_share_count_uper_limit), toast());

        // Still so when the list is opened again that day.
        click(screen.findViewById(R.id.ep_lr_chodev_left));
        // The main screen is started anew and the list is reopened from it, so the limit must
        // survive a fresh list screen.
        EPMainActivity main = Flow.start();
        click(main.findViewById(R.id.ep_chg_dev_connect));
        EPChooseDeviceActivity again = next(main, EPChooseDeviceActivity.class);
        // Clears the earlier limit toast, so the assertion below sees only what the reopened list
        // shows.
        ShadowToast.reset();
        click(again.findViewById(R.id.ep_tx_invitation_code));
        assertEquals(screen.getString(R.string.ep_tx_share_count_uper_limit), toast());
    }

    /**
     * Enters the code in the invitation dialog of the list, as typed on the keyboard.
     */
    private static void enter(EPChooseDeviceActivity screen, String code) throws InterruptedException {
        click(screen.findViewById(R.id.ep_tx_invitation_code));
        Dialog dialog = ShadowDialog.getLatestDialog();
        VertifyCode field = dialog.findViewById(R.id.ep_edit_dialog_invation_code);
        // The text goes in through the field's input connection, as a keyboard commits it; cursor
        // position 1 puts the cursor after the text.
        field.onCreateInputConnection(new EditorInfo()).commitText(code, 1);
        click(dialog.findViewById(R.id.ep_btn_sport_setting_wifi));
    }

    /**
     * Enters a code that opens no share and closes the notice of the tries left today.
     */
    private static void wrongCode(EPChooseDeviceActivity screen, int left) throws InterruptedException {
        // The notice from the previous try is also an EPNotifyCommonDialog, so keeping it makes
        // the wait below hold out for a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        enter(screen, "ZZZZZZ");
        await(() -> ShadowDialog.getLatestDialog() instanceof EPNotifyCommonDialog && ShadowDialog.getLatestDialog() != before);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("The invitation code is invalid. You have " + left + " attempts left today.",
                ((TextView) notice.findViewById(R.id.ep_tx_dialog_notify_message)).getText().toString());
        // Closing the notice leaves the list ready for the next try.
        click(notice.findViewById(R.id.ep_btn_notify_common_first));
    }
}
