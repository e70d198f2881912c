/*
 * Signs the phone in through the app under Robolectric, then acts as other sessions through
 * OtherPhone against the cloud, so that the cloud's pushes reach the screens left open. Setup
 * registers two accounts, with one OtherPhone signed in on each. Each test sets off an event from
 * another session: a second sign-in, a share code being used, or a shared camera being shut down
 * or unshared. It then waits for the dialog, toast, logout or finished activity that the event
 * should cause.
 */
package com.brinovio.eapilpanorama;

import android.Manifest;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovio.eapilpanorama.services.EPPullCameraShotLTService;
import com.brinovio.eapilpanorama.services.EPRemoteSearchService;
import com.brinovio.eapilpanorama.ui.EPChooseDeviceActivity;
import com.brinovio.eapilpanorama.ui.EPLoginActivity;
import com.brinovio.eapilpanorama.ui.EPMainActivity;
import com.brinovio.eapilpanorama.ui.EPRemotePlayActivity;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.dialog.EPDeleteDialog;
import com.brinovio.eapilpanorama.utility.dialog.EPNotifyCommonDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Cameras;
import standin.CloudServer;

import static com.brinovio.eapilpanorama.Flow.await;
import static com.brinovio.eapilpanorama.Flow.awaitTicking;
import static com.brinovio.eapilpanorama.Flow.click;
import static com.brinovio.eapilpanorama.Flow.next;
import static com.brinovio.eapilpanorama.Flow.toast;
import static com.brinovio.eapilpanorama.ListScreen.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account and share events that the cloud pushes to the phone while the camera list is open.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * A second session on the same account as the phone under test.
     */
    private OtherPhone tablet;
    /**
     * A session on the second account, used as the other side of the shares.
     */
    private OtherPhone bob;

    @Before
    public void setUp() throws Exception {
        CloudServer cloud = Flow.reset();
        Cameras.reset();
        cloud.addUser("13800000001", "ann@example.com", "ann", Flow.md5("secret1"));
        cloud.addUser("13800000002", "bob@example.com", "bob", Flow.md5("secret2"));
        tablet = new OtherPhone("ann", "secret1");
        bob = new OtherPhone("bob", "secret2");
    }

    @Test
    public void signedInOnAnotherPhone() throws Exception {
        EPChooseDeviceActivity screen = Flow.cameraList("ann", "secret1");
        // A fresh sign-in on the same account is what the cloud pushes as a sign-in elsewhere.
        new OtherPhone("ann", "secret1");
        await(() -> ShadowDialog.getLatestDialog() instanceof EPNotifyCommonDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming the notice is what logs the screen out; the test then expects the login
        // screen to be the next activity started.
        click(dialog.findViewById(R.id.ep_btn_notify_common_first));
        await(() -> EPCommonMethod.isLogout(screen));
        assertEquals(EPLoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInOnAnotherPhoneWhileOnTheMainScreen() throws Exception {
        // Registered as bindable before the main screen starts, because that screen binds to it.
        Flow.bindable(EPPullCameraShotLTService.class);
        EPMainActivity main = Flow.start();
        // Going back from the camera list to the main screen checks that the sign-in notice also
        // appears there.
        Flow.cameraList(main, "ann", "secret1").onBackPressed();
        Flow.backTo(main);
        new OtherPhone("ann", "secret1");
        await(() -> ShadowDialog.getLatestDialog() instanceof EPNotifyCommonDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ownShareCodeUsed() throws Exception {
        String code = tablet.shareCode(tablet.addCamera("PUSH-OWN"));
        Flow.cameraList("ann", "secret1");
        // The second account redeems a code made by the phone's own account from its other
        // session; the phone should show a toast saying the code was used.
        bob.call("/user/employtsharecode?sharecode=" + code, "");
        await(() -> ("Invitation code " + code + " was used by bob").equals(toast()));
    }

    @Test
    public void ownerStopsThenEndsTheShare() throws Exception {
        String uuid = bob.addCamera("PUSH-BOBS");
        String code = bob.shareCode(uuid);
        // The phone's account redeems the second account's code from its other session, so the
        // camera shows up in the phone's list as shared.
        tablet.call("/user/employtsharecode?sharecode=" + code, "");
        EPChooseDeviceActivity screen = Flow.cameraList("ann", "secret1");
        awaitTicking(() -> rows(screen).size() == 1);

        // A tap on the row, past the double-tap guard, opens the camera's live view.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Flow.bindable(EPRemoteSearchService.class);
        // 700 ms of real time passes before the tap, so the guard's time check lets it through.
        Thread.sleep(700);
        ((ListView) screen.findViewById(R.id.ep_list_choose_device)).performItemClick(rows(screen).get(0), 0, 0);
        EPRemotePlayActivity live = next(screen, EPRemotePlayActivity.class);

        // Shutting the camera down shows a dialog on the open live view instead of closing it.
        bob.call("/camera/shutdown", "{\"uuid\":\"" + uuid + "\"}");
        awaitTicking(() -> ShadowDialog.getLatestDialog() instanceof EPDeleteDialog);
        assertEquals("The owner has stopped sharing this camera.", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.ep_tx_delete_dialog_message)).getText().toString());

        // Removing the share closes live view and empties the list, and the toast names the camera
        // id.
        bob.call("/user/removeShareCamera", "[{\"sharecode\":\"" + code + "\"}]");
        awaitTicking(() -> live.isFinishing() && rows(screen).isEmpty());
        assertEquals("PUSH-BOBS is no longer shared with you", toast());
    }
}
