/*
 * Drives the camera list screen end to end against a CloudServer and a Cameras registry, both
 * reset before every test. setUp creates two accounts and an OtherPhone signed in as the first.
 * The OtherPhone binds cameras and redeems share codes through the cloud's HTTP paths before the
 * list opens, so the screen finds that state on its first load. The tests wait on the list rows
 * through the ListScreen helpers and check each row's name, status, share label and picture. They
 * also check how refresh behaves after a rename and after the cloud forgets the phone's login.
 */
package com.brinovio.eapilpanorama;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.ui.EPChooseDeviceActivity;
import com.brinovio.eapilpanorama.ui.EPLoginActivity;
import com.brinovio.eapilpanorama.utility.dialog.EPNotifyCommonDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.Cameras;
import standin.CloudServer;

import static com.brinovio.eapilpanorama.Flow.await;
import static com.brinovio.eapilpanorama.Flow.awaitTicking;
import static com.brinovio.eapilpanorama.Flow.click;
import static com.brinovio.eapilpanorama.ListScreen.refresh;
import static com.brinovio.eapilpanorama.ListScreen.rows;
import static com.brinovio.eapilpanorama.ListScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera list: own and shared cameras with their state and a picture from each camera.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraListTest {
    /**
     * The cloud the app talks to, as returned by Flow.reset.
     */
    private CloudServer cloud;
    /**
     * A second device signed in as the first account; it sets up cameras before the app's list
     * opens.
     */
    private OtherPhone tablet;

    @Before
    public void setUp() throws Exception {
        cloud = Flow.reset();
        // Empties the camera registry so that camera names from other tests cannot collide with
        // this test's cameras.
        Cameras.reset();
        // The cloud is given Flow.md5 of the password, while the phones sign in with the plain
        // password.
        cloud.addUser("13800000001", "ann@example.com", "ann", Flow.md5("secret1"));
        cloud.addUser("13800000002", "bob@example.com", "bob", Flow.md5("secret2"));
        tablet = new OtherPhone("ann", "secret1");
    }

    @Test
    public void ownAndSharedCamerasThenRefresh() throws Exception {
        tablet.addCamera("LIST-OWN");
        OtherPhone bob = new OtherPhone("bob", "secret2");
        // addCamera returns the camera's uuid, which shareCode and the later rename both use.
        String shared = bob.addCamera("LIST-SHARED");
        // The first account redeems the share code, so the second camera reaches its list marked
        // as shared.
        tablet.call("/user/employtsharecode?sharecode=" + bob.shareCode(shared), "");
        // Taken offline before the list opens, so the first load already reports this camera
        // Offline.
        Cameras.get("LIST-SHARED").setOnline(false);

        EPChooseDeviceActivity screen = Flow.cameraList("ann", "secret1");
        // Rows appear before their status texts and the first camera's picture are filled in. The
        // wait therefore covers all of these, not only the row count.
        awaitTicking(() -> rows(screen).size() == 2 && !text(rows(screen).get(0), R.id.ep_tx_device_status).isEmpty()
                && !text(rows(screen).get(1), R.id.ep_tx_device_status).isEmpty()
                && EPApplication.getInstance().getGlobalInfoList().get(0).getBitmap() != null);
        List<View> rows = rows(screen);
        assertEquals("LIST-OWN", text(rows.get(0), R.id.ep_tx_remdevice_name));
        assertEquals("Online", text(rows.get(0), R.id.ep_tx_device_status));
        assertEquals("", text(rows.get(0), R.id.ep_tx_device_share));
        ImageView picture = rows.get(0).findViewById(R.id.ep_img_device_photo);
        // assertSame: the row shows the very bitmap object held in the application's global info
        // list.
        assertSame(EPApplication.getInstance().getGlobalInfoList().get(0).getBitmap(),
                ((BitmapDrawable) picture.getDrawable()).getBitmap());
        assertEquals("LIST-SHARED", text(rows.get(1), R.id.ep_tx_remdevice_name));
        assertEquals("Offline", text(rows.get(1), R.id.ep_tx_device_status));
        assertEquals("Shared", text(rows.get(1), R.id.ep_tx_device_share));
        // The offline camera has no picture in the global info list.
        assertNull(EPApplication.getInstance().getGlobalInfoList().get(1).getBitmap());

        // Renamed from the owner's side. The list only picks up the new name once it is refreshed.
        bob.call("/user/updatecameraName", "{\"uuid\":\"" + shared + "\",\"name\":\"Garden\"}");
        refresh(screen);
        await(() -> text(rows(screen).get(1), R.id.ep_tx_remdevice_name).equals("Garden"));
    }

    @Test
    public void expiredLoginWhileLoading() throws Exception {
        tablet.addCamera("LIST-EXPIRED");
        EPChooseDeviceActivity screen = Flow.cameraList("ann", "secret1");
        await(() -> rows(screen).size() == 1);

        // The cloud no longer knows the phone's login, as when it has expired.
        cloud.reset();
        cloud.addUser("13800000001", "ann@example.com", "ann", Flow.md5("secret1"));
        // The refresh reaches the cloud with the stale login, which leads to the notify dialog
        // awaited next.
        refresh(screen);
        await(() -> ShadowDialog.getLatestDialog() instanceof EPNotifyCommonDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.ep_tx_dialog_notify_message)).getText().toString()
                .startsWith("Your account was logged in on another device"));

        // The dialog's first button sends the user to the login screen, read as the next activity
        // the application started.
        click(dialog.findViewById(R.id.ep_btn_notify_common_first));
        assertEquals(EPLoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }
}
