/*
 * Dagger factory for TransactionDetailFragment: each get calls
 * UIModule.provideTransactionDetailFragment again and throws NullPointerException on null, so
 * whether instances are shared depends on that method.
 */
package com.cyvenia.mintegrate.ui.modules;

import com.cyvenia.mintegrate.ui.fragments.TransactionDetailFragment;

import dagger.internal.Factory;

public final class UIModule_ProvideTransactionDetailFragmentFactory implements Factory<TransactionDetailFragment> {
    private final UIModule module;

    public UIModule_ProvideTransactionDetailFragmentFactory(UIModule module) {
        // Checked only when assertions are enabled; otherwise a null module fails at the first
        // get.
        assert module != null;
        this.module = module;
    }

    public static Factory<TransactionDetailFragment> create(UIModule module) {
        return new UIModule_ProvideTransactionDetailFragmentFactory(module);
    }

    @Override
    public TransactionDetailFragment get() {
        TransactionDetailFragment result = module.provideTransactionDetailFragment();
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }
}
