/*
 * Turns the outcome of a cancel submission into either one call on a CancelListener or a fresh
 * submission. handleResponse accepts code 200 and reports anything else, passing the server code
 * along. failure logs the error and resubmits through owner.submitCancel while the error text
 * names an EOFException and retryCount is at most 2; otherwise it reports code 10011. Every final
 * outcome resets the owner's retryCount.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.OnlineAuthResponse;
import com.cyvenia.mintegrate.sdk.utils.ErrorUtil;
import com.cyvenia.mintegrate.sdk.utils.LogUtil;
import com.cyvenia.mintegrate.sdk.utils.NumberParser;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressWarnings("ALL")
class OnlineCancelCallback implements Callback {
    final OnlineCancelRequest owner;
    final OnlineCancelRequest.CancelListener listener;

    OnlineCancelCallback(OnlineCancelRequest owner, OnlineCancelRequest.CancelListener listener){
        this.owner = owner;
        this.listener = listener;
    }

    /**
     * handling success and failure of each response, once done changing retry count to 0
     */
    public void handleResponse(OnlineAuthResponse onlineAuthResponse, Response response) {
        owner.retryCount = 0;
        int internalCode = 10011;
        if (onlineAuthResponse == null) {
            listener.onError(ErrorUtil.createErrorHolder("Cancel Transaction Network failure", 0,
                    10011));
        } else {
            int responseCode = NumberParser.parseIntOrZero(onlineAuthResponse.getResponseCode());
            if (responseCode == 200) {
                listener.onSuccess(onlineAuthResponse);
            } else {
                // Example: code "603" passes 603 and 25010 to createErrorHolder, and "500" passes
                // 500 and 10011. The variable named internalCode fills the third argument.
                if(responseCode == 603){
                    internalCode = 25010;
                }
                listener.onError(ErrorUtil.createErrorHolder(onlineAuthResponse.getErrorMessage(),
                        responseCode, internalCode));
            }
        }
    }

    /**
     * Cancel failure with handling error cases
     */
    @Override
    public void failure(RetrofitError error) {
        LogUtil.logInfo(OnlineCancelRequest.TAG, error.toString());
        if (error.toString().contains("java.io.EOFException") && owner.retryCount <= 2) {
            owner.submitCancel(listener);
        } else {
            owner.retryCount = 0;
            String message = "Cancel Transaction Network failure";
            if (error.getCause() != null) {
                message = error.getCause().getMessage();
            }
            // On this path the code is always 10011; it is not derived from the error as in the
            // other callbacks.
            listener.onError(ErrorUtil.createErrorHolder(message,0, 10011));//error code
        }

    }

    @Override
    public void success(Object o, Response response) {
        handleResponse((OnlineAuthResponse)o,response);
    }
}
