/*
 * Turns the values captured at construction into a MintegrateError.Error with attached
 * DebugDetails, then passes it with the session to the callback's onError when run. The detail
 * code decides where the error's own code and message come from. Below 99999, the error keeps
 * errorCode and looks up its message from that code. Otherwise, the detail code and message
 * replace the error's own and the debug code and message are blanked.
 */
package com.cyvenia.mintegrate.core.exceptions;

import android.util.Pair;

import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.Session;

/**
 * Runnable wrapper for the onError callback of a SDK request
 * Builds up an Error object from the SDK error and its reason.
 *
 */
final class ErrorCallbackTask implements Runnable {

    final int detailCode;
    final String detailMessage;
    final int errorState;
    final MintegrateError.DebugDetails.OriginStates errorOrigin;
    final int errorCode;
    final Callback callback;
    final Session session;

    ErrorCallbackTask(int detailCode, String detailMessage,int errorState,MintegrateError.DebugDetails.OriginStates errorOrigin, int errorCode, Callback callback, Session session) {

        this.detailCode=detailCode;
        this.detailMessage=detailMessage;
        this.errorState=errorState;
        this.errorOrigin=errorOrigin;
        this.errorCode = errorCode;
        this.callback = callback;
        this.session = session;
    }

    @Override
    public void run() {

        final MintegrateError.Error errorObj = new MintegrateError.Error();
        MintegrateError.DebugDetails debug = new MintegrateError.DebugDetails();

        debug.setCode(this.detailCode);
        debug.setMessage(this.detailMessage);
        debug.setErrorState(this.errorState);
        debug.setErrorOrigin(this.errorOrigin);

        errorObj.setCode(this.errorCode);

        // Example: detailCode 500 keeps errorCode and takes its message from getDetailedError.
        // detailCode 100000 goes to the else branch instead.
        if(this.detailCode < 99999) {
            final Pair<Integer,String> err = MintegrateError.getDetailedError(this.errorCode);
            // A null lookup result leaves the error's message unset rather than failing.
            if (err != null) {
                errorObj.setMessage(err.second);
            }
        }
        else {
            // detail code and message are promoted to the error itself
            errorObj.setMessage(this.detailMessage);
            errorObj.setCode(this.detailCode);
            // Clearing these stops the same code and message from being reported twice, once on
            // the error and once in its debug details.
            debug.setMessage("");
            debug.setCode(0);
        }

        errorObj.setDebugDetails(debug);

        // With no callback, the built error is dropped and nothing is reported.
        if (this.callback != null) {
            this.callback.onError(this.session, errorObj);
        }
    }


}
