package com.cyvenia.mintegrate.ui.widget;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;

/**
 * Sliding pane of the transaction history: the list lies below, the detail or search pane slides
 * over it.
 */
public class FullScreenSlidingPaneLayout extends SlidingPaneLayout {

    /**
     * This passes the context to SlidingPaneLayout. All layout behaviour is the base class's.
     */
    public FullScreenSlidingPaneLayout(Context context) {
        super(context);
    }

    /**
     * Inflating the view from XML uses this two-argument constructor.
     */
    public FullScreenSlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
