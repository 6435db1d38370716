/*
 * Dagger factory for SalesHistoryItem: each get calls UIModule.provideSalesHistoryItem again and
 * throws NullPointerException on null, so whether instances are shared depends on that method.
 */
package com.cyvenia.mintegrate.ui.modules;

import com.cyvenia.mintegrate.ui.model.SalesHistoryItem;

import dagger.internal.Factory;

public final class UIModule_ProvideSalesHistoryItemFactory implements Factory<SalesHistoryItem> {
    private final UIModule module;

    public UIModule_ProvideSalesHistoryItemFactory(UIModule module) {
        // Checked only when assertions are enabled; otherwise a null module fails at the first
        // get.
        assert module != null;
        this.module = module;
    }

    public static Factory<SalesHistoryItem> create(UIModule module) {
        return new UIModule_ProvideSalesHistoryItemFactory(module);
    }

    @Override
    public SalesHistoryItem get() {
        SalesHistoryItem result = module.provideSalesHistoryItem();
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }
}
