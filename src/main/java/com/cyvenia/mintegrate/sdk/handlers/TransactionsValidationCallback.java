/*
 * Moves a transactions handler from validation to the history request when the access control
 * server approves with code 200, and forwards validation failures to the handler's callback.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.ValidationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.ValidationRequest;

class TransactionsValidationCallback implements ValidationRequest.ValidationListener {
    final TransactionsHandler handler;

    TransactionsValidationCallback(TransactionsHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(ValidationResponse validationResponse) {
        // A non-numeric code throws NumberFormatException; codes other than 200 leave the handler
        // at Initial and report nothing.
        int responseCode = Integer.valueOf(validationResponse.getResponseCode());
        switch (responseCode) {
            case 200:
                handler.state = TransactionsHandler.TransactionsState.WaitingForHistory;
                handler.process(null);
                break;
        }
    }

    @Override
    public void onError(ErrorHolder errorHolder) {
        // Error details come straight from the holder, with the origin marked as the access
        // control server.
        MintegrateError.postErrorMessage(handler.callback, handler.session, errorHolder.getInternalError(),
                errorHolder.getInternalErrorMessage(), errorHolder.getExternalError(), 0,
                MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_ACCESS_CONTROL_SERVER);
    }
}
