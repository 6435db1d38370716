/*
 * Wraps one error report for MintegrateError.postErrorMessage in a Runnable, so that
 * ReaderUpdateHandler.postError can queue it on the main thread.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;

class ErrorNotifier implements Runnable {
    final ReaderUpdateHandler outer;
    final Callback callback;
    final Session session;
    final int internalError;
    final String msg;
    final int externalErrorCode;
    final int position;
    final MintegrateError.DebugDetails.OriginStates origin;

    ErrorNotifier(ReaderUpdateHandler outer, Callback callback, Session session, int internalError, String msg, int externalErrorCode, int position, MintegrateError.DebugDetails.OriginStates origin) {
        this.outer = outer;
        this.callback = callback;
        this.session = session;
        this.internalError = internalError;
        this.msg = msg;
        this.externalErrorCode = externalErrorCode;
        this.position = position;
        this.origin = origin;
    }

    @Override
    public void run() {
        // The guard reads the handler's current callback, not the stored copy, so an error queued
        // before reset cleared that callback is dropped; the stored callback is the one that
        // receives the message.
        if (outer.callback != null) {
            MintegrateError.postErrorMessage(callback, session, internalError, msg, externalErrorCode, position, origin);
        }
    }
}
