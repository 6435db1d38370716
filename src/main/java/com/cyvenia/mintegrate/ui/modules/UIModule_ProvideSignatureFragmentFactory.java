/*
 * Dagger factory for SignatureFragment: each get calls UIModule.provideSignatureFragment again and
 * throws NullPointerException on null, so whether instances are shared depends on that method.
 */
package com.cyvenia.mintegrate.ui.modules;

import com.cyvenia.mintegrate.ui.fragments.SignatureFragment;

import dagger.internal.Factory;

public final class UIModule_ProvideSignatureFragmentFactory implements Factory<SignatureFragment> {
    private final UIModule module;

    public UIModule_ProvideSignatureFragmentFactory(UIModule module) {
        // Checked only when assertions are enabled; otherwise a null module fails at the first
        // get.
        assert module != null;
        this.module = module;
    }

    public static Factory<SignatureFragment> create(UIModule module) {
        return new UIModule_ProvideSignatureFragmentFactory(module);
    }

    @Override
    public SignatureFragment get() {
        SignatureFragment result = module.provideSignatureFragment();
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }
}
