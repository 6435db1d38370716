/*
 * Handles the forgot-PIN access validation result: a 200 response code moves on to the MUID
 * request, and an error is posted with the access-control-server origin.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.ValidationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.ValidationRequest;

class ForgotPinValidationCallback implements ValidationRequest.ValidationListener {
    final ForgotPinHandler outer;

    ForgotPinValidationCallback(ForgotPinHandler outer) {
        this.outer = outer;
    }

    @Override
    public void onSuccess(ValidationResponse validationResponse) {
        // The request has finished, so the handler drops it and a later dismiss does not cancel
        // it.
        outer.validator = null;
        // The code arrives as a string; a non-numeric value throws NumberFormatException here.
        int responseCode = Integer.valueOf(validationResponse.getResponseCode());

        // Any code other than 200 ends the flow with no callback.
        if (responseCode == 200) {
            outer.verifyMuid();
        }
    }

    @Override
    public void onError(ErrorHolder errorHolder) {
        outer.validator = null;
        MintegrateError.postErrorMessage(outer.callback, outer.session, errorHolder.getInternalError(), errorHolder.getInternalErrorMessage(), errorHolder.getExternalError(), 0, MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_ACCESS_CONTROL_SERVER);
    }
}
