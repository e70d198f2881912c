/*
 * Divides each value by 100 before passing it on, so setLetterSpacing(30) stores 0.3 em and
 * getLetterSpacing then returns 0.3, not 30.
 */
package com.brinovio.eapilpanorama.pickerview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose letter spacing is given in hundredths of an em (30 means 0.3 em).
 */
public class SpacingTextView extends TextView {

    public SpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpacingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setLetterSpacing(float spacing) {
        super.setLetterSpacing(spacing / 100);
    }
}
