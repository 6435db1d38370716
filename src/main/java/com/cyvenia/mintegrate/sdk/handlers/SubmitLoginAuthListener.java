package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.AuthenticationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.AuthTokenRequest;

/**
 * Decides after authentication whether the terms and activation path is needed or login can go
 * straight to settings.
 */
class SubmitLoginAuthListener implements AuthTokenRequest.AuthTokenListener {
	
	final SubmitLoginHandler handler;
	SubmitLoginAuthListener(SubmitLoginHandler handler)
	{
		this.handler = handler;
	}
	@Override
	public void onSuccess(AuthenticationResponse response)
	{
		handler.loginValidator = null;
        handler.authResponse = response;
		boolean activationRequired = handler.authResponse.IsActivationRequired();
		if (activationRequired) {
			// The state is set before onWaitForTerms, so the caller's next process call counts as
			// terms acceptance.
			handler.state = SubmitLoginHandler.SubmitLoginHandlerState.SubmitLoginHandlerStateWaitingForTerms;
            // The token is stored on the request because the activation and change-PIN steps read
            // it from there.
            handler.request.setAuthToken(response.getAuthToken());
            handler.callback.onWaitForTerms(handler.session);
		} else {
			handler.fetchSettings();
		}
	}
	@Override
	public void onError(ErrorHolder value) {
		handler.loginValidator = null;
		// The state is reset before its ordinal is read, so errors always report Login, and a new
		// process call restarts from app validation.
		handler.state = SubmitLoginHandler.SubmitLoginHandlerState.SubmitLoginHandlerStateLogin;
		MintegrateError.postErrorMessage(handler.callback,handler.session,value.getInternalError(),value.getInternalErrorMessage(),value.getExternalError(), handler.state.ordinal() ,MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_AUTH_SERVER);
		
	}

}
