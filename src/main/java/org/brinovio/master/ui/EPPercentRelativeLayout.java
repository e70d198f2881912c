/*
 * A RelativeLayout subclass with only the two-argument constructor, the one called when a layout
 * is inflated; it adds no behaviour.
 */
package org.brinovio.master.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout declared in the app's layouts.
 */
public class EPPercentRelativeLayout extends RelativeLayout {

	public EPPercentRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
