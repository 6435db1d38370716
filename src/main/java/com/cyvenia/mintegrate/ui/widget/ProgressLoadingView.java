/*
 * Fixed-size loading view whose look is the progress_loading drawable, set as its background in
 * every constructor; it always measures to that drawable's intrinsic size.
 */
package com.cyvenia.mintegrate.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.cyvenia.mintegrate.ui.R;

public class ProgressLoadingView extends AutoAnimationView {

    public ProgressLoadingView(Context context) {
        super(context);
        setupBackground();
    }

    public ProgressLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupBackground();
    }

    public ProgressLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupBackground();
    }

    private void setupBackground() {
        this.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.progress_loading));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs and padding are ignored, so the view is exactly as big as its background
        // drawable.
        this.setMeasuredDimension(this.getBackground().getIntrinsicWidth(), this.getBackground().getIntrinsicHeight());
    }
}
