/*
 * Reports true when called within 600 ms of the previous call, the boundary included; every call,
 * fast or not, becomes the new last click, and the first call returns false because the stored
 * time starts at zero.
 */
package com.brinovio.eapilpanorama.utility.utils;

public class EPNoFastClickUtils {
    private static long lastClickTime;

    private final static int spaceTime = 600; // 两次点击间隔不能少于...ms

    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        boolean isAllowFastClick;
        if (currentTime - lastClickTime <= spaceTime) {
            isAllowFastClick = true;
        }else {
            isAllowFastClick = false;
        }
        lastClickTime = currentTime;
        return isAllowFastClick;
    }
}
