/*
 * Finishes a forgot-PIN flow once the auth server request returns: it completes the handler's
 * callback on success or posts the error with the auth-server origin.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.AuthenticationResponse;
import com.cyvenia.mintegrate.core.responses.BaseResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.ForgetPinRequest;

class ForgotPinAuthCallback implements ForgetPinRequest.ForgetPinListener {
    final ForgotPinHandler outer;
    final BaseResponse response;

    ForgotPinAuthCallback(ForgotPinHandler outer, BaseResponse response) {
        this.outer = outer;
        this.response = response;
    }

    @Override
    public void onSuccess(AuthenticationResponse authenticationResponse) {
        // The server's authentication response is ignored; the callback gets the empty response
        // the handler created before sending.
        outer.callback.onCompletion(outer.session, response);
    }

    @Override
    public void onError(ErrorHolder errorHolder) {
        // The position argument is 0 on this path.
        MintegrateError.postErrorMessage(outer.callback, outer.session, errorHolder.getInternalError(), errorHolder.getInternalErrorMessage(), errorHolder.getExternalError(), 0, MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_AUTH_SERVER);
    }
}
