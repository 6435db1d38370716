/*
 * Dagger factory for ReaderConnectionFragment: each get calls
 * UIModule.provideReaderConnectionFragment again and throws NullPointerException on null, so
 * whether instances are shared depends on that method.
 */
package com.cyvenia.mintegrate.ui.modules;

import com.cyvenia.mintegrate.ui.fragments.ReaderConnectionFragment;

import dagger.internal.Factory;

public final class UIModule_ProvideReaderConnectionFragmentFactory implements Factory<ReaderConnectionFragment> {
    private final UIModule module;

    public UIModule_ProvideReaderConnectionFragmentFactory(UIModule module) {
        // Checked only when assertions are enabled; otherwise a null module fails at the first
        // get.
        assert module != null;
        this.module = module;
    }

    public static Factory<ReaderConnectionFragment> create(UIModule module) {
        return new UIModule_ProvideReaderConnectionFragmentFactory(module);
    }

    @Override
    public ReaderConnectionFragment get() {
        ReaderConnectionFragment result = module.provideReaderConnectionFragment();
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }
}
