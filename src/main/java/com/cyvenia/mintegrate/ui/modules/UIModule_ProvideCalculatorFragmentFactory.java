/*
 * Wraps the calculator binding: get() calls provideCalculatorFragment on the held module each
 * time, giving a new CalculatorAmountFragment per request.
 */
package com.cyvenia.mintegrate.ui.modules;

import com.cyvenia.mintegrate.ui.fragments.CalculatorFragment;

import dagger.internal.Factory;

public final class UIModule_ProvideCalculatorFragmentFactory implements Factory<CalculatorFragment> {
    private final UIModule module;

    public UIModule_ProvideCalculatorFragmentFactory(UIModule module) {
        assert module != null;
        this.module = module;
    }

    public static Factory<CalculatorFragment> create(UIModule module) {
        return new UIModule_ProvideCalculatorFragmentFactory(module);
    }

    @Override
    public CalculatorFragment get() {
        // Fails fast with a NullPointerException if the module ever returns null, since the
        // binding is not nullable.
        CalculatorFragment result = module.provideCalculatorFragment();
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }
}
