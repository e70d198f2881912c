/*
 * Makes a RelativeLayout keep a width-to-height ratio of 1.0, so it measures square. When the
 * parent fixes exactly one dimension, the other is turned into an EXACTLY spec derived from it
 * before the normal RelativeLayout measuring runs. When both or neither dimension is EXACTLY, the
 * specs pass through unchanged.
 */
package com.brinovio.eapilpanorama.utility;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class EPMeasureRelativeLayout extends RelativeLayout {

    /**
     * Width divided by height: height is derived as width / ratio and width as height * ratio.
     */
    private static final float ratio = 1.0f;

    public EPMeasureRelativeLayout(Context context) {
        super(context);
    }


    public EPMeasureRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EPMeasureRelativeLayout(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The four-argument RelativeLayout constructor is only available from API 21.
     */
    @TargetApi(21)
    public EPMeasureRelativeLayout(Context context, AttributeSet attrs,
                                   int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);


        // Both sizes here have the left and right padding subtracted.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingLeft() - getPaddingRight();

        if (modeWidth == MeasureSpec.EXACTLY && modeHeight != MeasureSpec.EXACTLY) {

            // Example: an exact width of 300 with no padding yields an exact height of 300 / 1.0 =
            // 300.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (widthSize / ratio), MeasureSpec.EXACTLY);

        } else if (modeWidth != MeasureSpec.EXACTLY && modeHeight == MeasureSpec.EXACTLY) {

            // Example: an exact height of 200 with no padding yields an exact width of 200 * 1.0 =
            // 200.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (heightSize * ratio), MeasureSpec.EXACTLY);

        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
