/*
 * Draws a switch whose look depends on one boolean. A tap goes through performClick, which flips
 * the boolean, redraws and notifies the OnToggleChanged listener. The setters change the state
 * without notifying, which suits syncing the switch from stored settings. onMeasure asks for a
 * default size in dp, and onDraw scales the track and knob to whatever size the parent gives.
 */
package org.brinovio.master.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track with a round knob at its left (off) or right (on) end.
 * A tap flips it and reports the new state with the view id; setToggleOn/Off change it silently.
 */
public class EPToggleButton extends View {

	public interface OnToggleChanged {
		void onToggle(boolean on, int viewId);
	}

	private static final int COLOR_ON = 0xFF4CD964;
	private static final int COLOR_OFF = 0xFFCCCCCC;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();
	private boolean on;
	private OnToggleChanged listener;

	public EPToggleButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EPToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Without this, taps would not reach performClick.
		setClickable(true);
	}

	public void setOnToggleChanged(OnToggleChanged listener) {
		this.listener = listener;
	}

	public void setToggleOn() {
		on = true;
		invalidate();
	}

	public void setToggleOff() {
		on = false;
		invalidate();
	}

	@Override
	public boolean performClick() {
		// The state flips before the listener runs, so the listener receives the new value; super
		// then fires any ordinary OnClickListener.
		on = !on;
		invalidate();
		if (listener != null) {
			listener.onToggle(on, getId());
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// resolveSize uses the 50 by 30 dp default unless the parent's spec requires otherwise.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// At density 2, 100 by 60 px gives r = 30, a pill-shaped track, and a knob centred at x =
		// 30 (off) or 70 (on) with radius 25.5.
		float w = getWidth(), h = getHeight(), r = h / 2;
		track.set(0, 0, w, h);
		paint.setColor(on ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(track, r, r, paint);
		paint.setColor(0xFFFFFFFF);
		canvas.drawCircle(on ? w - r : r, r, r * 0.85f, paint);
	}
}
