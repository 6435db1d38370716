/*
 * Dagger factory for AboutFragment: it holds the UIModule and calls provideAboutFragment on each
 * get(), so every request gets a new DefaultAboutFragment.
 */
package com.cyvenia.mintegrate.ui.modules;

import com.cyvenia.mintegrate.ui.fragments.AboutFragment;

import dagger.internal.Factory;

public final class UIModule_ProvideAboutFragmentFactory implements Factory<AboutFragment> {
    private final UIModule module;

    public UIModule_ProvideAboutFragmentFactory(UIModule module) {
        // Checked only when the JVM runs with assertions enabled; otherwise a null module fails
        // later, in get().
        assert module != null;
        this.module = module;
    }

    public static Factory<AboutFragment> create(UIModule module) {
        return new UIModule_ProvideAboutFragmentFactory(module);
    }

    @Override
    public AboutFragment get() {
        AboutFragment result = module.provideAboutFragment();
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }
}
