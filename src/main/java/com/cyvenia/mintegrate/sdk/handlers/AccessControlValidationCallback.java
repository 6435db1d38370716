/*
 * Handles the result of the access-control validation call and moves the shared chip-and-pin
 * handler's state machine forward. A 200 code while the handler is in the access step sends
 * refunds and voids to the transaction-details lookup and other requests to device update, then
 * re-enters process. Any other success result leaves the handler unchanged. An error aborts the
 * transaction service, if there is one, and posts the error marked as coming from the access
 * control server.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.requests.SubmitRefundRequest;
import com.cyvenia.mintegrate.core.requests.SubmitVoidRequest;
import com.cyvenia.mintegrate.core.responses.ValidationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.ValidationRequest;

/**
 * Class which receives the response from the initial access control call
 */
class AccessControlValidationCallback implements ValidationRequest.ValidationListener {

    final ChipAndPinSubmitHandler handler;

    /**
     * Creates the callback.
     *
     * @param handler - Reference to the Chip&Pin handler classes.
     */
    AccessControlValidationCallback(ChipAndPinSubmitHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(ValidationResponse result) {

        // Integer.valueOf throws NumberFormatException for a non-numeric code, so such a response
        // ends onSuccess with an exception.
        int responseCode = Integer.valueOf(result.getResponseCode());
        if (responseCode == 200 && handler.globalState == ChipAndPinSubmitHandler.GlobalState.CHIP_PIN_GLOBAL_STATE_ACCESS_MAC) {
            if (handler.request instanceof SubmitRefundRequest || handler.request instanceof SubmitVoidRequest)
                handler.globalState = ChipAndPinSubmitHandler.GlobalState.CHIP_PIN_GET_TRANSACTION_DETAILS;
            else
                handler.globalState = ChipAndPinSubmitHandler.GlobalState.CHIP_PIN_GLOBAL_STATE_DEVICE_UPDATE;
            // The state is set before process is called with null, so processing resumes from the
            // step just chosen.
            handler.process(null);
        }
    }

    @Override
    public void onError(ErrorHolder err) {
        // Failed
        if (handler.transactionService != null) handler.transactionService.abortTransactionOnError("Transaction-Error");
        MintegrateError.postErrorMessage(handler.chipnPinCallback, handler.session, err.getInternalError(), err.getInternalErrorMessage(),
                err.getExternalError(), 0, MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_ACCESS_CONTROL_SERVER);
    }
}
