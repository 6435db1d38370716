/*
 * Tells the handler's callback that a reader update is required, and does nothing if that callback
 * has been cleared.
 */
package com.cyvenia.mintegrate.sdk.handlers;

class UpdateRequiredNotifier implements Runnable {
    final ReaderUpdateHandler outer;

    UpdateRequiredNotifier(ReaderUpdateHandler outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (outer.callback != null) {
            outer.callback.onReaderUpdateRequired(outer.session);
        }
    }
}
