/*
 * Delivers the result of a transaction token request to its listener. A body counts as a success
 * only when its code text equals "200", ignoring case. Anything else becomes an ErrorHolder
 * carrying the parsed server code and reason 10001, or 25010 when the server code is 603. An early
 * end of stream resends through the request's execute while retryCount is at most 2. The count is
 * reset when a body arrives and when a failure is finally reported.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.TransactionTokenResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.ErrorUtil;
import com.cyvenia.mintegrate.sdk.utils.NumberParser;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class TransactionTokenCallback implements Callback{

    final TransactionTokenRequest request;
    final TransactionTokenRequest.TransactionTokenListener listener;

    TransactionTokenCallback(TransactionTokenRequest req, TransactionTokenRequest.TransactionTokenListener listener){
        this.request=req;
        this.listener=listener;
    }

    public void handleResponse(TransactionTokenResponse response, Response response1) {
        request.retryCount = 0;
        // The success test compares text rather than a number, so "0200" is not a success here.
        if (response!=null && response.getResponseCode()!=null && response.getResponseCode().equalsIgnoreCase(String.valueOf(200))) {
            listener.onSuccess(response);
        } else {
            // code is the SDK reason and value the server code. With a null body or a null code
            // they stay at 10001 and 0, and the message stays empty.
            int code = 10001;
            int value = 0;
            if (response != null && response.getResponseCode() != null) {
                // A non-numeric code is passed on as 0.
                value =NumberParser.parseIntOrZero(response.getResponseCode());
                if (value == 603){
                    code = 25010;
                }
            }
            String msg = "";
            if (response != null && response.getResponseCode() != null) {
                msg = response.getErrorMessage();
            }
            ErrorHolder error = ErrorUtil.createErrorHolder(msg, value, code);

            listener.onError(error);
        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        // A connection closed early is retried a limited number of times
        if (retrofitError.toString().contains("java.io.EOFException")  && request.retryCount <= 2){
            // execute rebuilds the body from the current authToken and adds one to retryCount.
            request.execute(listener);
        } else {
            request.retryCount= 0;
            String retroMessage=(retrofitError.getCause()!=null)? retrofitError.getCause().getMessage() : "Token Network Failure";
            // The reason comes from ErrorUtil's reading of the Retrofit error; the message prefers
            // the cause's text.
            int reason= ErrorUtil.getErrorCode(retrofitError);
            ErrorHolder error=ErrorUtil.createErrorHolder(retroMessage, 0, reason);
            listener.onError(error);
        }
    }

    @Override
    public void success(Object o, Response response) {
        handleResponse((TransactionTokenResponse) o,response);
    }
}
