/*
 * Dagger factory for WaitForCardFragment: each get calls UIModule.provideWaitForCardFragment again
 * and throws NullPointerException on null, so whether instances are shared depends on that method.
 */
package com.cyvenia.mintegrate.ui.modules;

import com.cyvenia.mintegrate.ui.fragments.WaitForCardFragment;

import dagger.internal.Factory;

public final class UIModule_ProvideWaitForCardFragmentFactory implements Factory<WaitForCardFragment> {
    private final UIModule module;

    public UIModule_ProvideWaitForCardFragmentFactory(UIModule module) {
        // Checked only when assertions are enabled; otherwise a null module fails at the first
        // get.
        assert module != null;
        this.module = module;
    }

    public static Factory<WaitForCardFragment> create(UIModule module) {
        return new UIModule_ProvideWaitForCardFragmentFactory(module);
    }

    @Override
    public WaitForCardFragment get() {
        WaitForCardFragment result = module.provideWaitForCardFragment();
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }
}
