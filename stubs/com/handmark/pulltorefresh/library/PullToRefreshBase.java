/*
 * Stand-in for the pull-to-refresh library's base view (com.handmark.pulltorefresh, not served by
 * any registry): only the members the app calls, built on the support library's
 * SwipeRefreshLayout. Pulling down refreshes from the start; reaching the end of the content
 * loads from the end.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

public abstract class PullToRefreshBase<T extends View> extends SwipeRefreshLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean showsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mListener;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullDown();
            }
        });
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
        setEnabled(mode.showsStart());
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    /**
     * Shows the refreshing state and asks the listener for data, from the start when the mode
     * allows it, else from the end.
     */
    public final void setRefreshing() {
        // A call while already refreshing asks the listener again here, while the library ignores
        // it.
        if (mMode.showsStart()) {
            super.setRefreshing(true);
            pullDown();
        } else {
            pullUp();
        }
    }

    public final void onRefreshComplete() {
        super.setRefreshing(false);
    }

    private void pullDown() {
        if (mListener != null) {
            mListener.onPullDownToRefresh(this);
        }
    }

    /**
     * Called by subclasses when the content's end is reached.
     */
    protected final void pullUp() {
        if (mListener != null && mMode.showsEnd()) {
            super.setRefreshing(true);
            mListener.onPullUpToRefresh(this);
        }
    }
}
