package com.cyvenia.mintegrate.sdk;

import com.cyvenia.mintegrate.core.SessionManager;
import com.cyvenia.mintegrate.core.dispatch.RequestOperation;

/**
 * Forwards a session pause event to the operation's onDestroy method, and ignores the data.
 */
final class OperationPauseAdapter
        implements SessionManager.ResultCallback {
    final RequestOperation operation;

    OperationPauseAdapter(RequestOperation operation) {
        this.operation = operation;
    }

    @Override
    public void onResult(Object data) {
        operation.onDestroy();
    }
}
