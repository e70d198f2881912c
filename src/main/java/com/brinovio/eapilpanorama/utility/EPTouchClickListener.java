/*
 * Callbacks for render-surface creation, size changes and destruction, plus screen-touch changes.
 */
package com.brinovio.eapilpanorama.utility;

import com.brinovio.eapilpanorama.media.IRenderView;

public interface EPTouchClickListener {

    void ScreenTouch(boolean change);

    void onSurfaceChanged(int width, int height);

    void onSurfaceDestory();

    void onSurfaceCreated(IRenderView.ISurfaceHolder holder);
}
