/*
 * Downloads an alarm's video and then plays it. A camera with one alarm is bound through a second
 * client, and the storage permissions are granted. The test then opens the alarm page from the
 * list's bell, taps the alarm, confirms the download and watches the progress dialog. It finds the
 * saved file through the local media store, by the camera's id, checks that the file sits under
 * the app's record folder and is not empty, and then taps the alarm again to open the local
 * player. setUp and tearDown switch the HTTP proxy to the CloudServer on and off.
 */
package com.brinovio.eapilpanorama;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.services.EPRemoteAlarmService;
import com.brinovio.eapilpanorama.ui.EPActivityMotionPage;
import com.brinovio.eapilpanorama.ui.EPChooseDeviceActivity;
import com.brinovio.eapilpanorama.ui.EPLocalPlayActivity;
import com.brinovio.eapilpanorama.utility.dialog.EPFirmDownLoadDialog;
import com.brinovio.lib.BrinovioLocalMeidaUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import standin.Cameras;
import standin.CloudServer;

import static com.brinovio.eapilpanorama.Flow.awaitTicking;
import static com.brinovio.eapilpanorama.Flow.click;
import static com.brinovio.eapilpanorama.Flow.next;
import static com.brinovio.eapilpanorama.Flow.toast;
import static com.brinovio.eapilpanorama.ListScreen.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An alarm's video: downloaded from the camera's recording at the alarm time into the phone's
 * video folder, then played from there.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmVideoTest {

    @Before
    public void setUp() throws Exception {
        CloudServer cloud = Flow.reset();
        Cameras.reset();
        Flow.proxyTo(cloud);
        cloud.addUser("13800000001", "ann@example.com", "ann", Flow.md5("secret1"));
        new OtherPhone("ann", "secret1").addCamera("VID-PORCH");
    }

    @After
    public void tearDown() {
        Flow.noProxy();
    }

    @Test
    public void alarmVideoSavedThenPlayed() throws Exception {
        Cameras.get("VID-PORCH").raiseAlarm();
        // The permissions are granted before the list opens, because the download writes into the
        // app's record folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EPChooseDeviceActivity screen = Flow.cameraList("ann", "secret1");
        awaitTicking(() -> rows(screen).size() == 1);
        Flow.bindable(EPRemoteAlarmService.class);
        click(screen.findViewById(R.id.ep_lr_remind_unread));
        EPActivityMotionPage page = next(screen, EPActivityMotionPage.class);
        awaitTicking(() -> page.findViewById(R.id.ep_lr_motion_loading_video).getVisibility() == View.GONE);
        GridView alarms = ((ListView) page.findViewById(R.id.ep_alarm_exlist)).getChildAt(0)
                .findViewById(R.id.ep_alarm_video_gridview);

        // Confirming the download plays the camera's recording back from the alarm time into the
        // video folder, with its progress in the download dialog.
        click(alarms.getChildAt(0));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ep_btn_sport_setting_wifi));
        EPFirmDownLoadDialog progress = (EPFirmDownLoadDialog) ShadowDialog.getLatestDialog();
        // Waits until the dialog is showing and its text has moved past 0%, which shows that the
        // progress updates.
        awaitTicking(() -> progress.isShowing() && !"Downloading video: 0%".equals(text(progress)));
        waitLong(() -> "Alarm video downloaded".equals(toast()));
        // The saved video is looked up by the camera's id.
        BrinovioLocalMeidaUtils.BrinovioLocalMediaDao video = BrinovioLocalMeidaUtils.getInstance().getLocalMediaByGid("VID-PORCH");
        assertTrue(video.getPath().startsWith(EPApplication.getInstance().getRecordFileDirOut()));
        assertTrue(new File(video.getPath()).length() > 0);

        // Now on the phone, the alarm's video plays there.
        click(alarms.getChildAt(0));
        EPLocalPlayActivity play = next(page, EPLocalPlayActivity.class);
        assertTrue(((TextView) play.findViewById(R.id.ep_local_nav_title)).getText().toString().startsWith("VID... "));
        assertEquals(View.VISIBLE, play.findViewById(R.id.epr_local_bottom_container).getVisibility());
    }

    private static String text(EPFirmDownLoadDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.ep_text_firmware_update)).getText().toString();
    }

    /** As awaitTicking, for a video that takes its length (20 s) to download. */
    private static void waitLong(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The deadline is 40 s, twice the 20 s the video takes to download.
        long end = System.currentTimeMillis() + 40000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeps in real time so that background threads can progress, then moves the main
            // looper on by the same 20 ms so the work they posted runs, and repeats until the
            // condition holds.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
