package org.brinovio.player.pickerview.utils;

import android.view.Gravity;

import org.brinovio.anplayer.R;

public class PickerViewAnimateUtil {

    private static final int INVALID = -1;

    /**
     * Get default resource id for animation.
     *
     * @param gravity gravity of the picker view
     * @param isInAnimation in or out
     * @return id of resource
     */
    public static int getAnimationResource(int gravity, boolean isInAnimation) {
        // Stays -1 for any gravity but BOTTOM, so callers must check for -1 before using the
        // result as an animation resource.
        int res = INVALID;
        switch (gravity) {
            case Gravity.BOTTOM:
                res = (isInAnimation ? R.anim.ep_slide_in_bottom : R.anim.ep_slide_out_bottom);
                break;
        }
        return res;
    }
}
