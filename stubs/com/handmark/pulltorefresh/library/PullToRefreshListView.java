/*
 * Stand-in for the pull-to-refresh library's list view (com.handmark.pulltorefresh, not served by
 * any registry): a ListView in a PullToRefreshBase that loads more when scrolled to its last row.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // This loads from the end once scrolling stops on the last row, while the library
                // waits for a pull past the end.
                if (scrollState == SCROLL_STATE_IDLE && !isRefreshing() && view.getCount() > 0
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    pullUp();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }
}
