/*
 * Draws a 4 dp stroke ring sized to the smaller side of the view: the track first, then the
 * progress arc over it. setProgress clamps the value and clears the failed flag, and
 * switchFailedView sets that flag. Both call invalidate, so onDraw repaints from these two fields
 * alone.
 */
package com.brinovio.eapilpanorama.extendview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.brinovio.eapilpanorama.R;

/**
 * A ring that fills clockwise from the top in the theme colour as the progress goes from 0 to 100.
 * After switchFailedView it shows a full red ring until the next setProgress.
 */
public class EPRoundProgressBar extends View {

    private static final int MAX = 100;
    private static final int TRACK_COLOR = Color.rgb(224, 224, 224);
    private static final int FAILED_COLOR = Color.rgb(229, 72, 77);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final int progressColor;
    private int progress;
    private boolean failed;

    public EPRoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        progressColor = ContextCompat.getColor(context, R.color.ep_theme_color);
    }

    public void setProgress(int progress) {
        // Clamped to 0..100: setProgress(150) draws a full ring and setProgress(-5) an empty one.
        this.progress = Math.max(0, Math.min(MAX, progress));
        failed = false;
        invalidate();
    }

    public void switchFailedView() {
        failed = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the stroke lies outside the path, so taking off the stroke width keeps the ring
        // inside the view. A 100 px view with an 8 px stroke gets radius 46.
        float radius = (Math.min(getWidth(), getHeight()) - paint.getStrokeWidth()) / 2;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setColor(failed ? FAILED_COLOR : TRACK_COLOR);
        canvas.drawCircle(cx, cy, radius, paint);
        if (!failed) {
            oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
            paint.setColor(progressColor);
            // -90 degrees starts at twelve o'clock. The sweep is proportional, so progress 25
            // sweeps 90 degrees clockwise.
            canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
        }
    }
}
