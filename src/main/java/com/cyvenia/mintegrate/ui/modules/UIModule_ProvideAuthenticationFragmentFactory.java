/*
 * Dagger factory that turns UIModule.provideAuthenticationFragment into a
 * Factory<AuthenticationFragment>; nothing is cached, so each get() returns a new
 * AuthenticationProgressFragment.
 */
package com.cyvenia.mintegrate.ui.modules;

import com.cyvenia.mintegrate.ui.fragments.AuthenticationFragment;

import dagger.internal.Factory;

public final class UIModule_ProvideAuthenticationFragmentFactory implements Factory<AuthenticationFragment> {
    private final UIModule module;

    public UIModule_ProvideAuthenticationFragmentFactory(UIModule module) {
        // This check runs only with assertions enabled, so in a normal build a null module would
        // surface later as a failure in get().
        assert module != null;
        this.module = module;
    }

    public static Factory<AuthenticationFragment> create(UIModule module) {
        return new UIModule_ProvideAuthenticationFragmentFactory(module);
    }

    @Override
    public AuthenticationFragment get() {
        AuthenticationFragment result = module.provideAuthenticationFragment();
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }
}
