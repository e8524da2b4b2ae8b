/*
 * Fits a single-line label to its width by stepping the text size down one pixel at a time from
 * the size given in the layout. The fit is redone whenever the text changes and whenever the
 * view's width changes.
 */
package com.drateto.util;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView that shrinks its text size until the text fits its width.
 */
public class TextFitTextView extends TextView
{
	/**
	 * This is compared with pixel sizes, so the text never shrinks below 8 px, even if it still
	 * overflows.
	 */
	private static final float MIN_TEXT_SIZE = 8;

	/**
	 * The size is captured once, in pixels, so that shorter text can grow back to it. The
	 * setTextSize calls in refitText never change this value.
	 */
	private float maxTextSize;

	public TextFitTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		maxTextSize = getTextSize();
		setSingleLine();
	}

	private void refitText(String text, int textWidth)
	{
		int availableWidth = textWidth - getPaddingLeft() - getPaddingRight();
		// Before the first layout the width is 0, so the fit is skipped. onSizeChanged repeats it
		// once a real width arrives.
		if (availableWidth <= 0)
		{
			return;
		}
		// Measuring with a copy leaves the view's own paint unchanged until the final setTextSize
		// call.
		Paint paint = new Paint(getPaint());
		float size = maxTextSize;
		paint.setTextSize(size);
		// For example, with a maximum of 40 px, 200 px of room and text measuring 250 px at 40 px,
		// the size drops by 1 px per step until the text fits or reaches 8 px.
		while (size > MIN_TEXT_SIZE && paint.measureText(text) > availableWidth)
		{
			size -= 1;
			paint.setTextSize(size);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after)
	{
		super.onTextChanged(text, start, before, after);
		refitText(text.toString(), getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Only width affects the fit, so height-only changes skip the measuring loop.
		if (w != oldw)
		{
			refitText(getText().toString(), w);
		}
	}
}
