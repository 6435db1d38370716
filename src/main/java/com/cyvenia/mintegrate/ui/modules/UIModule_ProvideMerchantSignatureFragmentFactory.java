/*
 * Connects the MerchantSignatureFragment binding to Dagger: get() delegates to
 * provideMerchantSignatureFragment and returns the new DefaultMerchantSignatureFragment it builds.
 */
package com.cyvenia.mintegrate.ui.modules;

import com.cyvenia.mintegrate.ui.fragments.MerchantSignatureFragment;

import dagger.internal.Factory;

public final class UIModule_ProvideMerchantSignatureFragmentFactory implements Factory<MerchantSignatureFragment> {
    private final UIModule module;

    public UIModule_ProvideMerchantSignatureFragmentFactory(UIModule module) {
        assert module != null;
        this.module = module;
    }

    /**
     * Convenience creator equal to calling the constructor with the same module, including its
     * assertion on a null module.
     */
    public static Factory<MerchantSignatureFragment> create(UIModule module) {
        return new UIModule_ProvideMerchantSignatureFragmentFactory(module);
    }

    @Override
    public MerchantSignatureFragment get() {
        MerchantSignatureFragment result = module.provideMerchantSignatureFragment();
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }
}
