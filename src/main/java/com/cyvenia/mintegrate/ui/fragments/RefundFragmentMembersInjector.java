/*
 * Injects a RefundFragment. The parent injector fills the MintParentBaseFragment fields first,
 * then the fragment's own field. That field holds the TransactionDetailFragment provider itself,
 * so the fragment can ask for a detail fragment when it needs one instead of getting a fixed
 * instance now.
 */
package com.cyvenia.mintegrate.ui.fragments;

import com.cyvenia.mintegrate.ui.fragments.RefundFragment.RefundCallback;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RefundFragmentMembersInjector implements MembersInjector<RefundFragment> {
  private final MembersInjector<MintParentBaseFragment<RefundCallback>> parentInjector;
  private final Provider<TransactionDetailFragment> transactionDetailFragmentProvider;

  public RefundFragmentMembersInjector(
      MembersInjector<MintParentBaseFragment<RefundCallback>> parentInjector,
      Provider<TransactionDetailFragment> transactionDetailFragmentProvider) {
    // These asserts run only when assertions are enabled; otherwise a null provider is stored and
    // fails only when used.
    assert parentInjector != null;
    this.parentInjector = parentInjector;
    assert transactionDetailFragmentProvider != null;
    this.transactionDetailFragmentProvider = transactionDetailFragmentProvider;
  }

  @Override
  public void injectMembers(RefundFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class fields are injected before the subclass field, so both are set by the time this
    // method returns.
    parentInjector.injectMembers(instance);
    instance.mTransactionDetailFragmentProvider = transactionDetailFragmentProvider;
  }

  public static MembersInjector<RefundFragment> create(
      MembersInjector<MintParentBaseFragment<RefundCallback>> parentInjector,
      Provider<TransactionDetailFragment> transactionDetailFragmentProvider) {
      // Static factory that simply wraps the constructor, taking the same two arguments.
      return new RefundFragmentMembersInjector(parentInjector, transactionDetailFragmentProvider);
  }
}
