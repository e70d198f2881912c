/*
 * Adds nothing to EPCircleImageView; it offers only the constructor taking a Context and an
 * AttributeSet, the one that layout inflation uses.
 */
package com.brinovio.eapilpanorama.utility;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A round picture of a camera shot or the user's photo: the picture clipped to a circle.
 */
public class EPCircleImageCameraShot extends EPCircleImageView {

    public EPCircleImageCameraShot(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
