/*
 * Every row goes through getView, which is final. A fresh row is made by generateView and
 * registered with the item manager, a recycled row is re-bound to its new position, and fillValues
 * then fills either kind. All open, close and mode methods delegate to one
 * SwipeItemAdapterMangerImpl owned by the adapter.
 */
package com.brinovio.eapilpanorama.utility.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * An adapter whose rows hold a SwipeLayout. Subclasses make a row in generateView and fill it in
 * fillValues; the open/closed state of the rows is kept per position.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter implements SwipeItemMangerInterface, SwipeAdapterInterface {

    /**
     * Created with this adapter and kept for its lifetime; the methods below add nothing of their
     * own.
     */
    private final SwipeItemAdapterMangerImpl mItemManger = new SwipeItemAdapterMangerImpl(this);

    public abstract View generateView(int position, ViewGroup parent);

    /**
     * isNewView is true when convertView was just made by generateView, false when it is a
     * recycled row.
     */
    public abstract void fillValues(int position, View convertView, boolean isNewView);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = generateView(position, parent);
            // initialize runs only for new views and updateConvertView only for recycled ones, so
            // every shown row passes through one of them before fillValues.
            mItemManger.initialize(view, position);
        } else {
            mItemManger.updateConvertView(view, position);
        }
        // Tested on the original convertView, since view is always non-null by now.
        fillValues(position, view, convertView == null);
        return view;
    }

    @Override
    public void openItem(int position) {
        mItemManger.openItem(position);
    }

    @Override
    public void closeItem(int position) {
        mItemManger.closeItem(position);
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        mItemManger.closeAllExcept(layout);
    }

    @Override
    public void closeAllItems() {
        mItemManger.closeAllItems();
    }

    @Override
    public List<Integer> getOpenItems() {
        return mItemManger.getOpenItems();
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        return mItemManger.getOpenLayouts();
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        mItemManger.removeShownLayouts(layout);
    }

    @Override
    public boolean isOpen(int position) {
        return mItemManger.isOpen(position);
    }

    @Override
    public Attributes.Mode getMode() {
        return mItemManger.getMode();
    }

    @Override
    public void setMode(Attributes.Mode mode) {
        mItemManger.setMode(mode);
    }
}
