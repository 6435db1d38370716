/*
 * Dagger factory for ResetPinFragment: each get calls UIModule.provideResetPinFragment again and
 * throws NullPointerException on null, so whether instances are shared depends on that method.
 */
package com.cyvenia.mintegrate.ui.modules;

import com.cyvenia.mintegrate.ui.fragments.ResetPinFragment;

import dagger.internal.Factory;

public final class UIModule_ProvideResetPinFragmentFactory implements Factory<ResetPinFragment> {
    private final UIModule module;

    public UIModule_ProvideResetPinFragmentFactory(UIModule module) {
        // Checked only when assertions are enabled; otherwise a null module fails at the first
        // get.
        assert module != null;
        this.module = module;
    }

    public static Factory<ResetPinFragment> create(UIModule module) {
        return new UIModule_ProvideResetPinFragmentFactory(module);
    }

    @Override
    public ResetPinFragment get() {
        ResetPinFragment result = module.provideResetPinFragment();
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }
}
