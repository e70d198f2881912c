/*
 * Reads and drives the camera-list screen for tests: rows picks out the camera rows, text reads a
 * label from a row, and refresh and delete perform the list's gestures. rows idles the main looper
 * first, so that pending list updates are drawn before the children are counted.
 */
package com.brinovio.eapilpanorama;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovio.eapilpanorama.ui.EPChooseDeviceActivity;
import com.brinovio.eapilpanorama.utility.utils.SwipeLayout;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.brinovio.eapilpanorama.Flow.click;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the camera list shows.
 */
final class ListScreen {

    private ListScreen() {
    }

    /**
     * The camera rows on the screen, without the add-camera row below them.
     */
    static List<View> rows(EPChooseDeviceActivity screen) {
        // Runs pending posts first, so that an adapter change made by a reply shows up in the
        // children.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.ep_list_choose_device);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only SwipeLayout children are camera rows; the add-camera row is another kind of
            // view.
            if (list.getChildAt(i) instanceof SwipeLayout) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /**
     * Pulls the list down to refresh it: the swipe-refresh layout calls the screen when its
     * spinner settles, an animation that Robolectric does not run.
     */
    static void refresh(EPChooseDeviceActivity screen) {
        // Calls the screen's refresh handler directly, in place of the spinner's settle.
        screen.onRefresh();
    }

    /**
     * Swipes the row open and confirms its delete button.
     */
    static void delete(View row) throws InterruptedException {
        ((SwipeLayout) row).open(false);
        click(row.findViewById(R.id.ep_lr_del_device));
        // The latest dialog is the delete confirmation the previous click opened; its confirm
        // button reuses this id.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ep_btn_sport_setting_wifi));
    }

    static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // A hidden label reads as "", so a hidden status compares as empty rather than as stale
        // text.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString().trim() : "";
    }
}
