/*
 * Slides the last child sideways with ViewDragHelper while the first child stays fixed beneath it.
 * offset holds the surface's shift, and range() gives the shift at which the row is fully open.
 * update() turns each change of offset into CLOSED, MOVING or OPENED, hides the menu when closed
 * and tells SwipeListeners about each change. Touches go to the drag helper only once they move
 * sideways past the touch slop. On release the surface settles open or shut, animated through
 * computeScroll. onLayout reapplies offset after each pass and then calls the OnLayout listeners.
 */
package com.brinovio.eapilpanorama.utility.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A list row of two children: the last one (the surface) slides sideways with a horizontal drag
 * to uncover the first one (the menu) lying under it. The menu's place decides the direction: a
 * menu on the right is uncovered by dragging left, one on the left by dragging right. A tap
 * closes an open row, or else clicks the row in the enclosing list.
 */
public class SwipeLayout extends FrameLayout {

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    public interface OnLayout {
        void onLayout(SwipeLayout layout);
    }

    private static final int CLOSED = 0, MOVING = 1, OPENED = 2;

    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private final List<OnLayout> layoutListeners = new ArrayList<>();
    private final ViewDragHelper dragHelper;
    private final int touchSlop;
    private int offset;//surface left
    private int status = CLOSED;
    private float downX, downY;
    private boolean dragging;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the surface can be dragged, and only when a menu child lies under it.
                return getChildCount() > 1 && child == getChildAt(getChildCount() - 1);
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                int range = range();
                // Clamps left between 0 and range whatever range's sign is: with range -200 the
                // bounds are -200..0, and with range 150 they are 0..150.
                return Math.max(Math.min(0, range), Math.min(Math.max(0, range), left));
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // Returning the current top rules out any vertical movement.
                return child.getTop();
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // ViewDragHelper uses this range in its slop check; a range of 0 means no
                // horizontal drag is detected.
                return Math.abs(range());
            }

            @Override
            public void onViewPositionChanged(View child, int left, int top, int dx, int dy) {
                // The helper moves the view itself, and offset follows it so update and the next
                // layout use the same value.
                offset = left;
                update();
            }

            @Override
            public void onViewReleased(View child, float xvel, float yvel) {
                int range = range();
                // A fling decides by its direction, a slow release by the half-way mark.
                boolean open = xvel == 0 ? 2 * Math.abs(offset) > Math.abs(range) : xvel * range > 0;
                // Example with range -200: a slow release at -120 opens, since 240 > 200, and one
                // at -80 closes. A leftward fling gives a negative xvel, and times -200 the
                // product is positive, so it opens.
                if (dragHelper.settleCapturedViewAt(open ? range : 0, child.getTop())) {
                    // settleCapturedViewAt only starts the settle; the invalidation makes
                    // computeScroll run each frame of it.
                    postInvalidateOnAnimation();
                }
            }
        });
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    public void addOnLayoutListener(OnLayout listener) {
        layoutListeners.add(listener);
    }

    public void open(boolean smooth) {
        // Opening moves the surface's left edge to range, for example -200 for a 200-pixel menu on
        // the right.
        moveTo(range(), smooth);
    }

    public void close(boolean smooth) {
        moveTo(0, smooth);
    }

    boolean isOpen() {
        return status == OPENED;
    }

    /**
     * The surface's left edge when open: the menu's width, negative when the menu is on the right.
     */
    private int range() {
        View menu = getChildAt(0);
        // The menu counts as left-aligned when its centre lies left of the row's centre. In a
        // 600-wide row, a menu at 0..200 gives 200, so the surface slides right. A menu at
        // 400..600 gives 400 - 600 = -200, so the surface slides left.
        return menu.getLeft() + menu.getRight() < getWidth() ? menu.getRight() : menu.getLeft() - getWidth();
    }

    private void moveTo(int left, boolean smooth) {
        // With no separate surface there is nothing to move, so open and close do nothing.
        if (getChildCount() < 2) {
            return;
        }
        View surface = getChildAt(getChildCount() - 1);
        // If not animating, or if the helper reports nothing to animate, the surface jumps
        // instead, and only when offset differs from the target.
        if (smooth && dragHelper.smoothSlideViewTo(surface, left, surface.getTop())) {
            postInvalidateOnAnimation();
        } else if (left != offset) {
            // Stops any running settle so it cannot pull the surface away from the jump.
            dragHelper.abort();
            // offsetLeftAndRight shifts relative to the current position, so the difference is
            // applied; going from 0 to -200 shifts by -200.
            surface.offsetLeftAndRight(left - surface.getLeft());
            offset = left;
            update();
        }
    }

    /**
     * Hides the menu while it is covered, so it takes no touches, and reports status changes.
     */
    private void update() {
        getChildAt(0).setVisibility(offset == 0 ? INVISIBLE : VISIBLE);
        int old = status;
        // A partial shift is MOVING, for example -80 with range -200.
        status = offset == 0 ? CLOSED : offset == range() ? OPENED : MOVING;
        // Listeners hear only changes of status, not every pixel of a drag.
        if (status == old) {
            return;
        }
        // Iterates over a copy, so a listener may add listeners while it is being called.
        for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
            // Leaving CLOSED always fires onStartOpen. A jump straight to OPENED then also fires
            // onOpen in the same pass.
            if (old == CLOSED) {
                listener.onStartOpen(this);
            }
            if (status == OPENED) {
                listener.onOpen(this);
            } else if (status == CLOSED) {
                // Reaching CLOSED from MOVING or OPENED fires onClose, while going from OPENED to
                // MOVING fires nothing.
                listener.onClose(this);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() < 2) {
            return;
        }
        // The layout pass put the surface back in place; keep it where it was dragged to.
        if (status == OPENED) {
            // An open row reads range again because the menu's width may have changed in this
            // layout; a partly dragged row keeps its offset.
            offset = range();
        }
        getChildAt(getChildCount() - 1).offsetLeftAndRight(offset);
        update();
        // Runs after update, so OnLayout listeners see the restored status and can still open or
        // close the row.
        for (OnLayout listener : new ArrayList<>(layoutListeners)) {
            listener.onLayout(this);
        }
    }

    @Override
    public void computeScroll() {
        // Each frame of a settle moves the surface here; true means more frames remain.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private boolean sideways(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        // With a slop of 16, a move 20 right and 5 down counts as sideways, and one 20 right and
        // 25 down does not.
        return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }

    private void startDrag() {
        dragging = true;
        // Once a drag has begun, this stops the enclosing list from taking the gesture as a
        // scroll.
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            // Each new gesture starts out as a possible tap.
            dragging = false;
        } else if (action == MotionEvent.ACTION_MOVE && !sideways(ev)) {
            // A move that is not clearly sideways stays with the child views and the parent list.
            return false;
        }
        // The helper has to see every event, ACTION_DOWN included, to track the pointer. The row
        // takes the gesture only once the helper starts a drag.
        if (!dragHelper.shouldInterceptTouchEvent(ev)) {
            return false;
        }
        startDrag();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && !dragging) {
            // Until the finger clearly moves sideways the list may still take it as a scroll.
            if (!sideways(ev)) {
                // Returning true keeps the gesture coming, so a later sideways move or the final
                // UP can still be handled here.
                return true;
            }
            startDrag();
        }
        // The helper sees every event, so it can capture the surface when the drag starts here
        // rather than in onInterceptTouchEvent.
        dragHelper.processTouchEvent(ev);
        // An UP with no drag is a tap. It closes a row that is open or moving, and turns into an
        // item click on a closed row.
        if (action == MotionEvent.ACTION_UP && !dragging) {
            if (status != CLOSED) {
                close(true);
            } else {
                clickRow();
            }
        }
        return true;
    }

    /**
     * The row takes the touches, so a tap is passed on to the list as an item click.
     */
    private void clickRow() {
        View row = this;
        ViewParent parent = getParent();
        // Climbs until row is the direct child of the nearest AdapterView ancestor, the view
        // getPositionForView is given.
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(row);
            // A row the list cannot place gives INVALID_POSITION, and then no click is made.
            if (position != AdapterView.INVALID_POSITION) {
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        }
    }
}
