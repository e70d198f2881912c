/*
 * Exercises the launcher's local tab against media that LocalScreen writes straight onto the
 * phone. Tests add snapshots and recordings at fixed noon times, open the tab, and read the date
 * groups it lists. They then choose items and delete them through the confirmation dialog. The
 * first open also copies a sample video dated today, so today's group leads the list until that
 * sample is deleted. LocalScreen.reset in setUp clears the media table and leftover broadcast
 * listeners between tests.
 */
package com.brinovio.eapilpanorama;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.ui.EPMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import static com.brinovio.eapilpanorama.Flow.await;
import static com.brinovio.eapilpanorama.Flow.click;
import static com.brinovio.eapilpanorama.Flow.toast;
import static com.brinovio.eapilpanorama.LocalScreen.groups;
import static com.brinovio.eapilpanorama.LocalScreen.noon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The local tab: the photos and videos saved on the phone, by date, and deleting them.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaTest {
    /**
     * Today's heading in the same yyyy/MM/dd form the tab prints, worked out once when the class
     * loads.
     */
    private static final String TODAY = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));

    @Before
    public void setUp() throws Exception {
        LocalScreen.reset();
    }

    /**
     * Deletes the chosen items, confirming the count the app asks about.
     */
    private static void delete(EPMainActivity main, int count) throws InterruptedException {
        click(main.findViewById(R.id.ep_btn_local_del));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The question must carry the number of chosen items, formatted into ep_tx_del_local, e.g.
        // 4 after choosing the whole first day.
        assertEquals(main.getString(R.string.ep_tx_del_local, count),
                ((TextView) confirm.findViewById(R.id.ep_tx_dialog_message)).getText().toString());
        // The ep_btn_sport_setting_wifi button is the confirming one here, and the dialog must
        // close on it.
        click(confirm.findViewById(R.id.ep_btn_sport_setting_wifi));
        assertFalse(confirm.isShowing());
    }

    /**
     * Turns on choosing, which shows the delete bar.
     */
    private static void choose(EPMainActivity main) throws InterruptedException {
        click(main.findViewById(R.id.ep_lr_local_choose_setting));
        // The delete bar slides in, so the animation is run to its end before its visibility is
        // checked.
        LocalScreen.animate();
        assertEquals(View.VISIBLE, main.findViewById(R.id.lr_ep_local_delete).getVisibility());
    }

    @Test
    public void browseByDateAndDeleteTheChosenOnes() throws Exception {
        // Four on the first day, more than a row of the grid.
        String first = LocalScreen.snapshot(noon(1));
        // Snapshots a minute apart get distinct file names yet all fall under the first day's
        // heading.
        LocalScreen.snapshot(noon(1) + 60000);
        LocalScreen.snapshot(noon(1) + 120000);
        String download = LocalScreen.recording(noon(1));
        String second = LocalScreen.snapshot(noon(2));

        EPMainActivity main = LocalScreen.openFirstTime();
        // Today's is the sample video that the tab copies from the app's assets.
        await(() -> List.of(TODAY, "2024/03/02", "2024/03/01").equals(List.copyOf(groups(main).keySet())));
        Map<String, List<View>> groups = groups(main);
        assertEquals(1, groups.get(TODAY).size());
        // The copied sample is written to the record directory as example.mp4.
        assertTrue(new File(EPApplication.getInstance().getRecordFileDirOut() + "example.mp4").isFile());
        assertEquals(4, groups.get("2024/03/01").size());

        choose(main);
        click(main.findViewById(R.id.ep_btn_local_del));
        // With nothing chosen, delete only shows the ep_del_chose toast.
        assertEquals(main.getString(R.string.ep_del_chose), toast());
        for (View item : groups.get("2024/03/01")) {
            click(item);
        }
        delete(main, 4);

        // Deleting all four empties the first day, so its heading vanishes while today and the
        // second day remain.
        await(() -> List.of(TODAY, "2024/03/02").equals(List.copyOf(groups(main).keySet())));
        assertFalse(new File(first).exists());
        // Deleting a snapshot also removes its _mini thumbnail.
        assertFalse(new File(first.replace(".jpg", "_mini.jpg")).exists());
        assertFalse(new File(download).exists());
        assertTrue(new File(second).exists());
        LocalScreen.animate();
        // Choosing ends after the delete, and the bar slides away once the animation has run.
        assertEquals(View.GONE, main.findViewById(R.id.lr_ep_local_delete).getVisibility());
    }

    @Test
    public void deletingEverythingLeavesNothingToShow() throws Exception {
        EPMainActivity main = LocalScreen.openFirstTime();
        await(() -> groups(main).containsKey(TODAY));
        choose(main);
        View item = groups(main).get(TODAY).get(0);
        // The choose-all control belongs to the group row two parents above the grid item and
        // picks the whole group, here only the sample.
        click(((View) item.getParent().getParent()).findViewById(R.id.ep_tx_choose_all));
        delete(main, 1);

        // With nothing left, the tab swaps the list for the empty view: the nothing-to-show view
        // and its container are visible and the list is gone.
        await(() -> main.findViewById(R.id.epr_nothing_show).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ep_lr_local_video).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ep_local_exlist).getVisibility());

        // The sample is copied once, not again on the next start.
        EPMainActivity again = LocalScreen.open();
        // Time enough for the copy that the tab starts on resume.
        Thread.sleep(500);
        await(() -> again.findViewById(R.id.epr_nothing_show).getVisibility() == View.VISIBLE);
        // The sample's file stays gone, which shows the copy did not run again on resume.
        assertFalse(new File(EPApplication.getInstance().getRecordFileDirOut() + "example.mp4").exists());
    }
}
