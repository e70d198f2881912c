/*
 * Drives the live-view screen under Robolectric against the Cameras and CloudServer helpers. Each
 * test registers one user with one camera, records time ranges on that camera, opens live view,
 * and then polls private fields of the activity, its timeline view and its renderer through
 * reflection until a condition holds. download() runs the recording service by hand from the
 * intent the activity queued, after seeding a decoded frame, so the service's work happens inside
 * the test. The waiting loops sleep in real time and also advance the main looper, so the app's
 * threads and its main-thread callbacks can both make progress.
 */
package com.brinovio.eapilpanorama;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.JaldeZoRecordInfoDao;
import com.brinovio.eapilpanorama.services.EPVideoRecordService;
import com.brinovio.eapilpanorama.ui.EPRemotePlayActivity;
import com.brinovio.eapilpanorama.utility.EPScaleView;
import com.brinovio.lib.BrinovioLocalMeidaUtils;
import com.brinovio.lib.BrinovioRender;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Cameras;
import standin.CloudServer;

import static com.brinovio.eapilpanorama.Flow.awaitTicking;
import static com.brinovio.eapilpanorama.Flow.click;
import static com.brinovio.eapilpanorama.Flow.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The TF-card history of the live-view screen: the timeline of recordings, playing a recorded
 * time back, and downloading a clip to the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * One hour in milliseconds, the unit for the recording times passed to camera.record.
     */
    private static final long HOUR = 3600 * 1000;
    private Cameras.Camera camera;
    /**
     * Wall-clock time taken at setup; every recording is placed relative to it, so a range that
     * ends after now is still being recorded.
     */
    private long now;

    @Before
    public void setUp() throws Exception {
        // Both helpers are reset before any user or camera is added, so each test builds its own
        // account and camera on fresh state.
        CloudServer cloud = Flow.reset();
        Cameras.reset();
        cloud.addUser("13800000001", "ann@example.com", "ann", Flow.md5("secret1"));
        // The camera is added from a separate session, so the app's own sign-in later finds it
        // already bound to the account.
        new OtherPhone("ann", "secret1").addCamera("HIS-1");
        camera = Cameras.get("HIS-1");
        now = System.currentTimeMillis();
    }

    @Test
    public void timelineShowsRecordingsAndMotion() throws Exception {
        // Two normal recordings and one motion recording; the test expects one of each in the
        // timeline, so the normal one from 40 hours ago must not be counted.
        camera.record(now - 3 * HOUR, now - 2 * HOUR, false);
        camera.record(now - 90 * 60000, now - 80 * 60000, true);
        camera.record(now - 40 * HOUR, now - 39 * HOUR, false);
        EPScaleView scale = scale(live());
        // The lists fill in asynchronously after the TF-card search answers, so the counts are
        // polled rather than read once.
        awaitTicking(() -> recordings(scale, "normalHisDao") == 1 && recordings(scale, "motionHisDao") == 1);
    }

    @Test
    public void noRecordingsNothingToDownload() throws Exception {
        EPRemotePlayActivity live = live();
        // Waits for the search to finish, so the tap is judged against an answered search with no
        // results and not one still running.
        awaitTicking(() -> searched(live));
        click(live.findViewById(R.id.epl_remote_file_download));
        assertEquals(live.getString(R.string.ep_tx_no_tf), toast());
    }

    @Test
    public void dragPlaysRecordingUntilItEnds() throws Exception {
        // A three-second recording two hours back, short enough for playback to reach its end
        // within the test.
        camera.record(now - 2 * HOUR, now - 2 * HOUR + 3000, false);
        EPRemotePlayActivity live = live();
        EPScaleView scale = scale(live);
        awaitTicking(() -> recordings(scale, "normalHisDao") == 1);
        View backToLive = live.findViewById(R.id.ep_chk_back_real);
        drag(scale);
        awaitTicking(() -> backToLive.isShown());
        // The frame counts before and after the wait show that playback is advancing, not only
        // that the control appeared; requiring more than five new frames rules out a single stray
        // frame.
        int frames = render(live).frames();
        awaitTicking(() -> render(live).frames() > frames + 5);
        // The three seconds end: back to live view.
        awaitTicking(() -> !backToLive.isShown());
        // The same frame check, now against the live stream once the recording has ended.
        int liveFrames = render(live).frames();
        awaitTicking(() -> render(live).frames() > liveFrames + 5);
    }

    @Test
    public void backToLiveControl() throws Exception {
        // A two-hour recording, long enough that playback is still running when the connection
        // drops and when the user returns to live.
        camera.record(now - 3 * HOUR, now - HOUR, false);
        EPRemotePlayActivity live = live();
        EPScaleView scale = scale(live);
        awaitTicking(() -> recordings(scale, "normalHisDao") == 1);
        View backToLive = live.findViewById(R.id.ep_chk_back_real);
        drag(scale);
        awaitTicking(() -> backToLive.isShown() && playing(live));

        // A dropped connection reconnects to the recording.
        camera.drop();
        // The check for the notify-message view picks the reconnect notice out from the other
        // dialogs the screen can show.
        awaitTicking(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.ep_tx_dialog_notify_message) != null);
        int frames = render(live).frames();
        // New frames with the notice gone show that the stream resumed, and the control still
        // being shown proves it resumed the recording, not live view.
        awaitTicking(() -> render(live).frames() > frames + 5 && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(backToLive.isShown());
        click(backToLive);
        awaitTicking(() -> !backToLive.isShown() && playing(live));
    }

    @Test
    public void clipDownloadedToVideoFolder() throws Exception {
        // The camera is recording: the clip is the half minute around now.
        camera.record(now - 10 * 60000, now + HOUR, false);
        EPRemotePlayActivity live = download();
        String done = live.getString(R.string.ep_tx_download_success);
        // Waits for either toast, so a failure ends the wait at once and the assertion below
        // reports it instead of a timeout.
        waitLong(() -> done.equals(toast()) || live.getString(R.string.ep_tx_download_faield).equals(toast()));
        assertEquals(done, toast());
        BrinovioLocalMeidaUtils.BrinovioLocalMediaDao media = BrinovioLocalMeidaUtils.getInstance().getLocalMediaByGid("HIS-1");
        assertNotNull(media);
        // The saved clip is looked up by camera id and must lie under the app's exported record
        // folder and be non-empty.
        assertTrue(media.getPath().startsWith(EPApplication.getInstance().getRecordFileDirOut()));
        assertTrue(new File(media.getPath()).length() > 0);
    }

    @Test
    public void lastRecordingDownloadedWhole() throws Exception {
        // A short recording, the camera's last: the clip ends where its playback ends.
        camera.record(now - 10 * 60000, now - 10 * 60000 + 20000, false);
        EPRemotePlayActivity live = download();
        String done = live.getString(R.string.ep_tx_download_success);
        waitLong(() -> done.equals(toast()) || live.getString(R.string.ep_tx_download_faield).equals(toast()));
        assertEquals(done, toast());
        assertTrue(new File(BrinovioLocalMeidaUtils.getInstance().getLocalMediaByGid("HIS-1").getPath()).length() > 0);
    }

    @Test
    public void cancelledDownloadLeavesNoFile() throws Exception {
        camera.record(now - 10 * 60000, now + HOUR, false);
        EPRemotePlayActivity live = download();
        // The dialog is read from the field that the download opened, before the waiting starts.
        Dialog dialog = ReflectionHelpers.getField(live, "downLoadDialog");
        // The clip's path comes from the intent that download() captured, which is why
        // recordIntent is kept as a field.
        File file = new File(((JaldeZoRecordInfoDao) recordIntent.getSerializableExtra("info")).getFilename());
        // Cancelling only after bytes have been written checks that a partly written file gets
        // deleted.
        awaitTicking(() -> file.length() > 0);
        dialog.cancel();
        awaitTicking(() -> !file.exists());
        // A pause after the file is gone checks that no later write recreates it.
        Thread.sleep(500);
        assertFalse(file.exists());
    }

    /**
     * Set by download() once the intent started for the recording service is seen;
     * cancelledDownloadLeavesNoFile reads the clip's file name from it.
     */
    private Intent recordIntent;

    /** Starts a download from live view, running the recording service as the system would. */
    private EPRemotePlayActivity download() throws Exception {
        EPRemotePlayActivity live = live();
        // The download control is tapped only after the activity reports that it has history,
        // since with none it shows a toast instead.
        awaitTicking(() -> ReflectionHelpers.<Boolean>getField(live, "hadHis"));
        click(live.findViewById(R.id.epl_remote_file_download));
        Application app = RuntimeEnvironment.getApplication();
        // Each poll takes one started-service intent off the queue; intents for other services are
        // discarded, and the loop stops at the first one for the recording service.
        awaitTicking(() -> {
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && next.getComponent().getClassName().equals(EPVideoRecordService.class.getName())) {
                recordIntent = next;
            }
            return recordIntent != null;
        });
        // Robolectric decodes no video: the clip's first frame (getFrameAtTime() asks for 1 us)
        // is what a phone's decoder would read.
        String clip = ((JaldeZoRecordInfoDao) recordIntent.getSerializableExtra("info")).getFilename();
        ShadowMediaMetadataRetriever.addFrame(clip, 1, Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888));
        // Robolectric queues started services without running them, so the service is built from
        // the captured intent and given one start command here.
        Robolectric.buildService(EPVideoRecordService.class, recordIntent).create().startCommand(0, 1);
        return live;
    }

    private static EPRemotePlayActivity live() throws Exception {
        EPRemotePlayActivity live = Flow.liveView("ann", "secret1");
        // Live view counts as open only once the loading dialog is gone and a frame has rendered.
        awaitTicking(() -> playing(live));
        return live;
    }

    /**
     * Flings the timeline towards earlier times, past its start: the first recording plays. The
     * screen's frames, which move a fling on, are stood in for by calls to computeScroll.
     */
    private static void drag(View scale) throws InterruptedException {
        // All four events share one down time, which makes them a single gesture; they step 50 px
        // every 10 ms along x, from 100 to 250, and that speed gives the fling its velocity.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 3; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            scale.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, action, 100 + 50 * i, 10, 0));
        }
        // One hundred steps of 16 ms, about 1.6 s of both real and looper time, let the fling
        // settle and the playback request go out.
        for (int i = 0; i < 100; i++) {
            scale.computeScroll();
            Thread.sleep(16);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static boolean playing(EPRemotePlayActivity live) {
        Dialog loading = ReflectionHelpers.getField(live, "loadingDialog");
        // A missing loading dialog counts as not showing, so a screen that never created one still
        // qualifies.
        return (loading == null || !loading.isShowing()) && render(live).frames() > 0;
    }

    /** The search of the TF card was made and answered. */
    private static boolean searched(EPRemotePlayActivity live) {
        Object service = ReflectionHelpers.getField(live, "remoteSearchService");
        // True once pulling history has started and the search service has cleared its started
        // flag again.
        return ReflectionHelpers.<Boolean>getField(live, "isStartPullHis")
                && !ReflectionHelpers.<Boolean>getField(service, "isSearchStarted");
    }

    private static int recordings(EPScaleView scale, String list) {
        // The caller names the list field, because normal and motion recordings are held in
        // separate lists.
        return ReflectionHelpers.<List<?>>getField(scale, list).size();
    }

    private static EPScaleView scale(EPRemotePlayActivity live) {
        // The timeline view sits somewhere inside the container, so it is found by a depth-first
        // search.
        return find(live.findViewById(R.id.epr_remote_play_container));
    }

    private static EPScaleView find(View view) {
        // Returns the first EPScaleView in depth-first order, or null when the tree holds none.
        if (view instanceof EPScaleView) {
            return (EPScaleView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EPScaleView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static BrinovioRender render(EPRemotePlayActivity live) {
        return ReflectionHelpers.getField(live, "brinovioRender");
    }

    /** As awaitTicking, for a clip that takes its length to record. */
    private static void waitLong(BooleanSupplier condition) throws InterruptedException {
        // A 60-second limit leaves time for a clip that is recorded in real time; each pass sleeps
        // 20 ms and advances the main looper by the same amount.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
