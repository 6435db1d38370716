/*
 * Dagger factory for TermAndConditionFragment: each get calls
 * UIModule.provideTermAndConditionFragment again and throws NullPointerException on null, so
 * whether instances are shared depends on that method.
 */
package com.cyvenia.mintegrate.ui.modules;

import com.cyvenia.mintegrate.ui.fragments.TermAndConditionFragment;

import dagger.internal.Factory;

public final class UIModule_ProvideTermAndConditionFragmentFactory implements Factory<TermAndConditionFragment> {
    private final UIModule module;

    public UIModule_ProvideTermAndConditionFragmentFactory(UIModule module) {
        // Checked only when assertions are enabled; otherwise a null module fails at the first
        // get.
        assert module != null;
        this.module = module;
    }

    public static Factory<TermAndConditionFragment> create(UIModule module) {
        return new UIModule_ProvideTermAndConditionFragmentFactory(module);
    }

    @Override
    public TermAndConditionFragment get() {
        TermAndConditionFragment result = module.provideTermAndConditionFragment();
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }
}
