/*
 * Runnable that, if a chip-and-pin callback is registered, tells it that the handler's session is
 * waiting for a card reader connection.
 */
package com.cyvenia.mintegrate.sdk.handlers;

class ReaderConnectionWaitRunnable implements Runnable {

    final ChipAndPinSubmitHandler handler;

    ReaderConnectionWaitRunnable(ChipAndPinSubmitHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        if (handler.chipnPinCallback != null)
            handler.chipnPinCallback.onWaitForReaderConnection(handler.session);
    }

}
