/*
 * Handler base that holds its owner only weakly; getOwner returns null once the owner has been
 * collected, so subclasses must check it.
 */
package com.brinovio.core;

import android.os.Handler;

import java.lang.ref.WeakReference;

public abstract class BrinovioWeakHandler<T> extends Handler {
    private WeakReference<T> mOwner;

    public BrinovioWeakHandler(T owner) {
        mOwner = new WeakReference<T>(owner);
    }

    public T getOwner() {
        return mOwner.get();
    }
}
