/*
 * Binds SwipeLayouts inside adapter rows to list positions for the inherited swipe manager.
 * initialize runs once for a new row view: it attaches position-bound listeners, stores them with
 * the position in a ValueBox tag keyed by the layout id, and registers the layout as shown.
 * updateConvertView, for a recycled row, moves those same objects to the new position instead of
 * adding listeners again, so it relies on initialize having run on that view first.
 */
package com.brinovio.eapilpanorama.utility.utils;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * @Title: SwipeItemAdapterMangerImpl (包+类名)
 */
class SwipeItemAdapterMangerImpl extends SwipeItemMangerImpl {

    protected BaseAdapter mAdapter;

    public SwipeItemAdapterMangerImpl(BaseAdapter adapter) {
        super(adapter);
        mAdapter = adapter;
    }

    @Override public void initialize(View target, int position) {
        int resourceId = getSwipeLayoutId(position);
        OnLayoutListener onLayoutListener = new OnLayoutListener(position);
        SwipeLayout swipeLayout = (SwipeLayout) target.findViewById(resourceId);
        if (swipeLayout == null) {
            throw new IllegalStateException("can not find SwipeLayout in target view");
        }
        SwipeMemory swipeMemory = new SwipeMemory(position);
        swipeLayout.addSwipeListener(swipeMemory);
        swipeLayout.addOnLayoutListener(onLayoutListener);
        swipeLayout.setTag(resourceId, new ValueBox(position, swipeMemory, onLayoutListener));
        mShownLayouts.add(swipeLayout);
    }

    @Override
    public void updateConvertView(View target, int position) {
        int resourceId = getSwipeLayoutId(position);
        SwipeLayout swipeLayout = (SwipeLayout) target.findViewById(resourceId);
        if (swipeLayout == null) {
            throw new IllegalStateException("can not find SwipeLayout in target view");
        }

        // The tag set by initialize must exist on this view; otherwise this lookup returns null.
        ValueBox valueBox = (ValueBox) swipeLayout.getTag(resourceId);
        valueBox.swipeMemory.setPosition(position);
        valueBox.onLayoutListener.setPosition(position);
        valueBox.position = position;
    }

    @Override public void bindView(View view, int position) {
    }
}
