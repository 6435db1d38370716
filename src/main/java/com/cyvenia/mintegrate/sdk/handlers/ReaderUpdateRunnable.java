/*
 * Runnable that carries one reader-update message and progress value to the handler's callback, if
 * one is set.
 */
package com.cyvenia.mintegrate.sdk.handlers;

class ReaderUpdateRunnable implements Runnable {

    final ChipAndPinSubmitHandler handler;
    final String text;
    final float progress;

    ReaderUpdateRunnable(ChipAndPinSubmitHandler handler, String text, float progress) {
        this.handler = handler;
        this.text = text;
        this.progress = progress;
    }

    @Override
    public void run() {
        // The float progress is cut to an int, so 42.9 is reported as 42.
        if (handler.chipnPinCallback != null)
            handler.chipnPinCallback.onUpdatingReader(this.text, (int) this.progress);
    }

}
