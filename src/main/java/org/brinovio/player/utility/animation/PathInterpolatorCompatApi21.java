/*
 * Holds no members; its private constructor blocks creating any instance.
 */
package org.brinovio.player.utility.animation;

class PathInterpolatorCompatApi21 {

    private PathInterpolatorCompatApi21() {
        // prevent instantiation
    }
}
