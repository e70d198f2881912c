/*
 * Sets the given Activity's status bar to the ep_theme_color resource.
 */
package com.brinovio.eapilpanorama.utility.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import com.brinovio.eapilpanorama.R;

/**
 * Gives a screen's status bar the app's theme colour.
 */
public class EPNavHelpUtils {

    public static void initState(Activity activity) {
        Window window = activity.getWindow();
        // Without this flag the window does not draw the system bar background, so the colour set
        // next would not show.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(activity.getResources().getColor(R.color.ep_theme_color));
    }
}
