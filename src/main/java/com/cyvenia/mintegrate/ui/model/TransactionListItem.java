/*
 * Base for rows in the transaction list: each row reports its type and whether it can be selected,
 * and it configures its own view.
 */
package com.cyvenia.mintegrate.ui.model;

import android.view.View;

import com.cyvenia.mintegrate.ui.customization.TransactionListUICustomization;

public abstract class TransactionListItem {
    public abstract void configureView(View view, TransactionListUICustomization uiCustomization);
    public abstract int getType();
    public abstract boolean isEnabled();
}
