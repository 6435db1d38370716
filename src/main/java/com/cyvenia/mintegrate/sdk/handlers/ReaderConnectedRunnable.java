/*
 * Runnable that tells the handler's chip-and-pin callback the card reader is connected, passing
 * the current session.
 */
package com.cyvenia.mintegrate.sdk.handlers;

class ReaderConnectedRunnable implements Runnable {

    final ChipAndPinSubmitHandler handler;

    ReaderConnectedRunnable(ChipAndPinSubmitHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.chipnPinCallback.onReaderConnected(handler.session);
    }
}
