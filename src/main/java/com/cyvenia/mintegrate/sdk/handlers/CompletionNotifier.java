/*
 * Posted to the main thread by ReaderUpdateHandler, it passes a finished update's response to the
 * handler's callback, and skips delivery if reset has cleared that callback by then.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.responses.BaseResponse;

class CompletionNotifier implements Runnable {
    final ReaderUpdateHandler outer;
    final BaseResponse response;

    CompletionNotifier(ReaderUpdateHandler outer, BaseResponse response) {
        this.outer = outer;
        this.response = response;
    }

    @Override
    public void run() {
        if (outer.callback != null) {
            outer.callback.onCompletion(outer.session, response);
        }
    }
}
