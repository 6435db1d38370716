/*
 * Turns the Retrofit outcome of an activation call made by ActivationRequest into either one
 * listener call or a fresh attempt. success casts the body to AuthenticationResponse and passes it
 * to handleResponse, which treats only response code 200 as success. failure sends the request
 * again through owner.activate while the error text names an EOFException and the owner's
 * retryCount is at most 2. Every final outcome resets that shared counter to 0.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.AuthenticationResponse;
import com.cyvenia.mintegrate.sdk.utils.ErrorUtil;
import com.cyvenia.mintegrate.sdk.utils.NumberParser;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressWarnings("ALL")
class ActivationCallback implements Callback {
    final ActivationRequest owner;
    final ActivationRequest.ActivationListener listener;

    ActivationCallback(ActivationRequest owner,ActivationRequest.ActivationListener listener){
        this.owner = owner;
        this.listener = listener;
    }

    /**
     * handling success and failure of each response, once done changing retry count to 0
     */
    public void handleResponse(AuthenticationResponse authenticationResponse, Response response) {
        // Reset before the listener runs, so a listener that calls activate again starts a new
        // count of attempts.
        owner.retryCount = 0;
        if (authenticationResponse != null) {
            int responsecode = NumberParser.parseIntOrZero(authenticationResponse.getResponseCode());
            if (responsecode == 200) {
                    listener.onSuccess(authenticationResponse);
            } else {
                listener.onError(ErrorUtil.createErrorHolder(authenticationResponse.getErrorMessage(),
                                0, 25007));
            }
        } else {
            listener.onError(ErrorUtil.createErrorHolder("Activation Empty Response", 0, 25007));
        }
    }

    /**
     * activation failure with handling error cases
     */
    @Override
    public void failure(RetrofitError error) {
        // activate raises retryCount before each send, so it reads 1, 2 and 3 on successive
        // attempts. A third EOF failure gives 3 <= 2, which is false, so at most two repeats
        // follow the first attempt.
        if (error.toString().contains("java.io.EOFException") && owner.retryCount <= 2) {
            owner.activate(listener);
        } else {
            owner.retryCount = 0;
            int code = ErrorUtil.getErrorCode(error);
            String message = "Network failure";
            if (error.getCause() != null) {
                message = error.getCause().getMessage();
            }
            listener.onError(ErrorUtil.createErrorHolder(message,0, code));//error code
        }
    }

    @Override
    public void success(Object o, Response response) {
        handleResponse((AuthenticationResponse)o,response);
    }
}
