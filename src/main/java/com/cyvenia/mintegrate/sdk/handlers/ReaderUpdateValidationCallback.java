/*
 * Handles the CHECK_UPDATE validation result for ReaderUpdateHandler: a 200 code while still in
 * ACCESS_MAC moves to UPDATING and advances the update, and an error is posted on the main thread
 * with the access-control-server origin.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.ValidationResponse;
import com.cyvenia.mintegrate.sdk.validations.ValidationRequest;

class ReaderUpdateValidationCallback implements ValidationRequest.ValidationListener {
    final ReaderUpdateHandler outer;

    ReaderUpdateValidationCallback(ReaderUpdateHandler outer) {
        this.outer = outer;
    }

    @Override
    public void onSuccess(ValidationResponse validationResponse) {
        // A non-numeric code throws NumberFormatException; codes other than 200 are ignored
        // without any callback.
        int responseCode = Integer.valueOf(validationResponse.getResponseCode());

        if (responseCode == 200) {
            // A success arriving in any other state changes nothing.
            if (outer.state == ReaderUpdateHandler.ReaderUpdateState.READER_UPDATE_STATE_ACCESS_MAC) {
                outer.setState(ReaderUpdateHandler.ReaderUpdateState.READER_UPDATE_STATE_UPDATING);
                outer.process(null);
            }
        }
    }

    @Override
    public void onError(com.cyvenia.mintegrate.sdk.dto.ErrorHolder errorHolder) {
        outer.postError(outer.callback, outer.session, errorHolder.getInternalError(), errorHolder.getInternalErrorMessage(), errorHolder.getExternalError(), 0, MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_ACCESS_CONTROL_SERVER);
    }
}
