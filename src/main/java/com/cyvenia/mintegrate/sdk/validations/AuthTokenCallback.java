/*
 * Turns the result of an auth-token request into either one call on an AuthTokenListener or a
 * repeated request. Response codes 200 and 300 are both successes; they differ only in the
 * activationRequired flag set on the response. Known server codes from 1030 to 1045 are mapped to
 * external error codes. On transport failure the request is sent again through
 * owner.requestAuthToken while the error text names an EOFException and retryCount is at most 2;
 * otherwise the failure is reported with the code ErrorUtil derives. Every final outcome resets
 * retryCount to 0.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.AuthenticationResponse;
import com.cyvenia.mintegrate.sdk.utils.ErrorUtil;
import com.cyvenia.mintegrate.sdk.utils.NumberParser;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressWarnings("ALL")
class AuthTokenCallback implements Callback {
    final AuthTokenRequest owner;
    final AuthTokenRequest.AuthTokenListener listener;

    AuthTokenCallback(AuthTokenRequest owner,AuthTokenRequest.AuthTokenListener listener){
        this.owner = owner;
        this.listener = listener;
    }

    /**
     * handling success and failure of each authentication response
     * once done changing retry count to 0
     */
    public void handleResponse(AuthenticationResponse authenticationResponse, Response response) {
        owner.retryCount = 0;
        int internalCode;
        // Default external code, kept for the empty response, for 1041 and for any unlisted code.
        int exCode = 25000;
        // Computed once for both branches. An absent response counts as 0, but the null branch
        // below never reads it.
        int responsecode = authenticationResponse != null ? NumberParser.parseIntOrZero(authenticationResponse.getResponseCode()) : 0;

        if (authenticationResponse != null) {
            if (responsecode == 200 ||
                    responsecode == 300) {
                if (responsecode == 300) {
                    // Code 300 still calls onSuccess; this flag is how the caller tells it apart
                    // from 200.
                    authenticationResponse.setActivationRequired(true);
                    listener.onSuccess(authenticationResponse);
                } else {
                    authenticationResponse.setActivationRequired(false);
                    listener.onSuccess(authenticationResponse);
                }
            } else {
                // Map the response code to the external error code

                if (responsecode == 1030) {
                    internalCode = 1030;
                    exCode = 25009;
                } else if (responsecode == 1032) {
                    internalCode = 1032;
                    exCode = 25008;
                } else if (responsecode == 1041) {
                    internalCode = 1041;
                } else if (responsecode == 1042) {
                    internalCode = 1042;
                    exCode = 25011;
                } else if (responsecode == 1043) {
                    internalCode = 1043;
                    exCode = 25005;
                } else if (responsecode == 1044) {
                    internalCode = 1044;
                    exCode = 25001;
                } else if (responsecode == 1045) {
                    internalCode = 1045;
                    exCode = 25003;
                } else {
                    // Unlisted codes keep external 25000 and pass the parsed server code as the
                    // internal one.
                    internalCode = NumberParser.parseIntOrZero(authenticationResponse.getResponseCode());
                }
                listener.onError(ErrorUtil.createErrorHolder(authenticationResponse.getErrorMessage(),
                        internalCode, exCode));
            }
        } else {
            listener.onError(ErrorUtil.createErrorHolder("Authentication Empty Response", 0, exCode));
        }
    }

    /**
     * Auth token failure with handling error cases
     */
    @Override
    public void failure(RetrofitError error) {
        // requestAuthToken raises retryCount before each send, so at most two repeats follow the
        // first attempt.
        if (error.toString().contains("java.io.EOFException") && owner.retryCount <= 2) {
            owner.requestAuthToken(listener);
        } else {
            owner.retryCount = 0;
            // Fallback text, used only when the error has no cause.
            String errorMessage = "Activation Network Failure";
            if (error.getCause() != null) {
                errorMessage = error.getCause().getMessage();
            }
            int code = ErrorUtil.getErrorCode(error);
            listener.onError(ErrorUtil.createErrorHolder(errorMessage, 0, code));//error code
        }
    }

    @Override
    public void success(Object o, Response response) {
        handleResponse((AuthenticationResponse)o,response);
    }

}
