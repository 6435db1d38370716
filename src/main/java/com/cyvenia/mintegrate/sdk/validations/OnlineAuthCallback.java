/*
 * Turns the online authorisation reply for a PurchaseRequest into one PurchaseListener call.
 * success casts the body to OnlineAuthResponse and passes it to handleResponse. It calls onSuccess
 * for response code "200"; otherwise it maps selected server codes to SDK error codes, with 10013
 * as the default. failure logs the error and calls submitPurchase again while the message mentions
 * an EOFException and the request's retryCount is at most 2; otherwise it resets the counter and
 * reports the error.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.OnlineAuthResponse;
import com.cyvenia.mintegrate.sdk.utils.ErrorUtil;
import com.cyvenia.mintegrate.sdk.utils.LogUtil;
import com.cyvenia.mintegrate.sdk.utils.NumberParser;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class OnlineAuthCallback implements Callback {

    final PurchaseRequest request;
    final PurchaseRequest.PurchaseListener listener;

    OnlineAuthCallback(PurchaseRequest request, PurchaseRequest.PurchaseListener listener) {
        this.request = request;
        this.listener = listener;
    }

    public void handleResponse(OnlineAuthResponse onlineAuthResponse, Response response) {
        if (onlineAuthResponse != null) {

            // Compared as text, ignoring case, so only the string "200" counts as success; a null
            // code goes to the error branch.
            if (onlineAuthResponse.getResponseCode() != null && onlineAuthResponse.getResponseCode().equalsIgnoreCase(String.valueOf(200))) {

                //Internal response Code 200 = Success
                request.retryCount = 0;
                listener.onSuccess(onlineAuthResponse);
            } else {

                int responseCode = 0;
                // Default SDK code for any server code not listed below, and for a null code.
                int spErrorCode = 10013;

                if (onlineAuthResponse.getResponseCode() != null) {
                    // A code that is not numeric keeps the internal default of 0.
                    responseCode = NumberParser.parseIntOrZero(onlineAuthResponse.getResponseCode());

                    // Exact string matches, so "01010" keeps 10013; for example "1004" yields
                    // internal 1004 and SDK code 10009.
                    if (onlineAuthResponse.getResponseCode().equals("1010")) {
                        spErrorCode = 10008;
                    } else if (onlineAuthResponse.getResponseCode().equals("1003")) {
                        spErrorCode = 10029;
                    } else if (onlineAuthResponse.getResponseCode().equals("1004")) {
                        spErrorCode = 10009;
                    } else if (onlineAuthResponse.getResponseCode().equals("1008")) {
                        spErrorCode = 10020;
                    } else if (onlineAuthResponse.getResponseCode().equals("1009")) {
                        spErrorCode = 10019;
                    } else if (onlineAuthResponse.getResponseCode().equals("1007")) {
                        spErrorCode = 10001;
                    } else if (onlineAuthResponse.getResponseCode().equals("603")) {
                        spErrorCode = 25010;
                    }
                }
                // With a null code the message is empty, even if the server sent one.
                String errorMessage = onlineAuthResponse.getResponseCode() != null ?
                        onlineAuthResponse.getErrorMessage() : "";

                listener.onError(ErrorUtil.createErrorHolder(errorMessage, responseCode, spErrorCode));
            }
        } else {
            // A null body resets the counter and is reported as 10013 with an empty message.
            request.retryCount = 0;
            listener.onError(ErrorUtil.createErrorHolder("", 0, 10013));
        }
    }

    @Override
    public void failure(RetrofitError error) {
        LogUtil.logInfo(PurchaseRequest.TAG, error.toString());
        // Retry when the response body was cut short
        if (error.toString().contains("java.io.EOFException") && request.retryCount <= 2) {
            // Sends the purchase again through submitPurchase with the same listener.
            request.submitPurchase(listener);
        } else {
            request.retryCount = 0;
            int errorCode = ErrorUtil.getErrorCode(error);
            // The cause's message is preferred; without a cause the fixed text is used.
            String tempError = error.getCause() != null ? error.getCause().getMessage() : "PurchaseRefund Network Failure";
            listener.onError(ErrorUtil.createErrorHolder(tempError, 0, errorCode));
        }
    }

    @Override
    public void success(Object o, Response response) {
        OnlineAuthResponse responseObj = (OnlineAuthResponse) o;
        handleResponse(responseObj, response);
    }
}
