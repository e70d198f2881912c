/*
 * Static factories that forward to android.view.animation.PathInterpolator, whose constructors
 * exist from API 21; the private constructor stops instantiation.
 */
package com.brinovio.eapilpanorama.utility.animation;

import android.graphics.Path;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * Builds the interpolators of PathInterpolatorCompat on the platform's PathInterpolator.
 */
class PathInterpolatorCompatBase {
    private PathInterpolatorCompatBase() { }

    public static Interpolator create(Path path) {
        return new PathInterpolator(path);
    }

    /**
     * One control point gives a quadratic curve from (0,0) to (1,1); two give a cubic one.
     */
    public static Interpolator create(float controlX, float controlY) {
        return new PathInterpolator(controlX, controlY);
    }

    public static Interpolator create(float controlX1, float controlY1, float controlX2, float controlY2) {
        return new PathInterpolator(controlX1, controlY1, controlX2, controlY2);
    }
}
