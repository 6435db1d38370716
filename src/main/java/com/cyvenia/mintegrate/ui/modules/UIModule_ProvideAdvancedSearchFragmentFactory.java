/*
 * Supplies AdvancedSearchFragment to Dagger by delegating to
 * UIModule.provideAdvancedSearchFragment, so each get() hands back a new
 * AdvancedSearchDateRangeFragment.
 */
package com.cyvenia.mintegrate.ui.modules;

import com.cyvenia.mintegrate.ui.fragments.AdvancedSearchFragment;

import dagger.internal.Factory;

public final class UIModule_ProvideAdvancedSearchFragmentFactory implements Factory<AdvancedSearchFragment> {
    private final UIModule module;

    public UIModule_ProvideAdvancedSearchFragmentFactory(UIModule module) {
        assert module != null;
        this.module = module;
    }

    public static Factory<AdvancedSearchFragment> create(UIModule module) {
        return new UIModule_ProvideAdvancedSearchFragmentFactory(module);
    }

    @Override
    public AdvancedSearchFragment get() {
        AdvancedSearchFragment result = module.provideAdvancedSearchFragment();
        // The module method is not marked nullable, so a null return becomes an immediate
        // NullPointerException with this message instead of being injected.
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }
}
