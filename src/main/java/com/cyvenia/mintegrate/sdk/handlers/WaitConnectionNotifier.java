/*
 * Asks the handler's callback to wait for the reader to connect, and does nothing once that
 * callback has been cleared.
 */
package com.cyvenia.mintegrate.sdk.handlers;

class WaitConnectionNotifier implements Runnable {
    final ReaderUpdateHandler outer;

    WaitConnectionNotifier(ReaderUpdateHandler outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (outer.callback != null) {
            outer.callback.onWaitForReaderConnection(outer.session);
        }
    }
}
