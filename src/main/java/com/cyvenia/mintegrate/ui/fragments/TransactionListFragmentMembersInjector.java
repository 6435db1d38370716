/*
 * Injects a TransactionListFragment. The parent injector sets the BaseFragment fields first, then
 * the fragment receives providers for SalesHistoryItemHeader and SalesHistoryItem. Those are
 * stored as providers, not instances, so the fragment can request as many header and item objects
 * as it needs after injection.
 */
package com.cyvenia.mintegrate.ui.fragments;

import com.cyvenia.mintegrate.ui.fragments.TransactionListFragment.TransactionListCallback;
import com.cyvenia.mintegrate.ui.model.SalesHistoryItem;
import com.cyvenia.mintegrate.ui.model.SalesHistoryItemHeader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TransactionListFragmentMembersInjector implements
    MembersInjector<TransactionListFragment> {
  private final MembersInjector<BaseFragment<TransactionListCallback>> parentInjector;
  private final Provider<SalesHistoryItemHeader> salesHistoryItemHeaderProvider;
  private final Provider<SalesHistoryItem> salesHistoryItemProvider;

  public TransactionListFragmentMembersInjector(
      MembersInjector<BaseFragment<TransactionListCallback>> parentInjector,
      Provider<SalesHistoryItemHeader> salesHistoryItemHeaderProvider,
      Provider<SalesHistoryItem> salesHistoryItemProvider) {  
    // Checked only when assertions are enabled; otherwise a null provider surfaces on its first
    // get().
    assert parentInjector != null;
    this.parentInjector = parentInjector;
    assert salesHistoryItemHeaderProvider != null;
    this.salesHistoryItemHeaderProvider = salesHistoryItemHeaderProvider;
    assert salesHistoryItemProvider != null;
    this.salesHistoryItemProvider = salesHistoryItemProvider;
  }

  @Override
  public void injectMembers(TransactionListFragment instance) {
    // A null target fails at once, before the parent injector is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The parent goes first, so base-class state is set before the two provider fields.
    parentInjector.injectMembers(instance);
    instance.headerProvider = salesHistoryItemHeaderProvider;
    instance.itemProvider = salesHistoryItemProvider;
  }

  public static MembersInjector<TransactionListFragment> create(
      MembersInjector<BaseFragment<TransactionListCallback>> parentInjector,
      Provider<SalesHistoryItemHeader> salesHistoryItemHeaderProvider,
      Provider<SalesHistoryItem> salesHistoryItemProvider) {
      // Static factory with the same three arguments as the constructor.
      return new TransactionListFragmentMembersInjector(parentInjector, salesHistoryItemHeaderProvider,
        salesHistoryItemProvider);
  }
}
