package com.cyvenia.mintegrate.sdk;

import com.cyvenia.mintegrate.core.SessionManager;
import com.cyvenia.mintegrate.core.dispatch.RequestOperation;

/**
 * Resets the session manager and then stops the operation, so the next request can start. The data
 * is ignored.
 */
final class OperationStopAdapter
        implements SessionManager.ResultCallback {
    final RequestOperation operation;

    OperationStopAdapter(RequestOperation operation) {
        this.operation = operation;
    }

    @Override
    public void onResult(Object data) {
        // The reset comes first, so the session is freed even if reset throws.
        SessionManager.reset();
        operation.reset();
    }
}
