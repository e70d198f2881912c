/*
 * Fills the phone's local media and drives the launcher's local tab for tests. reset clears state,
 * then snapshot and recording write files into the app's image and record directories and register
 * them in the local media table. After that, open or openFirstTime show the tab, groups reads what
 * it lists, and play opens one item. Times come from noon, so tests know which date heading each
 * item falls under. The main looper is idled explicitly wherever the tab's work arrives as posted
 * messages.
 */
package com.brinovio.eapilpanorama;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.ui.EPLocalPlayActivity;
import com.brinovio.eapilpanorama.ui.EPMainActivity;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.lib.BrinovioLocalMeidaUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.CloudServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The photos and videos on the phone, and the launcher's local tab that shows them.
 */
final class LocalScreen {

    /**
     * Static helpers only, never instantiated.
     */
    private LocalScreen() {
    }

    /**
     * Flow.reset() with no media on the phone and the permissions that the launcher asks for
     * granted.
     */
    static CloudServer reset() throws ReflectiveOperationException {
        CloudServer cloud = Flow.reset();
        // The local tabs of earlier tests' launchers, never destroyed, still listen to the one
        // broadcast manager of the process, and the first to hear an item open it.
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        // The receivers are reached through LocalBroadcastManager's private mActions map, keyed by
        // action, whose entries hold each receiver in a field named receiver.
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        List<?> listeners = ((Map<?, List<?>>) actions.get(broadcasts)).get("play_local_video");
        // The entries are copied because unregisterReceiver edits the same map during the loop; a
        // missing key means nobody listens and nothing is removed.
        for (Object listener : listeners == null ? List.of() : List.copyOf(listeners)) {
            Field receiver = listener.getClass().getDeclaredField("receiver");
            receiver.setAccessible(true);
            broadcasts.unregisterReceiver((BroadcastReceiver) receiver.get(listener));
        }
        // Clears every local media row, so no item from an earlier test shows.
        EPUtilsClass.getDb().deleteAll(BrinovioLocalMeidaUtils.BrinovioLocalMediaDao.class);
        // Without these grants the launcher refuses to switch to the local tab, as MainScreenTest
        // checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        return cloud;
    }

    /**
     * A snapshot as the live view saves it, images/ep_&lt;millis&gt;.jpg with its thumbnail, taken at
     * the given time.
     */
    static String snapshot(long millis) throws IOException {
        // The name holds the capture time, e.g. snapshots at noon(1) and noon(1) + 60000 give two
        // distinct ep_ files.
        String path = EPApplication.getInstance().getImageFileDirOut() + "ep_" + millis + ".jpg";
        jpeg(path, 96);
        // The thumbnail is 16 wide beside the 96-wide photo, and its path uses the same .jpg to
        // _mini.jpg swap the tests use when checking deletion.
        jpeg(path.replace(".jpg", "_mini.jpg"), 16);
        // addLocalMedia gets false in the third argument here, where recording passes true.
        BrinovioLocalMeidaUtils.getInstance().addLocalMedia(path, millis, false, "EPNC1-000001", false);
        return path;
    }

    /**
     * A recording downloaded from the camera's memory card, video/epc_&lt;millis&gt;.mp4, at the given
     * time. The player stand-in reads nothing, so its content doesn't matter.
     */
    static String recording(long millis) throws IOException {
        String path = EPApplication.getInstance().getRecordFileDirOut() + "epc_" + millis + ".mp4";
        // Writes 2048 zero bytes.
        Files.write(new File(path).toPath(), new byte[2048]);
        BrinovioLocalMeidaUtils.getInstance().addLocalMedia(path, millis, true, "EPNC1-000001", false);
        return path;
    }

    /**
     * Noon of the given day of March 2024, local time, which the tab shows as 2024/03/&lt;day&gt;.
     */
    static long noon(int day) {
        // Uses the system default zone, so the millis fall on the local date the tab prints
        // wherever the tests run.
        return LocalDateTime.of(2024, 3, day, 12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /**
     * A picture of the given width and half that height.
     */
    static void jpeg(String path, int width) throws IOException {
        // Width 96 gives a 96×48 image; plotting at (x, x/2) keeps y at most 47, inside the
        // height, and width 16 likewise gives at most 7 within 8.
        BufferedImage image = new BufferedImage(width, width / 2, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            image.setRGB(x, x / 2, 0xff8000 + x);
        }
        ImageIO.write(image, "jpg", new File(path));
    }

    /**
     * The local tab, opened from the launcher.
     */
    static EPMainActivity open() {
        // performClick switches tabs synchronously, so the tab is selected on return.
        EPMainActivity main = Flow.start();
        main.findViewById(R.id.ep_lr_local).performClick();
        return main;
    }

    /**
     * The local tab, opened for the first time: it copies the sample video from the app's assets
     * while its first refresh runs, and shows it when the user comes back to the app.
     */
    static EPMainActivity openFirstTime() throws InterruptedException {
        // Built directly so the controller is kept, to pause and resume this same activity below.
        ActivityController<EPMainActivity> main = Robolectric.buildActivity(EPMainActivity.class).setup();
        main.get().findViewById(R.id.ep_lr_local).performClick();
        // Waits until the sample is recorded in the media table under example; the pause and
        // resume then make the tab show it.
        Flow.await(() -> BrinovioLocalMeidaUtils.getInstance().getLocalMediaByGid("example") != null);
        return main.pause().resume().get();
    }

    /**
     * Opens an item of the tab on the play screen (the list tells the tab through a local
     * broadcast, which arrives on the main thread's next turn).
     */
    static EPLocalPlayActivity play(EPMainActivity main, View item) throws InterruptedException {
        Flow.click(item);
        // Idling delivers the broadcast on the main looper, so the play screen has been started
        // before Flow.next looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return Flow.next(main, EPLocalPlayActivity.class);
    }

    /**
     * Lets the screen's short animations (400 ms) run to their end.
     */
    static void animate() {
        // 500 ms of looper time covers the 400 ms animations with a margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * The items the tab shows under each date heading, in order.
     */
    static Map<String, List<View>> groups(EPMainActivity main) {
        // Idles first so pending list updates are laid out before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup list = main.findViewById(R.id.ep_local_exlist);
        // Each row's title text is the key and its grid's children, in order, the value; the
        // linked map keeps row order, so tests can compare the keys with a list.
        Map<String, List<View>> groups = new LinkedHashMap<>();
        // A hidden list, as when the empty view shows, gives an empty map.
        if (list.getVisibility() != View.VISIBLE) {
            return groups;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            GridView grid = row.findViewById(R.id.ep_local_video_grd);
            List<View> items = new ArrayList<>();
            for (int j = 0; j < grid.getChildCount(); j++) {
                items.add(grid.getChildAt(j));
            }
            groups.put(((TextView) row.findViewById(R.id.ep_tx_local_title)).getText().toString(), items);
        }
        return groups;
    }
}
