/*
 * Both interception and handling return false, so touches go to the pages' children and never drag
 * the pager.
 */
package com.brinovio.eapilpanorama.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that does not page by swiping: the main screen changes tabs only from its bottom
 * bar, through setCurrentItem.
 */
public class EPViewPager extends ViewPager {

    public EPViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false also hands a touch that reaches the pager itself back up to its parent.
        return false;
    }
}
