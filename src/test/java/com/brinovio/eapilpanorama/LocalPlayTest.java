/*
 * Opens items from the local tab on EPLocalPlayActivity and checks how photos and videos differ. A
 * photo gets a share button and no bottom bar, while a video gets the play, loop and view-mode
 * controls. Items come from LocalScreen and are reached through the tab's date groups. Play state
 * and the chosen modes are read from the drawable resource each button's background was created
 * from.
 */
package com.brinovio.eapilpanorama;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinovio.eapilpanorama.ui.EPLocalPlayActivity;
import com.brinovio.eapilpanorama.ui.EPMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.brinovio.eapilpanorama.Flow.await;
import static com.brinovio.eapilpanorama.Flow.click;
import static com.brinovio.eapilpanorama.LocalScreen.groups;
import static com.brinovio.eapilpanorama.LocalScreen.noon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opening a photo or a video from the local tab, and the play screen's view modes and buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalPlayTest {

    /**
     * The drawable resource the view's background was made from.
     */
    private static int background(View view) {
        // Robolectric's shadow records the resource id a drawable was loaded from, which the tests
        // compare with R.drawable constants.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * Opens the view-mode window with the given button, picks a mode in it and sees it close.
     */
    private static void pickMode(View button, int mode) throws InterruptedException {
        click(button);
        // The window is taken as the application's latest popup, so it must be the one this click
        // opened.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        click(window.getContentView().findViewById(mode));
        // Picking a mode must also close the window.
        assertFalse(window.isShowing());
    }

    @Test
    public void viewAPhotoAndPlayAVideoInTheirViewModes() throws Exception {
        LocalScreen.reset();
        LocalScreen.snapshot(noon(1));
        LocalScreen.recording(noon(2));
        EPMainActivity main = LocalScreen.open();
        await(() -> groups(main).containsKey("2024/03/01") && groups(main).containsKey("2024/03/02"));

        EPLocalPlayActivity photo = LocalScreen.play(main, groups(main).get("2024/03/01").get(0));
        // The title is the item's capture time with seconds, noon of the first day.
        assertEquals("2024/03/01 12:00:00", ((TextView) photo.findViewById(R.id.ep_local_nav_title)).getText().toString());
        assertEquals(View.VISIBLE, photo.findViewById(R.id.ep_lr_local_video_nav_share).getVisibility());
        assertEquals(View.GONE, photo.findViewById(R.id.epr_local_bottom_container).getVisibility());
        View photoMode = photo.findViewById(R.id.ep_img_local_img_rotate);
        pickMode(photoMode, R.id.ep_rad_planet);
        assertEquals(View.VISIBLE, photoMode.getVisibility());
        // The mode button takes the chosen mode's icon as its background.
        assertEquals(R.drawable.big_planet_icon, background(photoMode));
        click(photo.findViewById(R.id.ep_lr_local_video_nav_back));
        // Back finishes only the photo screen; the launcher stays, so the video can be opened from
        // it next.
        assertTrue(photo.isFinishing());

        EPLocalPlayActivity video = LocalScreen.play(main, groups(main).get("2024/03/02").get(0));
        assertEquals(View.GONE, video.findViewById(R.id.ep_lr_local_video_nav_share).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.epr_local_bottom_container).getVisibility());
        View play = video.findViewById(R.id.ep_img_local_play);
        click(video.findViewById(R.id.epl_local_play_container));
        // Play and pause swap the button between ep_img_pause and ep_img_play, and await allows
        // the change to land after the click returns.
        await(() -> background(play) == R.drawable.ep_img_pause);
        click(video.findViewById(R.id.epl_local_play_container));
        await(() -> background(play) == R.drawable.ep_img_play);
        click(video.findViewById(R.id.epl_local_reply_container));
        // One tap on the reply control switches it to the loop icon.
        assertEquals(R.drawable.ep_img_loop, background(video.findViewById(R.id.ep_img_local_reply)));
        pickMode(video.findViewById(R.id.epl_local_rotate_container), R.id.ep_four_screen);
        assertEquals(R.drawable.four_screen_icon, background(video.findViewById(R.id.ep_img_local_rotate)));
        // The bottom bar stays visible after the mode change.
        assertEquals(View.VISIBLE, video.findViewById(R.id.epr_local_bottom_container).getVisibility());
    }
}
