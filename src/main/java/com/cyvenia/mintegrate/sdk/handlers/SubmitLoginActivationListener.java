package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.AuthenticationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.ActivationRequest;

/**
 * Handles the activation-code result. On success the flow then waits for a new PIN instead of
 * finishing.
 */
class SubmitLoginActivationListener implements ActivationRequest.ActivationListener {
	
	final SubmitLoginHandler handler;
	SubmitLoginActivationListener(SubmitLoginHandler handler)
	{
		this.handler = handler;
	}
	@Override
	public void onSuccess(AuthenticationResponse response) {
		handler.activationValidator = null;
		// The state is set before the callback, so a process call made from inside onWaitForChangePIN
		// is already handled as a PIN change.
		handler.state = SubmitLoginHandler.SubmitLoginHandlerState.SubmitLoginHandlerStateWaitingForChangePIN;
        // The refreshed token is the one the change-PIN request will send.
        handler.request.setAuthToken(response.getAuthToken());
        handler.callback.onWaitForChangePIN(handler.session);
		
	}

	@Override
	public void onError(ErrorHolder value) {
		// The state stays WaitingForUserActivation, so a later process call can resubmit a code.
		handler.activationValidator = null;
		MintegrateError.postErrorMessage(handler.callback,
				handler.session, value.getInternalError(),
				value.getInternalErrorMessage(), value.getExternalError(),
				handler.state.ordinal(),
				MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_AUTH_SERVER);
		
	}

}
