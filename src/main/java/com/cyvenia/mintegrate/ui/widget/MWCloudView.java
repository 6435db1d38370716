package com.cyvenia.mintegrate.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.cyvenia.mintegrate.ui.R;

/**
 * View by default has set view's measured dimension to match it's animation resource
 * height and width. If you also don't want this view to extend full screen, just drop
 * it here.
 * 
 */
public class MWCloudView extends AutoAnimationView {

    /**
     * Every constructor sets the cloud background so onMeasure always has a drawable to size from.
     */
    public MWCloudView(Context context) {
        super(context);
        setCloudBackground();
    }

    public MWCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCloudBackground();
    }

    public MWCloudView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCloudBackground();
    }

    @SuppressWarnings("deprecation")
    private void setCloudBackground() {
        setBackgroundDrawable(getResources().getDrawable(R.drawable.cloud_loading));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getBackground().getIntrinsicWidth(), getBackground().getIntrinsicHeight());
    }

}
