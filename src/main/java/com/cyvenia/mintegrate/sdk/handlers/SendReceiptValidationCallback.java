/*
 * Moves a receipt handler from validation to sending once the access control server approves with
 * code 200, and reports validation failures through the handler's callback.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.ValidationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.ValidationRequest;

class SendReceiptValidationCallback implements ValidationRequest.ValidationListener {
    final SendReceiptHandler handler;

    SendReceiptValidationCallback(SendReceiptHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(ValidationResponse validationResponse) {
        // The code is parsed as a decimal integer; any code other than 200 leaves the handler at
        // Initial and reports no error.
        int responseCode = Integer.valueOf(validationResponse.getResponseCode());
        switch (responseCode) {
            case 200:
                handler.state = SendReceiptHandler.SendReceiptState.WaitingForSendingReceipt;
                handler.process(null);
                break;
        }
    }

    @Override
    public void onError(ErrorHolder errorHolder) {
        // Failures are marked as coming from the access control server, which sets them apart from
        // receipt-sending errors.
        MintegrateError.postErrorMessage(handler.callback, handler.session, errorHolder.getInternalError(),
                errorHolder.getInternalErrorMessage(), errorHolder.getExternalError(), 0,
                MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_ACCESS_CONTROL_SERVER);
    }
}
