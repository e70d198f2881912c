/*
 * Forwards a click to onNoDoubleClick only when more than 1000 ms have passed since the last
 * forwarded click; subclasses override onNoDoubleClick.
 */
package com.brinovio.eapilpanorama.utility;

import android.view.View;

import java.util.Calendar;

public abstract class EPNonDoubleClickListener implements View.OnClickListener {

    // Mis-clicking prevention, using MIN_CLICK_DELAY_TIME to set the interval
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;


    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // Clicks at 5000 and 5800 ms forward only the first; a click at 6001 forwards again.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    public void onNoDoubleClick(View v) {
    }
}
