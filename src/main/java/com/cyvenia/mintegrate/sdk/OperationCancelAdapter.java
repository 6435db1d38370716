/*
 * Turns a session cancel event into a cancel call on the operation that dispatch paired it with;
 * the data passed to onResult is ignored.
 */
package com.cyvenia.mintegrate.sdk;

import com.cyvenia.mintegrate.core.SessionManager;
import com.cyvenia.mintegrate.core.dispatch.RequestOperation;

final class OperationCancelAdapter
        implements SessionManager.ResultCallback {
    final RequestOperation operation;

    OperationCancelAdapter(RequestOperation operation) {
        this.operation = operation;
    }

    @Override
    public void onResult(Object data) {
        operation.cancel();
    }
}
