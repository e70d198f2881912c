/*
 * Supplies a shared ease-in-out interpolator built from a cubic Bezier curve.
 */
package org.brinovio.player.utility.animation;

import android.view.animation.Interpolator;

/**
 * 提供常用的插值算法。
 */
public class Ease {

    // 从完全机械的线性过渡到内部的就地加速和减速的类似运动
    public static Interpolator inOut() {
            return PathInterpolatorCompat.create(0.42f,0,0.58f,1);
    }

}
