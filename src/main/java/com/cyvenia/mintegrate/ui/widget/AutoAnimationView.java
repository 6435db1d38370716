package com.cyvenia.mintegrate.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * View by default has set view's measured dimension to match it's animation resource
 * height and width. If you also don't want this view to extend full screen, just drop
 * it here.
 * 
 */
public class AutoAnimationView extends View {

	public AutoAnimationView(Context context) {
		super(context);
	}

	public AutoAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoAnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Starts a frame animation background only while attached, so it does not run off screen.
	 */
	@Override
	protected void onAttachedToWindow() {
		Drawable bg = getBackground();
		if (bg instanceof AnimationDrawable) {
			((AnimationDrawable) bg).start();
		}
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stopping on detach pairs with the start on attach, so re-attaching restarts the
		// animation.
		Drawable bg = getBackground();
		if (bg instanceof AnimationDrawable) {
			((AnimationDrawable) bg).stop();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Size comes only from the background's intrinsic size, so a background must be set before
	 * measuring or this throws on null.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getBackground().getIntrinsicWidth(), getBackground().getIntrinsicHeight());
	}

}
