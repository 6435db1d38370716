/*
 * Turns the reply to a signature confirmation into one listener call. It resends the submission
 * after an EOF failure while the owner's retryCount is at most 2. Every parsed or empty reply, and
 * every final failure, resets the count to 0, so the next submission again gets up to three
 * attempts.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.OnlineAuthResponse;
import com.cyvenia.mintegrate.sdk.utils.ErrorUtil;
import com.cyvenia.mintegrate.sdk.utils.NumberParser;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class SignatureConfirmationCallback implements Callback<OnlineAuthResponse> {

    private final SignatureConfirmationRequest.SignatureConfirmationListener listener;
    private final SignatureConfirmationRequest owner;

    SignatureConfirmationCallback(SignatureConfirmationRequest owner, SignatureConfirmationRequest.SignatureConfirmationListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    public void handleResponse(OnlineAuthResponse response, Response response2) {

        // A null response is reported as an error.
        if(response != null) {

            owner.retryCount = 0;

            // The code carried in the body decides success, and only 200 passes. A missing or
            // non-numeric code becomes 0 and is reported as status 0 with code 10001.
            int responseCode = NumberParser.parseIntOrZero(response.getResponseCode());
            if (responseCode == 200) {
                listener.onSuccess(response);
            } else {
                // Lenient parse: a non-numeric code is reported as 0, matching the parse above.
                int httpStatusCode = responseCode;
                int errorCode = responseCode == 603 ? 25010 : 10001;

                listener.onError(ErrorUtil.createErrorHolder(response.getErrorMessage(), httpStatusCode, errorCode));
            }
        } else {
            owner.retryCount = 0;
            listener.onError(ErrorUtil.createErrorHolder("SignatureConfirmation Empty Response", 0, 10001));
        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {

        // A dropped connection is retried a limited number of times
        if(retrofitError.toString().contains("java.io.EOFException") && owner.retryCount <= 2){
            // submit checks the network again before resending. A retry with no network therefore
            // ends with code 70003 and leaves the count as it was.
            owner.submit(listener);
        }else{
            owner.retryCount = 0;

            String errorMessage = "SignatureConfirmation Network Failure";
            if (retrofitError.getCause() != null) {
                errorMessage = retrofitError.getCause().getMessage();
            }

            // Final failures always use code 10013 with status 0, not a code taken from ErrorUtil
            // as the other callbacks use.
            listener.onError(ErrorUtil.createErrorHolder(errorMessage, 0, 10013));
        }
    }

    @Override
    public void success(OnlineAuthResponse onlineAuthResponse, Response response) {
        handleResponse(onlineAuthResponse, response);
    }

}
