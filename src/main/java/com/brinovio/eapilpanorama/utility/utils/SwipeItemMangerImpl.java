/*
 * Keeps the set of open adapter positions for a list whose rows hold a SwipeLayout, and brings the
 * views into line with it. openItem and closeItem change the set from code and refresh the
 * adapter. SwipeMemory changes it as a user drags a row open or shut. OnLayoutListener reads it
 * after each layout, so a reused view snaps to its position's state. In Single mode the set holds
 * at most one position. This class only reads mShownLayouts and removes from it; closeAllExcept
 * and getOpenLayouts walk it.
 */
package com.brinovio.eapilpanorama.utility.utils;

import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Remembers which rows of a swipe adapter are open, by adapter position, so recycled row views
 * show the right state; in Single mode opening a row closes the others.
 */
abstract class SwipeItemMangerImpl implements SwipeItemMangerInterface {

    private final BaseAdapter adapter;
    private Attributes.Mode mode = Attributes.Mode.Single;
    /**
     * Positions are stored rather than views because row views are reused. The set ignores
     * duplicates, so opening an open position again changes nothing.
     */
    private final Set<Integer> openPositions = new HashSet<>();
    protected Set<SwipeLayout> mShownLayouts = new HashSet<>();

    SwipeItemMangerImpl(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    public abstract void initialize(View target, int position);

    public abstract void updateConvertView(View target, int position);

    public abstract void bindView(View target, int position);

    /**
     * The id of the SwipeLayout in the row at this position; the adapter must be a
     * SwipeAdapterInterface.
     */
    public int getSwipeLayoutId(int position) {
        // Throws ClassCastException when the adapter does not implement SwipeAdapterInterface.
        return ((SwipeAdapterInterface) adapter).getSwipeLayoutResourceId(position);
    }

    @Override
    public void openItem(int position) {
        if (mode == Attributes.Mode.Single) {
            // In Single mode every other position is forgotten first, so only this one stays
            // recorded.
            openPositions.clear();
        }
        openPositions.add(position);
        // Refreshing the adapter rebinds and lays out the rows again, so their views can catch up
        // with the set.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void closeItem(int position) {
        // The int is boxed for Set.remove(Object); a position that is not recorded is ignored.
        openPositions.remove(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        // Only the views move here. A position leaves openPositions when a SwipeMemory on the
        // closing layout reports onClose.
        for (SwipeLayout shown : mShownLayouts) {
            if (shown != layout) {
                shown.close(true);
            }
        }
    }

    @Override
    public void closeAllItems() {
        openPositions.clear();
        // Passing null spares no layout, so every shown row animates shut.
        closeAllExcept(null);
    }

    @Override
    public List<Integer> getOpenItems() {
        // Returns a copy in no set order; changing the list leaves the recorded state alone.
        return new ArrayList<>(openPositions);
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        List<SwipeLayout> open = new ArrayList<>();
        for (SwipeLayout shown : mShownLayouts) {
            // Reads each view's own status, which can differ from openPositions while a row is
            // sliding.
            if (shown.isOpen()) {
                open.add(shown);
            }
        }
        return open;
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        mShownLayouts.remove(layout);
    }

    @Override
    public boolean isOpen(int position) {
        return openPositions.contains(position);
    }

    @Override
    public Attributes.Mode getMode() {
        return mode;
    }

    @Override
    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
        // Switching mode forgets every open position, so rows laid out after this show closed.
        openPositions.clear();
    }

    /**
     * The listeners and position kept in a row's SwipeLayout tag.
     */
    static class ValueBox {
        int position;
        SwipeMemory swipeMemory;
        OnLayoutListener onLayoutListener;

        ValueBox(int position, SwipeMemory swipeMemory, OnLayoutListener onLayoutListener) {
            this.position = position;
            this.swipeMemory = swipeMemory;
            this.onLayoutListener = onLayoutListener;
        }
    }

    /**
     * Puts a row back in its remembered state after each layout.
     */
    class OnLayoutListener implements SwipeLayout.OnLayout {
        /**
         * setPosition changes this value so one listener can serve a view that is reused for
         * another row.
         */
        private int position;

        OnLayoutListener(int position) {
            this.position = position;
        }

        void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onLayout(SwipeLayout layout) {
            // Moves without animation, so a reused view appears at once in its position's state
            // instead of sliding there.
            if (isOpen(position)) {
                layout.open(false);
            } else {
                layout.close(false);
            }
        }
    }

    /**
     * Records a row's opening and closing under its position.
     */
    class SwipeMemory extends SimpleSwipeListener {
        private int position;

        SwipeMemory(int position) {
            this.position = position;
        }

        void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onStartOpen(SwipeLayout layout) {
            // Closing the other rows as soon as this one starts to move keeps only one menu
            // showing.
            if (mode == Attributes.Mode.Single) {
                closeAllExcept(layout);
            }
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            if (mode == Attributes.Mode.Single) {
                // Matches openItem: in Single mode a finished opening replaces whatever position
                // was recorded before.
                openPositions.clear();
            }
            openPositions.add(position);
        }

        @Override
        public void onClose(SwipeLayout layout) {
            // Runs whenever the surface reaches offset 0, whether it was dragged shut, tapped shut
            // or closed by closeAllExcept.
            openPositions.remove(position);
        }
    }
}
