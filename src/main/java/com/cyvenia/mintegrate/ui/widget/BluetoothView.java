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
public class BluetoothView extends AutoAnimationView {

    /**
     * Every constructor sets the wave background so onMeasure always has a drawable to size from.
     */
    public BluetoothView(Context context) {
        super(context);
        setWaveBackground();
    }

    public BluetoothView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWaveBackground();
    }

    public BluetoothView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWaveBackground();
    }

    /**
     * Uses the older drawable calls, which are still accepted across API levels.
     */
    @SuppressWarnings("deprecation")
    private void setWaveBackground() {
        setBackgroundDrawable(getResources().getDrawable(R.drawable.bluetooth_wave));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getBackground().getIntrinsicWidth(), getBackground().getIntrinsicHeight());
    }

}
