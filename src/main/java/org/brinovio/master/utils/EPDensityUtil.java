/*
 * Converts dp and sp values to pixels with the device's display metrics; sp also follows the
 * user's font scale.
 */
package org.brinovio.master.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts dp and sp sizes to pixels, rounded to the nearest pixel.
 */
public class EPDensityUtil {

    public static int dp2px(Context context, float dp) {
        // At density 2.0, 12.3 dp gives 24.6, which rounds to 25 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int sp2px(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
    }
}
