/*
 * Forwards a reader update progress message to the handler's callback, truncating the float
 * completion to an int, so 42.9 is reported as 42.
 */
package com.cyvenia.mintegrate.sdk.handlers;

class ProgressNotifier implements Runnable {
    final ReaderUpdateHandler outer;
    final String msg;
    final float completion;

    ProgressNotifier(ReaderUpdateHandler outer, String msg, float completion) {
        this.outer = outer;
        this.msg = msg;
        this.completion = completion;
    }

    @Override
    public void run() {
        if (outer.callback != null) {
            outer.callback.onUpdatingReader(msg, (int) completion);
        }
    }
}
