/*
 * Keeps the code in a StringBuilder capped at six characters and repaints six boxes from it; while
 * the view has focus, the next free box is outlined in the theme colour. Soft keyboards commit
 * text through the custom InputConnection, and hardware keys and delete arrive in onKeyDown. Both
 * paths filter through type or shorten the buffer, then invalidate.
 */
package com.brinovio.eapilpanorama.pickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import com.brinovio.eapilpanorama.R;

/**
 * A code input drawn as a row of boxes, one letter or digit in each. A tap opens the keyboard;
 * typed letters and digits fill the boxes in turn and delete clears the last one.
 */
public class VertifyCode extends View {

    private static final int LENGTH = 6;

    /**
     * The only copy of the code; type stops appending at LENGTH, so it never grows past six.
     */
    private final StringBuilder code = new StringBuilder();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private final float density;
    private final int focusColor;

    public VertifyCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Focusable in touch mode, so requestFocus in onTouchEvent succeeds and the keyboard can
        // attach.
        setFocusableInTouchMode(true);
        density = getResources().getDisplayMetrics().density;
        focusColor = ContextCompat.getColor(context, R.color.ep_theme_color);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The letters and digits typed so far; empty if none.
     */
    public String getVerificationCode() {
        return code.toString();
    }

    private void type(CharSequence text) {
        // Skips anything that is not a letter or digit and stops at six: typing "12-34 5678" into
        // an empty code keeps "123456".
        for (int i = 0; i < text.length() && code.length() < LENGTH; i++) {
            if (Character.isLetterOrDigit(text.charAt(i))) {
                code.append(text.charAt(i));
            }
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent. Height asks for 48 dp, which resolveSize caps under an AT_MOST
        // spec or replaces under EXACTLY.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (48 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getWidth() / LENGTH;
        // Square boxes no bigger than a cell or the view height, less 6 dp of gap. A 360 by 96 px
        // view at density 2 gives cell 60 and side 48, so top is 24.
        float side = Math.min(cell, getHeight()) - 6 * density;
        float top = (getHeight() - side) / 2;
        paint.setTextSize(side / 2);
        for (int i = 0; i < LENGTH; i++) {
            float cx = cell * i + cell / 2;
            box.set(cx - side / 2, top, cx + side / 2, top + side);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            // Marks the box where the next character goes; with six typed, i never reaches 6, so
            // no box is marked.
            paint.setColor(isFocused() && i == code.length() ? focusColor : Color.GRAY);
            canvas.drawRoundRect(box, 4 * density, 4 * density, paint);
            if (i < code.length()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.BLACK);
                // Taking off half of ascent plus descent centres the glyph on the box middle
                // instead of resting it on the baseline.
                canvas.drawText(code, i, i + 1, cx, box.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Focus comes first, because the keyboard attaches only to a focused view.
            requestFocus();
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this, 0);
        }
        // Consumes every event so ACTION_UP arrives; returning false on ACTION_DOWN would drop the
        // rest of the gesture.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        invalidate();
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The visible-password variation keeps letters and digits plain, with no suggestions or
        // autocorrect committing whole words.
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        // Keyboards send delete as a key event, which onKeyDown handles.
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                // Each commit is filtered and capped by type, so pasting "ABCDEFGH" into an empty
                // code keeps only "ABCDEF".
                type(text);
                return true;
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (code.length() > 0) {
                code.setLength(code.length() - 1);
                invalidate();
            }
            return true;
        }
        // getUnicodeChar is 0 for keys with no character, such as arrows, which then fall through
        // to the default handling.
        int c = event.getUnicodeChar();
        if (c != 0 && Character.isLetterOrDigit(c)) {
            type(String.valueOf((char) c));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
