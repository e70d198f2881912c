/*
 * Checks deleting cameras from the list's swipe menu: an own camera, a shared camera, and two
 * cases where the camera step fails. For an own camera the app must reach the camera to unbind it.
 * An offline camera, or one whose password has changed, therefore keeps its binding, and the row
 * stays. A shared camera is only dropped from the share, so the owner's binding survives. Each
 * test opens the list through online(), which waits until the first row reports Online before
 * swiping.
 */
package com.brinovio.eapilpanorama;

import com.brinovio.eapilpanorama.ui.EPChooseDeviceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Cameras;
import standin.CloudServer;

import static com.brinovio.eapilpanorama.Flow.awaitTicking;
import static com.brinovio.eapilpanorama.Flow.toast;
import static com.brinovio.eapilpanorama.ListScreen.delete;
import static com.brinovio.eapilpanorama.ListScreen.rows;
import static com.brinovio.eapilpanorama.ListScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Deleting cameras from the list's swipe menu: an own camera is unbound on the camera, then
 * removed from the account; a shared one is dropped from the share.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteCameraTest {
    private CloudServer cloud;
    private OtherPhone tablet;

    @Before
    public void setUp() throws Exception {
        cloud = Flow.reset();
        Cameras.reset();
        cloud.addUser("13800000001", "ann@example.com", "ann", Flow.md5("secret1"));
        tablet = new OtherPhone("ann", "secret1");
    }

    @Test
    public void deleteOwnCameraThenDropSharedOne() throws Exception {
        tablet.addCamera("DEL-OWN");
        cloud.addUser("13800000002", "bob@example.com", "bob", Flow.md5("secret2"));
        OtherPhone bob = new OtherPhone("bob", "secret2");
        // The second account's camera is shared with the first account, which redeems the code.
        tablet.call("/user/employtsharecode?sharecode=" + bob.shareCode(bob.addCamera("DEL-SHARED")), "");
        // The own camera is listed first, so row 0 is the one deleted next.
        EPChooseDeviceActivity screen = online(2);

        delete(rows(screen).get(0));
        awaitTicking(() -> rows(screen).size() == 1);
        assertEquals("Camera deleted", toast());
        // The binding is gone on the camera itself, not only in the list.
        assertFalse(Cameras.get("DEL-OWN").isBound());
        assertEquals("DEL-SHARED", text(rows(screen).get(0), R.id.ep_tx_remdevice_name));

        delete(rows(screen).get(0));
        awaitTicking(() -> rows(screen).isEmpty());
        // Dropping a share leaves the owner's camera bound.
        assertTrue(Cameras.get("DEL-SHARED").isBound());
    }

    @Test
    public void cameraGoneOffline() throws Exception {
        tablet.addCamera("DEL-OFF");
        EPChooseDeviceActivity screen = online(1);
        // Taken offline only after the list shows it Online. The row still offers delete, so the
        // failure comes from the step on the camera.
        Cameras.get("DEL-OFF").setOnline(false);
        delete(rows(screen).get(0));
        awaitTicking(() -> "Failed to delete the camera".equals(toast()));
        assertTrue(Cameras.get("DEL-OFF").isBound());
        // After the failed delete the row keeps its place, and its status later turns to Offline.
        awaitTicking(() -> "Offline".equals(text(rows(screen).get(0), R.id.ep_tx_device_status)));
    }

    @Test
    public void cameraRefusesTheLogin() throws Exception {
        tablet.addCamera("DEL-PWD");
        EPChooseDeviceActivity screen = online(1);
        // The camera's password changes behind the app's back, so the login the app holds is
        // refused.
        Cameras.get("DEL-PWD").setPassword("changed");
        delete(rows(screen).get(0));
        awaitTicking(() -> "Failed to delete the camera".equals(toast()));
        assertTrue(Cameras.get("DEL-PWD").isBound());
    }

    /**
     * The camera list, once it shows its cameras with the first one online.
     */
    private static EPChooseDeviceActivity online(int cameras) throws Exception {
        EPChooseDeviceActivity screen = Flow.cameraList("ann", "secret1");
        // Both the row count and an Online first row are awaited, because the status text arrives
        // after the rows.
        awaitTicking(() -> rows(screen).size() == cameras
                && "Online".equals(text(rows(screen).get(0), R.id.ep_tx_device_status)));
        return screen;
    }
}
