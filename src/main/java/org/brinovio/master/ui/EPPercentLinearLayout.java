/*
 * A LinearLayout subclass with only the two-argument constructor, the one called when a layout is
 * inflated; it adds no behaviour.
 */
package org.brinovio.master.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout declared in the app's layouts.
 */
public class EPPercentLinearLayout extends LinearLayout {

	public EPPercentLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
