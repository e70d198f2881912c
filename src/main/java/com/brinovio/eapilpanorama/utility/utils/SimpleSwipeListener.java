/*
 * Gives empty bodies for all three SwipeListener callbacks, so a subclass such as SwipeMemory
 * overrides only the ones it uses.
 */
package com.brinovio.eapilpanorama.utility.utils;

/**
 * A SwipeLayout.SwipeListener that does nothing; override the callbacks needed.
 */
public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

    @Override
    public void onStartOpen(SwipeLayout layout) {
    }

    @Override
    public void onOpen(SwipeLayout layout) {
    }

    @Override
    public void onClose(SwipeLayout layout) {
    }
}
