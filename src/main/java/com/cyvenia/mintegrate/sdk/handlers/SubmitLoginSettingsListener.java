package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.SettingsResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.SettingsRequest;

/**
 * Final network step. It finishes login with the fetched user settings.
 */
class SubmitLoginSettingsListener implements SettingsRequest.SettingsListener {

	final SubmitLoginHandler handler;
	SubmitLoginSettingsListener(SubmitLoginHandler h)
	{
		handler = h;
	}
	@Override
	public void onSuccess(SettingsResponse response) {
		// A null response produces no completion and no error, which leaves the flow unfinished.
		if(response != null)
		{
			handler.completeLogin(response);
		}

	}

	@Override
	public void onError(ErrorHolder value) {
		handler.settingsValidator = null;
		handler.state = SubmitLoginHandler.SubmitLoginHandlerState.SubmitLoginHandlerStateLogin;
		// The external error from the ErrorHolder is replaced by the fixed code 70004. The state
		// is reset so a new process call restarts login from the beginning.
		MintegrateError.postErrorMessage(handler.callback,handler.session,value.getInternalError(),value.getInternalErrorMessage(), 70004,handler.state.ordinal(),MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_AUTH_SERVER);
	}

}
