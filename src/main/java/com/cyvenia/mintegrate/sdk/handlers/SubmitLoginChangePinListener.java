/*
 * Handles the result of the PIN change that SubmitLoginHandler sends while in WaitingForChangePIN.
 * On success the returned response replaces the handler's authResponse, so the finished
 * LoginResponse carries the token from this response, and login moves on to the settings step.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.AuthenticationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.ChangePinRequest;

class SubmitLoginChangePinListener implements ChangePinRequest.ChangePinListener {

	final SubmitLoginHandler handler;
	SubmitLoginChangePinListener(SubmitLoginHandler handler)
	{
		this.handler = handler;
	}
	@Override
	public void onSuccess(AuthenticationResponse response) {
		handler.changePinValidator = null;
		handler.authResponse = response;
		handler.fetchSettings();

	}

	@Override
	public void onError(ErrorHolder value) {
		handler.changePinValidator = null;
		// The state stays WaitingForChangePIN, so the next process call retries the change with a new
		// PIN.
		MintegrateError.postErrorMessage(handler.callback,handler.session,value.getInternalError(),value.getInternalErrorMessage(),value.getExternalError(),handler.state.ordinal(), MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_AUTH_SERVER );
	}

}
