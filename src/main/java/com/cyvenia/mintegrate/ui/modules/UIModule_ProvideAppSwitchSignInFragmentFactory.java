/*
 * Factory behind the "appswitch" SignInFragment binding; each get() asks the module for a fresh
 * AppSwitchSigninFragment, and nothing is cached between calls.
 */
package com.cyvenia.mintegrate.ui.modules;

import com.cyvenia.mintegrate.ui.fragments.SignInFragment;

import dagger.internal.Factory;

public final class UIModule_ProvideAppSwitchSignInFragmentFactory implements Factory<SignInFragment> {
    private final UIModule module;

    public UIModule_ProvideAppSwitchSignInFragmentFactory(UIModule module) {
        assert module != null;
        this.module = module;
    }

    /**
     * Static creator that wraps the given module in a new factory, exactly as the constructor
     * does.
     */
    public static Factory<SignInFragment> create(UIModule module) {
        return new UIModule_ProvideAppSwitchSignInFragmentFactory(module);
    }

    @Override
    public SignInFragment get() {
        SignInFragment result = module.provideAppSwitchSignInFragment();
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }
}
