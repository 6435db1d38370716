/*
 * Hands the data the session reports as its result, unchanged, to the wrapped operation's process
 * method; dispatch creates one adapter for each started operation.
 */
package com.cyvenia.mintegrate.sdk;

import com.cyvenia.mintegrate.core.SessionManager;
import com.cyvenia.mintegrate.core.dispatch.RequestOperation;

final class OperationResultAdapter
        implements SessionManager.ResultCallback {
    final RequestOperation operation;

    OperationResultAdapter(RequestOperation operation) {
        this.operation = operation;
    }

    @Override
    public void onResult(Object data) {
        operation.process(data);
    }
}
