/*
 * Moves a VT payment handler from validation to loading the payment page when the access control
 * server approves with code 200, and forwards validation failures to the handler's callback.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.ValidationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.ValidationRequest;

class VTPaymentValidationCallback implements ValidationRequest.ValidationListener {
    final VTPaymentHandler handler;

    VTPaymentValidationCallback(VTPaymentHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(ValidationResponse validationResponse) {
        // A non-numeric code throws NumberFormatException; codes other than 200 are ignored.
        int responseCode = Integer.valueOf(validationResponse.getResponseCode());
        switch (responseCode) {
            case 200:
                // The state guard drops a reply that arrives after reset or cancel has moved the
                // handler to the completed state, so no fragment is shown.
                if (handler.state == VTPaymentHandler.VTPaymentState.VT_PAYMENT_MAC) {
                    handler.setState(VTPaymentHandler.VTPaymentState.VT_PAYMENT_LOADING_PAGE);
                    handler.process(null);
                }
                break;
        }
    }

    @Override
    public void onError(ErrorHolder errorHolder) {
        // The origin is marked as the access control server, and the handler's state is left
        // unchanged.
        MintegrateError.postErrorMessage(handler.callback, handler.session, errorHolder.getInternalError(),
                errorHolder.getInternalErrorMessage(), errorHolder.getExternalError(), 0,
                MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_ACCESS_CONTROL_SERVER);
    }
}
