/*
 * Dagger factory for SendReceiptFragment: each get calls UIModule.provideSendRceiptFragment again
 * and throws NullPointerException on null, so whether instances are shared depends on that method.
 */
package com.cyvenia.mintegrate.ui.modules;

import com.cyvenia.mintegrate.ui.fragments.SendReceiptFragment;

import dagger.internal.Factory;

public final class UIModule_ProvideSendRceiptFragmentFactory implements Factory<SendReceiptFragment> {
    private final UIModule module;

    public UIModule_ProvideSendRceiptFragmentFactory(UIModule module) {
        // Checked only when assertions are enabled; otherwise a null module fails at the first
        // get.
        assert module != null;
        this.module = module;
    }

    public static Factory<SendReceiptFragment> create(UIModule module) {
        return new UIModule_ProvideSendRceiptFragmentFactory(module);
    }

    @Override
    public SendReceiptFragment get() {
        SendReceiptFragment result = module.provideSendRceiptFragment();
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }
}
