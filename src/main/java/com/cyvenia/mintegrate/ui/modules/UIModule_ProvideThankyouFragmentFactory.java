/*
 * Dagger factory for ThankyouFragment: each get calls UIModule.provideThankyouFragment again and
 * throws NullPointerException on null, so whether instances are shared depends on that method.
 */
package com.cyvenia.mintegrate.ui.modules;

import com.cyvenia.mintegrate.ui.fragments.ThankyouFragment;

import dagger.internal.Factory;

public final class UIModule_ProvideThankyouFragmentFactory implements Factory<ThankyouFragment> {
    private final UIModule module;

    public UIModule_ProvideThankyouFragmentFactory(UIModule module) {
        // Checked only when assertions are enabled; otherwise a null module fails at the first
        // get.
        assert module != null;
        this.module = module;
    }

    public static Factory<ThankyouFragment> create(UIModule module) {
        return new UIModule_ProvideThankyouFragmentFactory(module);
    }

    @Override
    public ThankyouFragment get() {
        ThankyouFragment result = module.provideThankyouFragment();
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }
}
