/*
 * Supplies a shared ease-in-out interpolator from control points (0.42, 0) and (0.58, 1), the
 * values CSS uses for ease-in-out.
 */
package com.brinovio.eapilpanorama.utility.animation;

import android.view.animation.Interpolator;

public class Ease {
    public static Interpolator inOut() {

        /*                 cx1 cy1  cx2 cy2*/
        return PathInterpolatorCompat.create(0.42f, 0.0f, 0.58f, 1.0f);
    }
}
