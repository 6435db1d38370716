/*
 * A selectable transaction row in the sales history list that holds one transaction summary. Its
 * type code 1 separates it from header rows, which use 0.
 */
package com.cyvenia.mintegrate.ui.model;

import android.view.View;

import com.cyvenia.mintegrate.core.responses.GetTransactionsResponse;
import com.cyvenia.mintegrate.ui.customization.TransactionListUICustomization;

public class SalesHistoryItem extends TransactionListItem {
  public static final int TYPE_TRANSACTION = 1;

  private GetTransactionsResponse.TransactionSummary transactionSummary;

  /**
   * Does nothing here, so the passed view is left as it is.
   */
  @Override
  public void configureView(View view, TransactionListUICustomization uiCustomization) {

  }

  public GetTransactionsResponse.TransactionSummary getTransactionSummary() {
    return transactionSummary;
  }

  @Override
  public int getType() {
    return TYPE_TRANSACTION;
  }

  @Override
  public boolean isEnabled() {
    // Always enabled, unlike header rows, so transaction rows can be selected.
    return true;
  }

  public void setTransactionSummary(GetTransactionsResponse.TransactionSummary transactionSummary) {
    this.transactionSummary = transactionSummary;
  }
}
