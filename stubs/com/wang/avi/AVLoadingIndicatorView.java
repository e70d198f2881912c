// Stand-in for AVLoadingIndicatorView (not served by Maven Central): a plain View; callers only show and hide it.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws nothing; the library's view animates a loading indicator.
 */
public class AVLoadingIndicatorView extends View {

    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
