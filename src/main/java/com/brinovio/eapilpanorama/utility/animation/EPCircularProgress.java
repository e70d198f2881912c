/*
 * Draws one frame from the current animation clock on every onDraw and immediately schedules the
 * next, so no animator or state is kept between frames.
 */
package com.brinovio.eapilpanorama.utility.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.core.content.ContextCompat;

import com.brinovio.eapilpanorama.R;

/**
 * An indeterminate progress indicator: an arc in the theme colour that spins while it grows and
 * shrinks. It animates only while it is drawn, i.e. while visible.
 */
public class EPCircularProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public EPCircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(ContextCompat.getColor(context, R.color.ep_theme_color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius leaves half the stroke inside the view: a 48 px view with a 6 px stroke gets
        // radius 21, so the stroke's outer edge touches the bounds.
        float radius = (Math.min(getWidth(), getHeight()) - paint.getStrokeWidth()) / 2;
        oval.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        long time = AnimationUtils.currentAnimationTimeMillis();
        // One turn every 1.2 s; the arc grows from 20 to 280 degrees and back every 2.4 s.
        float start = time % 1200 * 360 / 1200f;
        // The cosine term runs from 0 to 2, so the sweep runs from 20 to 280 degrees; 1200 ms into
        // the cycle it peaks at 280.
        float sweep = 20 + 130 * (float) (1 - Math.cos(time % 2400 * Math.PI / 1200));
        canvas.drawArc(oval, start, sweep, false, paint);
        postInvalidateOnAnimation();
    }
}
