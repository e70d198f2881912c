/*
 * Wraps a full-size SurfaceView and passes its lifecycle to one EPTouchClickListener: created,
 * changed with the new size, and destroyed. A renderer gets the surface either at once through
 * setBrinovioRender, when a valid surface already exists, or later through those callbacks.
 * Touches feed a GestureDetector that reports only confirmed single taps, so a drag or double tap
 * never calls ScreenTouch. Set the listener before the surface appears, or the first lifecycle
 * calls are dropped.
 */
package com.brinovio.eapilpanorama.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.brinovio.eapilpanorama.utility.EPTouchClickListener;
import com.brinovio.lib.BrinovioRender;

/**
 * Hosts the surface the panorama renderer draws into. The surface's creation, size and end are
 * reported to the EPTouchClickListener, and a single tap on the picture as ScreenTouch.
 */
public class IjkVideoView extends FrameLayout implements SurfaceHolder.Callback, IRenderView.ISurfaceHolder {

    /**
     * The view modes that are not steered by the phone's motion (VR mode is).
     */
    public enum RENDER_MODE {
        NORMAL, PLANT, FOURSCREEN, WIDE
    }

    private final SurfaceView surfaceView;
    private final GestureDetector tapDetector;
    private EPTouchClickListener touchClickListener;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        // Registers before the view is attached, so no surface callback can be missed.
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Taps that come before a listener is set are consumed and lost.
                if (touchClickListener != null) {
                    touchClickListener.ScreenTouch(true);
                }
                return true;
            }
        });
    }

    public void setTouchClickListener(EPTouchClickListener listener) {
        touchClickListener = listener;
    }

    /**
     * A render made after the surface appeared is given the surface and its size here; a render
     * made before gets them through the listener's onSurfaceCreated/onSurfaceChanged.
     */
    public void setBrinovioRender(BrinovioRender render) {
        SurfaceHolder holder = surfaceView.getHolder();
        // A Surface object exists before the real surface does, so isValid decides. When it is
        // false, nothing happens here and the callbacks deliver the surface later.
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            render.renderSetSurfaceView(holder.getSurface());
            // Uses the view's current size, which is 0 x 0 before layout; surfaceChanged reports
            // the real size afterwards.
            render.renderSetSurfaceViewSize(surfaceView.getWidth(), surfaceView.getHeight());
        }
    }

    /**
     * Leaves VR mode for the given mode. The renderer takes no motion input, so there is no
     * sensor to stop.
     */
    public void disableSensor(RENDER_MODE mode) {
    }

    /**
     * Enters VR mode. The renderer takes no motion input, so no sensor is started.
     */
    public void setSensorEnable() {
    }

    @Override
    public SurfaceHolder getSurfaceHolder() {
        return surfaceView.getHolder();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (touchClickListener != null) {
            touchClickListener.onSurfaceCreated(this);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (touchClickListener != null) {
            touchClickListener.onSurfaceChanged(width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (touchClickListener != null) {
            touchClickListener.onSurfaceDestory();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event so the whole gesture arrives here; returning false on
        // ACTION_DOWN would cut off the rest, and no tap would be seen.
        tapDetector.onTouchEvent(event);
        return true;
    }
}
