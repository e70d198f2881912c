/*
 * Both constructors bind to a looper they name, so posted work never depends on the calling thread
 * having a looper. The no-argument form runs that work on the UI thread.
 */
package com.brinovio.eapilpanorama.core;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on the main thread, or on the given looper, for posting work.
 */
public class BrinovioWeakHandler extends Handler {

    public BrinovioWeakHandler() {
        super(Looper.getMainLooper());
    }

    public BrinovioWeakHandler(Looper looper) {
        super(looper);
    }
}
