/*
 * Turns the Retrofit result of a transaction detail lookup into one listener call for
 * TransactionDetailsRequest. A body with code 200 is a success. A null body or any other code
 * becomes an ErrorHolder with reason 30000, unless the code is 503 or 603. A failure caused by an
 * early end of stream resends through retryRequest while the request's retryCount is at most 2.
 * Other failures reset the count and report ErrorUtil's code.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.GetTransactionDetailsResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.ErrorUtil;
import com.cyvenia.mintegrate.sdk.utils.NumberParser;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class TransactionDetailsCallback implements Callback{
    final TransactionDetailsRequest request;
    final TransactionDetailsRequest.TransactionDetailsListener listener;

    TransactionDetailsCallback(TransactionDetailsRequest request, TransactionDetailsRequest.TransactionDetailsListener listener){
        this.request=request;
        this.listener=listener;
    }

    public void handleResponse(GetTransactionDetailsResponse response, retrofit.client.Response response1) {
        // Any received body ends the resend sequence, so a later failure starts a fresh budget.
        request.retryCount = 0;
        if (response == null) {
            if (listener!=null) {
                listener.onError(ErrorUtil.createErrorHolder("TransactionDetail Empty Response", 0, 30000));
            }
            return;
        }
        int code= NumberParser.parseIntOrZero(response.getResponseCode());
        if (listener!=null && code==200){
            listener.onSuccess(response);
        } else{
            int reason=30000;
            // 503 gives 30001 and 603 gives 25010; for example, code 404 keeps 30000, and the
            // server's error message is attached.
            if (code==503){
                reason=30001;
            } else if (code==603){
              reason=25010;
            }
          ErrorHolder error=ErrorUtil.createErrorHolder(response.getErrorMessage(), 0, reason);
          if (listener!=null) {
              listener.onError(error);
          }
        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        // A connection closed early is retried a limited number of times
        if (retrofitError.toString().contains("java.io.EOFException") && request.retryCount <= 2){
            // retryRequest runs execute again, which rebuilds the query and adds one to
            // retryCount, so at most three sends happen in a row.
            request.retryRequest(listener);
        } else if (listener!=null) {
            // Clearing here lets a later lookup on the same request resend again.
            request.retryCount = 0;
            int reason = ErrorUtil.getErrorCode(retrofitError);
            String retroMessage = (retrofitError.getCause() != null) ? retrofitError.getCause().getMessage() : "TransactionDetail Network Failure";
            ErrorHolder error = ErrorUtil.createErrorHolder(retroMessage, 0, reason);
            listener.onError(error);
        }
    }

    @Override
    public void success(Object o, Response response) {
        handleResponse((GetTransactionDetailsResponse) o,response);
    }
}
