/*
 * Shrinks a TextView's font in 1 px steps until its text fits the available width, but never below
 * a minimum size. The maximum comes from the view's own text size at construction. The minimum
 * comes from the minTextSize styled attribute. Fitting reruns on measure, on each width change and
 * on each text change, and always restarts from the maximum.
 */
package com.cyvenia.mintegrate.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.cyvenia.mintegrate.ui.R;

public class AutoFitTextView extends TextView {

	private float maxTextSize, minTextSize;

	public AutoFitTextView(Context context) {
		super(context);
		readStyledSizes(null);
	}

	public AutoFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readStyledSizes(attrs);
	}

	private void readStyledSizes(AttributeSet attrs) {
        // Get the original text size that defined in xml
        maxTextSize = getTextSize();
        // Sizes under 35 px are replaced by 30, so an XML size of 12 px or 34 px becomes 30, while
        // 40 stays 40.
        if (maxTextSize < 35) {
            maxTextSize = 30.0f;
        }

		final TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.AutoFitTextView);
		// Defaults to 20 when the attribute is absent; the one-argument constructor passes null
		// attrs and so always gets 20.
		minTextSize = styledAttrs.getDimension(R.styleable.AutoFitTextView_minTextSize, 20f);
	}

	/**
	 * Reduce text size by 1px each loop until it can fit in width
	 */
	private void fitTextToWidth(String text, int maxWidth) {
		// getWidth() is 0 before the first layout, so text changes made then are ignored until
		// onMeasure runs the fit.
		if (maxWidth <= 0) {
			return;
		}

		// Subtract left and right padding from total allowed width
		final int availableWidth = maxWidth - this.getPaddingLeft() - this.getPaddingRight();
		float textSize = maxTextSize;

		// Reset text size to maximum size before fitting
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		// With max 30 and min 20, text that never fits shrinks 29, 28 and so on, then stops at 20.
		// Text that already fits at 30 skips the loop.
		while (textSize > minTextSize && getPaint().measureText(text) > availableWidth) {
			textSize -= 1f;
			if (textSize <= minTextSize) {
				textSize = minTextSize;
				break;
			}

			setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}

		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	public float getMaxTextSize() {
		return maxTextSize;
	}

	public float getMinTextSize() {
		return minTextSize;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		// Uses the width spec's size whatever its mode, so a spec of size 0 skips fitting.
		fitTextToWidth(getText().toString(), parentWidth);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w != oldw)
			fitTextToWidth(getText().toString(), w);
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
		fitTextToWidth(text.toString(), getWidth());
	}

	/**
	 * Only stored; it takes effect on the next fit and does not resize the current text.
	 */
	public void setMaxTextSize(int size) {
		maxTextSize = size;
	}

	public void setMinTextSize(int size) {
		minTextSize = size;
	}

}
