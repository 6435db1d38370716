/*
 * Dagger factory for SalesHistoryItemHeader: each get calls UIModule.provideSalesHistoryItemHeader
 * again and throws NullPointerException on null, so whether instances are shared depends on that
 * method.
 */
package com.cyvenia.mintegrate.ui.modules;

import com.cyvenia.mintegrate.ui.model.SalesHistoryItemHeader;

import dagger.internal.Factory;

public final class UIModule_ProvideSalesHistoryItemHeaderFactory implements Factory<SalesHistoryItemHeader> {
    private final UIModule module;

    public UIModule_ProvideSalesHistoryItemHeaderFactory(UIModule module) {
        // Checked only when assertions are enabled; otherwise a null module fails at the first
        // get.
        assert module != null;
        this.module = module;
    }

    public static Factory<SalesHistoryItemHeader> create(UIModule module) {
        return new UIModule_ProvideSalesHistoryItemHeaderFactory(module);
    }

    @Override
    public SalesHistoryItemHeader get() {
        SalesHistoryItemHeader result = module.provideSalesHistoryItemHeader();
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }
}
