/*
 * Checks the alarm page that the camera list's bell opens, after a second client for the same
 * account has bound a camera and raised alarms on it. It covers four cases: alarms that have
 * pictures, an alarm-history host that cannot be reached, a picture the camera no longer has, and
 * a camera that is offline. setUp points HTTP at the CloudServer through Flow.proxyTo, and
 * tearDown undoes that with Flow.noProxy, because proxy settings are JVM-wide system properties.
 * Each test raises its alarms before opening the page, then waits for the loading view to go away
 * before reading the list.
 */
package com.brinovio.eapilpanorama;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovio.eapilpanorama.services.EPRemoteAlarmService;
import com.brinovio.eapilpanorama.ui.EPActivityMotionPage;
import com.brinovio.eapilpanorama.ui.EPChooseDeviceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import standin.Cameras;
import standin.CloudServer;

import static com.brinovio.eapilpanorama.Flow.awaitTicking;
import static com.brinovio.eapilpanorama.Flow.click;
import static com.brinovio.eapilpanorama.Flow.next;
import static com.brinovio.eapilpanorama.ListScreen.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The alarm page that the camera list's bell opens: the last 48 hours of alarms of the phone's
 * cameras from the alarm-history host, each with its picture from the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmMessagesTest {
    /**
     * A second client signed in as ann. Cameras are bound through it so the camera list already
     * has them when it opens.
     */
    private OtherPhone tablet;

    @Before
    public void setUp() throws Exception {
        CloudServer cloud = Flow.reset();
        Cameras.reset();
        Flow.proxyTo(cloud);
        cloud.addUser("13800000001", "ann@example.com", "ann", Flow.md5("secret1"));
        tablet = new OtherPhone("ann", "secret1");
    }

    @After
    public void tearDown() {
        Flow.noProxy();
    }

    @Test
    public void alarmsWithTheirPictures() throws Exception {
        tablet.addCamera("MSG-HALL");
        Cameras.get("MSG-HALL").raiseAlarm();
        Cameras.get("MSG-HALL").raiseAlarm();
        EPActivityMotionPage page = alarmPage();
        awaitTicking(() -> !loading(page));

        ListView days = page.findViewById(R.id.ep_alarm_exlist);
        // Both alarms land in a single day row.
        assertEquals(1, days.getChildCount());
        GridView alarms = days.getChildAt(0).findViewById(R.id.ep_alarm_video_gridview);
        assertEquals(2, alarms.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            // Asks the adapter for a fresh view for each position, with no view to reuse, instead
            // of reading the grid's children.
            ImageView picture = alarms.getAdapter().getView(i, null, alarms).findViewById(R.id.ep_img_local_video);
            assertNotNull(picture.getDrawable());
        }
    }

    @Test
    public void historyHostUnreachable() throws Exception {
        tablet.addCamera("MSG-ATTIC");
        Cameras.get("MSG-ATTIC").raiseAlarm();
        // Binding to port 0 takes a free port, and the socket closes when the try block ends. That
        // leaves the proxy port pointing at a port with nothing listening on it.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        // This case expects the failure text, while the other failure cases expect an empty list.
        assertNoAlarms(alarmPage());
    }

    @Test
    public void pictureTheCameraNoLongerHas() throws Exception {
        tablet.addCamera("MSG-CELLAR");
        Cameras.get("MSG-CELLAR").raiseAlarm();
        // Formatting the camera's card deletes the alarm's picture: the camera fails its download
        // and the page leaves out the alarm without a picture.
        Cameras.get("MSG-CELLAR").command("{\"CMD\":\"format_sd_card\",\"PAR\":\"\"}");
        EPActivityMotionPage page = alarmPage();
        awaitTicking(() -> !loading(page));
        // No rows means the alarm was dropped altogether, not shown without its picture.
        assertEquals(0, ((ListView) page.findViewById(R.id.ep_alarm_exlist)).getChildCount());
    }

    @Test
    public void cameraOffline() throws Exception {
        tablet.addCamera("MSG-PORCH");
        Cameras.get("MSG-PORCH").raiseAlarm();
        Cameras.get("MSG-PORCH").setOnline(false);
        EPActivityMotionPage page = alarmPage();
        awaitTicking(() -> !loading(page));
        assertEquals(0, ((ListView) page.findViewById(R.id.ep_alarm_exlist)).getChildCount());
    }

    /**
     * The alarm page, opened with the bell of the camera list once the list shows its camera.
     */
    private static EPActivityMotionPage alarmPage() throws Exception {
        EPChooseDeviceActivity screen = Flow.cameraList("ann", "secret1");
        // Waits for the camera's row before tapping the bell, and makes the alarm service bindable
        // before the page opens.
        awaitTicking(() -> rows(screen).size() == 1);
        Flow.bindable(EPRemoteAlarmService.class);
        click(screen.findViewById(R.id.ep_lr_remind_unread));
        return next(screen, EPActivityMotionPage.class);
    }

    private static boolean loading(EPActivityMotionPage page) {
        // The page counts as loading while its loading view is visible.
        return page.findViewById(R.id.ep_lr_motion_loading_video).getVisibility() == View.VISIBLE;
    }

    private static void assertNoAlarms(EPActivityMotionPage page) throws InterruptedException {
        TextView failed = page.findViewById(R.id.ep_tx_motion_failed);
        awaitTicking(() -> failed.getVisibility() == View.VISIBLE);
        assertEquals("No alarm videos", failed.getText().toString());
    }
}
