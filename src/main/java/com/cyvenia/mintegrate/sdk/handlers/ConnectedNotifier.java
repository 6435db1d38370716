/*
 * Tells the reader update handler's callback that the card reader is connected, and does nothing
 * if that callback has been cleared.
 */
package com.cyvenia.mintegrate.sdk.handlers;

class ConnectedNotifier implements Runnable {
    final ReaderUpdateHandler outer;

    ConnectedNotifier(ReaderUpdateHandler outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (outer.callback != null) {
            outer.callback.onReaderConnected(outer.session);
        }
    }
}
