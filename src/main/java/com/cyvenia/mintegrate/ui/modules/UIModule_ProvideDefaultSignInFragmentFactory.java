/*
 * Factory for the "default" SignInFragment binding; get() returns whatever
 * provideDefaultSignInFragment builds, which is a new DefaultSignInFragment on each call.
 */
package com.cyvenia.mintegrate.ui.modules;

import com.cyvenia.mintegrate.ui.fragments.SignInFragment;

import dagger.internal.Factory;

public final class UIModule_ProvideDefaultSignInFragmentFactory implements Factory<SignInFragment> {
    private final UIModule module;

    public UIModule_ProvideDefaultSignInFragmentFactory(UIModule module) {
        assert module != null;
        this.module = module;
    }

    public static Factory<SignInFragment> create(UIModule module) {
        return new UIModule_ProvideDefaultSignInFragmentFactory(module);
    }

    @Override
    public SignInFragment get() {
        SignInFragment result = module.provideDefaultSignInFragment();
        // A null here would break the non-nullable binding, so it is rejected with an exception.
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }
}
