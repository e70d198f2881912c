/*
 * Changes brightness for one activity's window only, through its layout params, leaving the system
 * setting alone.
 */
package com.brinovio.eapilpanorama.utility;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Sets the screen brightness of one activity's window.
 */
public class EPChangeLightHelper {

    /**
     * brightness runs from 0 (darkest) to 255 (brightest).
     */
    public static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Maps to the window's 0 to 1 scale; 128 becomes about 0.502.
        lp.screenBrightness = brightness / 255f;
        activity.getWindow().setAttributes(lp);
    }
}
