/*
 * Tracks each gesture from ACTION_DOWN and stops intercepting once the finger has moved sideways
 * more than the touch slop and more than it moved vertically. From then until the next down, every
 * move is passed through to the children.
 */
package com.brinovio.eapilpanorama.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A SwipeRefreshLayout that refreshes only on a downward pull: a gesture that first moves mostly
 * sideways is left to the children (such as swiping a list row open).
 */
public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {

    private final int touchSlop;
    private float downX, downY;
    /**
     * Latched per gesture: once true it stays true until the next ACTION_DOWN resets it.
     */
    private boolean sideways;

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                sideways = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // With a slop of 16 px, a move of 30 px across and 10 px down marks the gesture
                // sideways; 30 px across and 40 px down does not.
                if (sideways || dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    sideways = true;
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
