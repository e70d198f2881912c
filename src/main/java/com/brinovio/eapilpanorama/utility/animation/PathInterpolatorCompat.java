/*
 * Static factory for Interpolator instances built from a Path, one control point or two control
 * points. Each overload forwards its arguments unchanged to the matching
 * PathInterpolatorCompatBase.create at any platform level, so callers such as Ease depend only on
 * this class.
 */
package com.brinovio.eapilpanorama.utility.animation;

import android.graphics.Path;
import android.os.Build;
import android.view.animation.Interpolator;

public class PathInterpolatorCompat {
    /**
     * The private constructor keeps other classes from creating instances; only the static
     * factories are used.
     */
    private PathInterpolatorCompat() { }

    public static Interpolator create(Path path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return PathInterpolatorCompatBase.create(path);
        } else {
            return PathInterpolatorCompatBase.create(path);
        }
    }
    public static Interpolator create(float controlX, float controlY) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return PathInterpolatorCompatBase.create(controlX, controlY);
        } else {
            return PathInterpolatorCompatBase.create(controlX, controlY);
        }
    }
    /**
     * Ease.inOut calls this overload with (0.42, 0, 0.58, 1).
     */
    public static Interpolator create(float controlX1, float controlY1, float controlX2, float controlY2) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return PathInterpolatorCompatBase.create(controlX1, controlY1, controlX2, controlY2);
        } else {
            return PathInterpolatorCompatBase.create(controlX1, controlY1, controlX2, controlY2);
        }
    }
}
