/*
 * Dagger factory for SettingOptionsFragment: each get calls
 * UIModule.provideSecurityOptionsFragment again and throws NullPointerException on null, so
 * whether instances are shared depends on that method.
 */
package com.cyvenia.mintegrate.ui.modules;

import com.cyvenia.mintegrate.ui.fragments.SettingOptionsFragment;

import dagger.internal.Factory;

public final class UIModule_ProvideSecurityOptionsFragmentFactory implements Factory<SettingOptionsFragment> {
    private final UIModule module;

    public UIModule_ProvideSecurityOptionsFragmentFactory(UIModule module) {
        // Checked only when assertions are enabled; otherwise a null module fails at the first
        // get.
        assert module != null;
        this.module = module;
    }

    public static Factory<SettingOptionsFragment> create(UIModule module) {
        return new UIModule_ProvideSecurityOptionsFragmentFactory(module);
    }

    @Override
    public SettingOptionsFragment get() {
        SettingOptionsFragment result = module.provideSecurityOptionsFragment();
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }
}
