/*
 * Dagger factory for SupportFragment: each get calls UIModule.provideSupportFragment again and
 * throws NullPointerException on null, so whether instances are shared depends on that method.
 */
package com.cyvenia.mintegrate.ui.modules;

import com.cyvenia.mintegrate.ui.fragments.SupportFragment;

import dagger.internal.Factory;

public final class UIModule_ProvideSupportFragmentFactory implements Factory<SupportFragment> {
    private final UIModule module;

    public UIModule_ProvideSupportFragmentFactory(UIModule module) {
        // Checked only when assertions are enabled; otherwise a null module fails at the first
        // get.
        assert module != null;
        this.module = module;
    }

    public static Factory<SupportFragment> create(UIModule module) {
        return new UIModule_ProvideSupportFragmentFactory(module);
    }

    @Override
    public SupportFragment get() {
        SupportFragment result = module.provideSupportFragment();
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }
}
