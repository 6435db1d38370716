/*
 * Supplies UserForgetPINFragment by calling the module's provideForgetPINFragment on each get(),
 * so every request receives a new ForgetPinFragment.
 */
package com.cyvenia.mintegrate.ui.modules;

import com.cyvenia.mintegrate.ui.fragments.UserForgetPINFragment;

import dagger.internal.Factory;

public final class UIModule_ProvideForgetPINFragmentFactory implements Factory<UserForgetPINFragment> {
    private final UIModule module;

    public UIModule_ProvideForgetPINFragmentFactory(UIModule module) {
        // Guards against a missing module only when assertions are on; without them, a null module
        // causes a NullPointerException at the first get().
        assert module != null;
        this.module = module;
    }

    public static Factory<UserForgetPINFragment> create(UIModule module) {
        return new UIModule_ProvideForgetPINFragmentFactory(module);
    }

    @Override
    public UserForgetPINFragment get() {
        UserForgetPINFragment result = module.provideForgetPINFragment();
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }
}
