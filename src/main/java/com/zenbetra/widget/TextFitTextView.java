/*
 * A subclass that adds nothing and only passes the layout constructor through to its parent.
 */
package com.zenbetra.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The widget package's name for com.drateto.util.TextFitTextView, which does the work.
 */
public class TextFitTextView extends com.drateto.util.TextFitTextView {
	/**
	 * Only the two-argument constructor exists, so this view can be created from XML but not from
	 * code with a Context alone.
	 */
	public TextFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
