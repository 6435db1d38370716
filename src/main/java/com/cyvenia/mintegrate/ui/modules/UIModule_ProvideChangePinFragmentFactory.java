/*
 * Factory for ChangePinFragment that delegates every get() to the module, which builds a new
 * NewPinFragment each time.
 */
package com.cyvenia.mintegrate.ui.modules;

import com.cyvenia.mintegrate.ui.fragments.ChangePinFragment;

import dagger.internal.Factory;

public final class UIModule_ProvideChangePinFragmentFactory implements Factory<ChangePinFragment> {
    /**
     * The module instance is fixed at construction and used by every call to get().
     */
    private final UIModule module;

    public UIModule_ProvideChangePinFragmentFactory(UIModule module) {
        assert module != null;
        this.module = module;
    }

    public static Factory<ChangePinFragment> create(UIModule module) {
        return new UIModule_ProvideChangePinFragmentFactory(module);
    }

    @Override
    public ChangePinFragment get() {
        ChangePinFragment result = module.provideChangePinFragment();
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }
}
