/*
 * Injects a TransactionFragment. The parent injector fills the MintParentBaseFragment fields
 * first, then three fields of the fragment itself. The advanced search and transaction detail
 * providers are stored as providers, so the fragment creates those fragments when it needs them.
 * The transaction list fragment, by contrast, is fetched from its provider once, during injection,
 * and stored as an instance. Whether repeated injections share that instance or get new ones
 * depends on how the provider is bound.
 */
package com.cyvenia.mintegrate.ui.fragments;

import com.cyvenia.mintegrate.ui.fragments.TransactionFragment.TransactionEventListener;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TransactionFragmentMembersInjector implements
    MembersInjector<TransactionFragment> {
  private final MembersInjector<MintParentBaseFragment<TransactionEventListener>> parentInjector;
  private final Provider<AdvancedSearchFragment> advancedSearchFragmentProvider;
  private final Provider<TransactionDetailFragment> transactionDetailFragmentProvider;
  private final Provider<TransactionListFragment> transactionListFragmentProvider;

  public TransactionFragmentMembersInjector(
      MembersInjector<MintParentBaseFragment<TransactionEventListener>> parentInjector,
      Provider<AdvancedSearchFragment> advancedSearchFragmentProvider,
      Provider<TransactionDetailFragment> transactionDetailFragmentProvider,
      Provider<TransactionListFragment> transactionListFragmentProvider) {  
    // Assertions run only when enabled; with them off, a null argument is kept and fails later,
    // when it is first used.
    assert parentInjector != null;
    this.parentInjector = parentInjector;
    assert advancedSearchFragmentProvider != null;
    this.advancedSearchFragmentProvider = advancedSearchFragmentProvider;
    assert transactionDetailFragmentProvider != null;
    this.transactionDetailFragmentProvider = transactionDetailFragmentProvider;
    assert transactionListFragmentProvider != null;
    this.transactionListFragmentProvider = transactionListFragmentProvider;
  }

  @Override
  public void injectMembers(TransactionFragment instance) {
    // Rejects a null target before anything is injected, so no partial injection happens.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class injection runs first, so the parent's fields are already set when the subclass
    // fields are assigned.
    parentInjector.injectMembers(instance);
    instance.mAdvancedSearchFragmentProvider = advancedSearchFragmentProvider;
    instance.mTransactionDetailFragmentProvider = transactionDetailFragmentProvider;
    // Unlike the other two, this calls get() now, so the list fragment exists as soon as injection
    // finishes and any failure in creating it surfaces here.
    instance.mTransactionListFragment = transactionListFragmentProvider.get();
  }

  public static MembersInjector<TransactionFragment> create(
      MembersInjector<MintParentBaseFragment<TransactionEventListener>> parentInjector,
      Provider<AdvancedSearchFragment> advancedSearchFragmentProvider,
      Provider<TransactionDetailFragment> transactionDetailFragmentProvider,
      Provider<TransactionListFragment> transactionListFragmentProvider) {
      // Static factory that passes its four arguments unchanged to the constructor.
      return new TransactionFragmentMembersInjector(parentInjector, advancedSearchFragmentProvider,
        transactionDetailFragmentProvider, transactionListFragmentProvider);
  }
}
