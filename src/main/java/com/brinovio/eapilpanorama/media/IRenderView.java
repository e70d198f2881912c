/*
 * Implemented by IjkVideoView, which returns its SurfaceView's holder, so callers reach the
 * surface without knowing the view.
 */
package com.brinovio.eapilpanorama.media;

import android.view.SurfaceHolder;

/**
 * The picture surface of an IjkVideoView.
 */
public interface IRenderView {

    /**
     * Gives access to the surface the renderer draws into.
     */
    interface ISurfaceHolder {
        SurfaceHolder getSurfaceHolder();
    }
}
