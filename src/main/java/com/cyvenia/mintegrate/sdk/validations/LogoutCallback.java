/*
 * Turns the logout reply into one listener call. success casts the body and passes it to
 * handleResponse, which calls onSuccess for code 200 and onError with SDK code 25006 otherwise.
 * failure calls logout again while the error mentions an EOFException and requestCount is at most
 * 2, and reports the error otherwise. LogoutRequest raises the counter before each send, and both
 * a received body and a final failure reset it.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.AuthenticationResponse;
import com.cyvenia.mintegrate.sdk.utils.ErrorUtil;
import com.cyvenia.mintegrate.sdk.utils.NumberParser;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class LogoutCallback implements Callback {

    final LogoutRequest request;
    final LogoutRequest.LogoutListener listener;

    LogoutCallback(LogoutRequest request, LogoutRequest.LogoutListener listener) {
        this.request = request;
        this.listener = listener;
    }

    public void handleResponse(AuthenticationResponse authenticationResponse, Response response) {
        // Reset even for a null body, which is reported as error 25006.
        request.requestCount = 0;
        if (authenticationResponse != null) {
            int responseCode = NumberParser.parseIntOrZero(authenticationResponse.getResponseCode());

            if (responseCode == 200) {
                listener.onSuccess(authenticationResponse);
            } else {
                // Example: code 401 reaches the listener with the server's message, internal 401
                // and external 25006; a non-numeric code is passed as 0.
                listener.onError(ErrorUtil.createErrorHolder(authenticationResponse.getErrorMessage(), responseCode, 25006));
            }
        } else {
            listener.onError(ErrorUtil.createErrorHolder("Logout Empty Response", 0, 25006));
        }
    }

    @Override
    public void failure(RetrofitError error) {
        // Retries happen at counts 1 and 2, so at most three sends are made.
        if (error.toString().contains("java.io.EOFException") && request.requestCount <= 2) {
            request.logout(listener);
        } else {
            request.requestCount = 0;
            // The cause's message is preferred; without a cause the fixed text is used.
            String errorMsg = error.getCause() != null ? error.getCause().getMessage() : "Logout Network Failure";
            int errorCode = ErrorUtil.getErrorCode(error);
            listener.onError(ErrorUtil.createErrorHolder(errorMsg, 0, errorCode));
        }
    }

    @Override
    public void success(Object o, Response response) {
        AuthenticationResponse responseObj = (AuthenticationResponse) o;
        handleResponse(responseObj, response);
    }

}
