/*
 * Dagger factory for TransactionListFragment: each get calls
 * UIModule.provideTransactionListFragment again and throws NullPointerException on null, so
 * whether instances are shared depends on that method.
 */
package com.cyvenia.mintegrate.ui.modules;

import com.cyvenia.mintegrate.ui.fragments.TransactionListFragment;

import dagger.internal.Factory;

public final class UIModule_ProvideTransactionListFragmentFactory implements Factory<TransactionListFragment> {
    private final UIModule module;

    public UIModule_ProvideTransactionListFragmentFactory(UIModule module) {
        // Checked only when assertions are enabled; otherwise a null module fails at the first
        // get.
        assert module != null;
        this.module = module;
    }

    public static Factory<TransactionListFragment> create(UIModule module) {
        return new UIModule_ProvideTransactionListFragmentFactory(module);
    }

    @Override
    public TransactionListFragment get() {
        TransactionListFragment result = module.provideTransactionListFragment();
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }
}
