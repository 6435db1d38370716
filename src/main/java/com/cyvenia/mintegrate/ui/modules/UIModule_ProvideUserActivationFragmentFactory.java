/*
 * Dagger factory for UserActivationFragment: each get calls UIModule.provideUserActivationFragment
 * again and throws NullPointerException on null, so whether instances are shared depends on that
 * method.
 */
package com.cyvenia.mintegrate.ui.modules;

import com.cyvenia.mintegrate.ui.fragments.UserActivationFragment;

import dagger.internal.Factory;

public final class UIModule_ProvideUserActivationFragmentFactory implements Factory<UserActivationFragment> {
    private final UIModule module;

    public UIModule_ProvideUserActivationFragmentFactory(UIModule module) {
        // Checked only when assertions are enabled; otherwise a null module fails at the first
        // get.
        assert module != null;
        this.module = module;
    }

    public static Factory<UserActivationFragment> create(UIModule module) {
        return new UIModule_ProvideUserActivationFragmentFactory(module);
    }

    @Override
    public UserActivationFragment get() {
        UserActivationFragment result = module.provideUserActivationFragment();
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }
}
