/*
 * A section title row in the sales history list, with type 0, that holds only a title string.
 */
package com.cyvenia.mintegrate.ui.model;

import android.view.View;

import com.cyvenia.mintegrate.ui.customization.TransactionListUICustomization;

public class SalesHistoryItemHeader extends TransactionListItem {
    public static final int TYPE_HEADER = 0;

    protected String mTitle;

    @Override
    public void configureView(View view, TransactionListUICustomization uiCustomization) {

    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public int getType() {
        return TYPE_HEADER;
    }

    @Override
    public boolean isEnabled() {
        // Returning false keeps header rows from being selected, in contrast to transaction rows.
        return false;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }
}
