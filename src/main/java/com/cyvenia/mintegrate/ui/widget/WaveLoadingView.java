/*
 * Fixed-size loading view whose background is set to the logo_loading drawable in every
 * constructor, so it measures to that drawable's intrinsic size.
 */
package com.cyvenia.mintegrate.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.cyvenia.mintegrate.ui.R;

public class WaveLoadingView extends AutoAnimationView {

    public WaveLoadingView(Context context) {
        super(context);
        setupBackground();
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupBackground();
    }

    public WaveLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupBackground();
    }

    private void setupBackground() {
        this.setBackgroundResource(R.drawable.logo_loading);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores measure specs and padding; the background must be set before the first measure,
        // which the constructors ensure.
        this.setMeasuredDimension(this.getBackground().getIntrinsicWidth(), this.getBackground().getIntrinsicHeight());
    }
}
