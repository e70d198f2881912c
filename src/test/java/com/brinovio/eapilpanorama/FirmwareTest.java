/*
 * Covers the firmware check the live view makes when it opens. The camera's version goes to a
 * version-match host, which the http proxy system property, set by Flow.proxyTo in setUp, leads to
 * the CloudServer. The server answers with the firmware that setFirmware gave it. The tests cover
 * accepting the offer through to success, an unreachable host, and a server that no longer has the
 * firmware when the upgrade starts. The dialogs are read from the live view's fields by
 * reflection.
 */
package com.brinovio.eapilpanorama;

import android.app.Dialog;
import android.os.Looper;

import com.brinovio.eapilpanorama.ui.EPRemotePlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.Cameras;
import standin.CloudServer;

import static com.brinovio.eapilpanorama.Flow.awaitTicking;
import static com.brinovio.eapilpanorama.Flow.click;
import static com.brinovio.eapilpanorama.Flow.toast;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The firmware check of the live view: the camera's version goes to the version-match host (its
 * fixed name led to the stand-in by the proxy setting), which offers a newer firmware that the
 * camera then writes.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {
    private CloudServer cloud;
    private Cameras.Camera camera;

    @Before
    public void setUp() throws Exception {
        cloud = Flow.reset();
        Cameras.reset();
        cloud.addUser("13800000001", "ann@example.com", "ann", Flow.md5("secret1"));
        new OtherPhone("ann", "secret1").addCamera("FW-1");
        camera = Cameras.get("FW-1");
        // The offered firmware; the first test later finds its release time on the camera.
        cloud.setFirmware("EPNC1_V1", "202612010000");
        Flow.proxyTo(cloud);
    }

    @After
    public void tearDown() {
        // The proxy setting is process-wide, so it is removed before other tests run.
        Flow.noProxy();
    }

    @Test
    public void newerFirmwareOfferedAndWrittenToTheEnd() throws Exception {
        EPRemotePlayActivity live = Flow.liveView("ann", "secret1");
        awaitTicking(() -> showing(live, "updateNotifyDialog"));
        click(ReflectionHelpers.<Dialog>getField(live, "updateNotifyDialog").findViewById(R.id.ep_btn_up_confirm));
        awaitTicking(() -> showing(live, "resultDialog"));
        // Once the result dialog shows, the camera already carries the new release time.
        assertTrue(camera.firmware().contains("\"ReleaseTime\":\"202612010000\""));
        // Moves the main looper's clock 110 seconds ahead, past the wait that comes before the
        // success toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(110));
        awaitTicking(() -> live.getString(R.string.ep_tx_pano_device_update_success).equals(toast()));
        // After a successful upgrade the live view closes.
        assertTrue(live.isFinishing());
    }

    @Test
    public void unreachableVersionHostOffersNothing() throws Exception {
        // Without the proxy host, the version request goes to the host's own name and fails with a
        // network error, so no offer is shown.
        System.clearProperty("http.proxyHost");
        EPRemotePlayActivity live = Flow.liveView("ann", "secret1");
        awaitTicking(() -> live.getString(R.string.ep_tx_error_network).equals(toast()));
        assertFalse(showing(live, "updateNotifyDialog"));
        assertFalse(live.isFinishing());
    }

    @Test
    public void upgradeRefusedByTheCameraIsShown() throws Exception {
        EPRemotePlayActivity live = Flow.liveView("ann", "secret1");
        awaitTicking(() -> showing(live, "updateNotifyDialog"));
        // The firmware is withdrawn after the offer is shown. The upgrade then fails, and the
        // camera keeps the release time it had before.
        cloud.setFirmware(null, null);
        click(ReflectionHelpers.<Dialog>getField(live, "updateNotifyDialog").findViewById(R.id.ep_btn_up_confirm));
        awaitTicking(() -> live.getString(R.string.ep_tx_pano_device_update_failed).equals(toast()));
        assertTrue(live.isFinishing());
        assertTrue(camera.firmware().contains("\"ReleaseTime\":\"202601010000\""));
    }

    private static boolean showing(EPRemotePlayActivity live, String dialog) {
        Dialog shown = ReflectionHelpers.getField(live, dialog);
        return shown != null && shown.isShowing();
    }
}
