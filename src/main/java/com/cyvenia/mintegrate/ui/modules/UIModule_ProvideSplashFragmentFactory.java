/*
 * Dagger factory for SplashFragment: each get calls UIModule.provideSplashFragment again and
 * throws NullPointerException on null, so whether instances are shared depends on that method.
 */
package com.cyvenia.mintegrate.ui.modules;

import com.cyvenia.mintegrate.ui.fragments.SplashFragment;

import dagger.internal.Factory;

public final class UIModule_ProvideSplashFragmentFactory implements Factory<SplashFragment> {
    private final UIModule module;

    public UIModule_ProvideSplashFragmentFactory(UIModule module) {
        // Checked only when assertions are enabled; otherwise a null module fails at the first
        // get.
        assert module != null;
        this.module = module;
    }

    public static Factory<SplashFragment> create(UIModule module) {
        return new UIModule_ProvideSplashFragmentFactory(module);
    }

    @Override
    public SplashFragment get() {
        SplashFragment result = module.provideSplashFragment();
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }
}
