/*
 * Drives the live view of one camera under Robolectric. setUp starts from a fresh server and an
 * empty camera registry, registers one user, and adds a camera from a second phone. Each test
 * opens the view with Flow.liveView and polls with awaitTicking until the picture plays before
 * acting on it. The assertions read the activity's private loading dialog, popups, renderer and
 * player by reflection. They also read the camera's reported status, audio count and frames from
 * the Cameras registry.
 */
package com.brinovio.eapilpanorama;

import android.app.Dialog;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinovio.eapilpanorama.ui.EPLocalPlayActivity;
import com.brinovio.eapilpanorama.ui.EPRemotePlayActivity;
import com.brinovio.lib.BrinovioRender;
import com.simpleplayer.SimplePlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import standin.Cameras;
import standin.CloudServer;

import static com.brinovio.eapilpanorama.Flow.awaitTicking;
import static com.brinovio.eapilpanorama.Flow.click;
import static com.brinovio.eapilpanorama.Flow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The live view of a camera, opened from the camera list: picture, view modes, resolution, sound,
 * talk and snapshots, and a camera that is asleep, drops its connection or refuses the login.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    /**
     * The camera added in setUp, kept so tests can put it to sleep, change its password or drop
     * its link, and read back what the app sent it.
     */
    private Cameras.Camera camera;

    @Before
    public void setUp() throws Exception {
        CloudServer cloud = Flow.reset();
        Cameras.reset();
        cloud.addUser("13800000001", "ann@example.com", "ann", Flow.md5("secret1"));
        // The camera is added through another phone's session, so it is already on the account
        // when the live view opens.
        OtherPhone tablet = new OtherPhone("ann", "secret1");
        tablet.addCamera("LIVE-1");
        camera = Cameras.get("LIVE-1");
    }

    @Test
    public void pictureModesResolutionAndSound() throws Exception {
        EPRemotePlayActivity live = Flow.liveView("ann", "secret1");
        awaitTicking(() -> playing(live));

        // The mode button opens the modeWindow popup; popup() fails unless that window is showing,
        // then the planet choice inside it is clicked and the renderer's mode read directly.
        click(live.findViewById(R.id.epl_remote_file_roate_container));
        click(popup(live, "modeWindow").findViewById(R.id.ep_rad_planet));
        assertEquals("planet", render(live).mode());

        TextView res = live.findViewById(R.id.ep_tx_res_fisrt);
        click(res);
        click(popup(live, "resWindowView").findViewById(R.id.ep_btn_res_low));
        // The resolution label is unclickable while a switch is in progress, so waiting for it to
        // take clicks again marks the end of the change before its text is compared.
        awaitTicking(() -> res.isClickable());
        assertEquals(live.getString(R.string.ep_tx_resolution_normal), res.getText().toString());
        click(res);
        click(popup(live, "resWindowView").findViewById(R.id.ep_btn_res_chao));
        // For the highest choice the test also waits on the camera's own resulotion status,
        // proving the command reached the camera and not only the label.
        awaitTicking(() -> "2592*1520".equals(camera.status("resulotion")) && res.isClickable());

        // Sound starts muted at volume 0, and one click on the voice box raises the player to 65.
        assertEquals(0, player(live).getVolume());
        click(live.findViewById(R.id.ep_chk_voice));
        assertEquals(65, player(live).getVolume());
    }

    @Test
    public void talkSendsTheMicrophoneToTheCamera() throws Exception {
        EPRemotePlayActivity live = Flow.liveView("ann", "secret1");
        awaitTicking(() -> playing(live));
        click(live.findViewById(R.id.epl_remote_talk_container));
        // Talk is proven by the camera's count of heard audio rising above zero.
        awaitTicking(() -> camera.heard() > 0);
        click(live.findViewById(R.id.epl_remote_talk_container));
        awaitTicking(() -> !player(live).isAudioCapture());
        // Once capture has stopped, the count is sampled and compared again 300 ms later; any rise
        // would mean audio kept flowing after talk ended.
        int heard = camera.heard();
        Thread.sleep(300);
        assertEquals(heard, camera.heard());
    }

    @Test
    public void snapshotSavedAndOpened() throws Exception {
        EPRemotePlayActivity live = Flow.liveView("ann", "secret1");
        awaitTicking(() -> playing(live));
        // The thumbnail becomes clickable only once the snapshot is saved; clicking it opens
        // EPLocalPlayActivity with the photo's path in the videoPath extra.
        click(live.findViewById(R.id.epl_remote_cut_container));
        View thumb = live.findViewById(R.id.epl_remote_cut_img_container);
        awaitTicking(thumb::isClickable);
        click(thumb);
        EPLocalPlayActivity photo = next(live, EPLocalPlayActivity.class);
        String path = photo.getIntent().getStringExtra("videoPath");
        assertTrue(new File(path).isFile());
        // The thumbnail sits beside the photo, named by inserting _mini before .jpg.
        assertTrue(new File(path.replace(".jpg", "_mini.jpg")).isFile());
    }

    @Test
    public void sleepingCameraWokenUp() throws Exception {
        // Set to sleep before opening, the camera makes the view show the open-device button
        // instead of playing, and clicking it must leave the camera's status at wake_up.
        camera.setStatus("camera_status", "sleep");
        EPRemotePlayActivity live = Flow.liveView("ann", "secret1");
        View open = live.findViewById(R.id.ep_btn_open_device);
        awaitTicking(() -> open.isShown());
        click(open);
        awaitTicking(() -> playing(live));
        assertEquals("wake_up", camera.status("camera_status"));
    }

    @Test
    public void droppedConnectionReconnects() throws Exception {
        EPRemotePlayActivity live = Flow.liveView("ann", "secret1");
        awaitTicking(() -> playing(live));
        camera.drop();
        // The latest dialog must be showing and carry the first reconnect text; message() gives
        // null for a dialog without that text view, which fails the comparison instead of
        // throwing.
        awaitTicking(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && live.getString(R.string.ep_tx_reconnect_first).equals(message(ShadowDialog.getLatestDialog())));
        // Reconnection is judged by more than five frames drawn after the dialog appeared,
        // together with the dialog being hidden again.
        int frames = render(live).frames();
        awaitTicking(() -> render(live).frames() > frames + 5 && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void wrongCameraPasswordShowsNoPicture() throws Exception {
        camera.setPassword("changed");
        EPRemotePlayActivity live = Flow.liveView("ann", "secret1");
        // A refused login gives no event to wait for, so the test waits a fixed 2 s and then
        // checks that nothing plays and no frame was ever drawn.
        Thread.sleep(2000);
        awaitTicking(() -> true);
        assertFalse(playing(live));
        assertEquals(0, render(live).frames());
    }

    /** The picture plays: the loading dialog is gone, the controls take clicks and frames were drawn. */
    private static boolean playing(EPRemotePlayActivity live) {
        // A null loadingDialog counts as not loading, since the field may never have been set.
        Dialog loading = ReflectionHelpers.getField(live, "loadingDialog");
        return (loading == null || !loading.isShowing()) && live.findViewById(R.id.epl_remote_cut_container).isClickable()
                && render(live).frames() > 0;
    }

    /**
     * Reads the named PopupWindow field, fails the test unless it is showing, and returns its
     * content so the buttons inside can be found.
     */
    private static View popup(EPRemotePlayActivity live, String field) {
        PopupWindow window = ReflectionHelpers.getField(live, field);
        assertTrue(window.isShowing());
        return window.getContentView();
    }

    private static String message(Dialog dialog) {
        TextView text = dialog.findViewById(R.id.ep_tx_dialog_notify_message);
        return text == null ? null : text.getText().toString();
    }

    /**
     * This helper and player() read private fields by name, so renaming those fields breaks these
     * tests only when they run.
     */
    private static BrinovioRender render(EPRemotePlayActivity live) {
        return ReflectionHelpers.getField(live, "brinovioRender");
    }

    private static SimplePlayer player(EPRemotePlayActivity live) {
        return ReflectionHelpers.getField(live, "simplePlayer");
    }
}
