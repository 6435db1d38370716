package com.cyvenia.mintegrate.sdk;

import com.cyvenia.mintegrate.core.SessionManager;
import com.cyvenia.mintegrate.core.dispatch.RequestOperation;

/**
 * Forwards a session resume event to the operation's onResume method, and ignores the data.
 */
final class OperationResumeAdapter
        implements SessionManager.ResultCallback {
    final RequestOperation operation;

    OperationResumeAdapter(RequestOperation operation) {
        this.operation = operation;
    }

    @Override
    public void onResult(Object data) {
        operation.onResume();
    }
}
