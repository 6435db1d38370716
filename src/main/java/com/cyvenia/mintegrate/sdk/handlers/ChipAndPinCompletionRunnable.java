/*
 * Runnable that passes the handler's session and payment response to the chip-and-pin callback's
 * completion method.
 */
package com.cyvenia.mintegrate.sdk.handlers;

class ChipAndPinCompletionRunnable implements Runnable {

    final ChipAndPinSubmitHandler handler;

    ChipAndPinCompletionRunnable(ChipAndPinSubmitHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.chipnPinCallback.onCompletion(handler.session, handler.paymentResponse);
    }
}
