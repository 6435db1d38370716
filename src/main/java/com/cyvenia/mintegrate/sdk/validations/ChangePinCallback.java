/*
 * Turns the server's reply to a PIN change into a single listener call. Retrofit calls success or
 * failure; success casts the body and passes it to handleResponse, which sends response code 200
 * to onSuccess and every other code, or a null body, to onError with an SDK error code. failure
 * sends the request again through changePin while the transport error mentions an EOFException and
 * the request's retryCount is at most 2. That counter is shared with ChangePinRequest, which
 * raises it before each send.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.AuthenticationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.ErrorUtil;
import com.cyvenia.mintegrate.sdk.utils.NumberParser;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class ChangePinCallback implements Callback {

    /**
     * Kept so a retry can call changePin again and so its retry counter can be reset.
     */
    final ChangePinRequest request;
    final ChangePinRequest.ChangePinListener listener;


    ChangePinCallback(ChangePinRequest request, ChangePinRequest.ChangePinListener listener) {
        this.request = request;
        this.listener = listener;
    }

    public void handleResponse(AuthenticationResponse authenticationResponse, Response response) {
        // Cleared as soon as any body arrives, so a later changePin on the same request starts
        // with the full retry budget.
        request.retryCount = 0;
        if (authenticationResponse == null) {
            listener.onError(ErrorUtil.createErrorHolder("ChangePin Empty Response", 0, 25004));
            return;
        }
        // A missing or non-numeric code parses to 0 and so ends in the generic 25004 branch.
        int responseCode = NumberParser.parseIntOrZero(authenticationResponse.getResponseCode());
        ErrorHolder errorHolder = new ErrorHolder();
        if (responseCode == 200) {
            listener.onSuccess(authenticationResponse);
        } else {
            // Example: code 1044 gives external 25001 and internal 1044, with the server's error
            // message attached.
            if (responseCode == 1044) {
                errorHolder.setExternalError(25001);
            } else if (responseCode == 1051) {
                errorHolder.setExternalError(25002);
            } else {
                errorHolder.setExternalError(25004);
            }
            errorHolder.setInternalError(responseCode);
            errorHolder.setInternalErrorMessage(authenticationResponse.getErrorMessage());
            listener.onError(errorHolder);
        }

    }

    @Override
    public void failure(RetrofitError error) {
        // The counter is 1 after the first send, so retries happen at counts 1 and 2 and at most
        // three sends are made; at count 3 the error goes to the listener.
        if (error.toString().contains("java.io.EOFException") && request.retryCount <= 2) {
            request.changePin(listener);
        } else {
            request.retryCount = 0;
            // The cause's message is preferred; without a cause the fixed text is used.
            String errorMsg = error.getCause() != null ? error.getCause().getMessage() : "ChangePin network failure";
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
