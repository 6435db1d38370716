/*
 * Handles the result of the app validation request that SubmitLoginHandler starts in its Login
 * state. Success leads on to authentication, and an error is reported through the login callback;
 * both paths clear appValidator first.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.ValidationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.ValidationRequest;

class SubmitLoginAppValidationListener implements ValidationRequest.ValidationListener {
	final SubmitLoginHandler handler;
	SubmitLoginAppValidationListener(SubmitLoginHandler handler)
	{
		this.handler = handler;
	}
		@Override
		public void onSuccess(ValidationResponse response) {
			 handler.appValidator = null;
	         // Only response code 200 moves on; any other code ends here with no callback, and the
	         // state stays at Login.
	         if(Integer.valueOf(response.getResponseCode()) == 200)
	         {
	                handler.startAuthentication();
	         }
			
		}

		@Override
		public void onError(ErrorHolder value) {
			handler.appValidator = null;
			// The state code 0 is the ordinal of SubmitLoginHandlerStateLogin, the state the
			// handler is in during app validation.
			MintegrateError.postErrorMessage(handler.callback,handler.session,value.getInternalError(),value.getInternalErrorMessage(),value.getExternalError(),0 ,MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_ACCESS_CONTROL_SERVER);
			
		}

}
