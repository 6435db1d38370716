/*
 * Factory for IDialogCreator; each get() delegates to the module and yields a new
 * DefaultDialogCreator rather than a shared one.
 */
package com.cyvenia.mintegrate.ui.modules;

import com.cyvenia.mintegrate.ui.utils.IDialogCreator;

import dagger.internal.Factory;

public final class UIModule_ProvideIDialogCreatorFactory implements Factory<IDialogCreator> {
    private final UIModule module;

    public UIModule_ProvideIDialogCreatorFactory(UIModule module) {
        assert module != null;
        this.module = module;
    }

    public static Factory<IDialogCreator> create(UIModule module) {
        return new UIModule_ProvideIDialogCreatorFactory(module);
    }

    @Override
    public IDialogCreator get() {
        IDialogCreator result = module.provideIDialogCreator();
        // A null from the module is refused with a NullPointerException, so callers never receive
        // a missing dialog creator.
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }
}
