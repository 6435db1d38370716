/*
 * Dagger factory for VerifySignatureFragment: each get calls
 * UIModule.provideVerifySignatureFragment again and throws NullPointerException on null, so
 * whether instances are shared depends on that method.
 */
package com.cyvenia.mintegrate.ui.modules;

import com.cyvenia.mintegrate.ui.fragments.VerifySignatureFragment;

import dagger.internal.Factory;

public final class UIModule_ProvideVerifySignatureFragmentFactory implements Factory<VerifySignatureFragment> {
    private final UIModule module;

    public UIModule_ProvideVerifySignatureFragmentFactory(UIModule module) {
        // Checked only when assertions are enabled; otherwise a null module fails at the first
        // get.
        assert module != null;
        this.module = module;
    }

    public static Factory<VerifySignatureFragment> create(UIModule module) {
        return new UIModule_ProvideVerifySignatureFragmentFactory(module);
    }

    @Override
    public VerifySignatureFragment get() {
        VerifySignatureFragment result = module.provideVerifySignatureFragment();
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }
}
