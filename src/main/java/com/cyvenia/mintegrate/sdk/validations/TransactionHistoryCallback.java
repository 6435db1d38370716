/*
 * Converts the Retrofit result of a transaction history query into a listener call for
 * TransactionHistoryRequest. Code 200 yields onSuccess. Other codes map to 40001 for 500, 25010
 * for 603 and 40000 otherwise, and a missing body also gives 40000. An early end of stream
 * triggers a fresh execute on the request while retryCount is at most 2. The count is reset when a
 * body arrives, and also when a failure is finally reported to a listener.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.TransactionsResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.ErrorUtil;
import com.cyvenia.mintegrate.sdk.utils.NumberParser;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class TransactionHistoryCallback implements Callback {

    final TransactionHistoryRequest request;
    final TransactionHistoryRequest.TransactionHistoryListener listener;


    TransactionHistoryCallback(TransactionHistoryRequest request, TransactionHistoryRequest.TransactionHistoryListener listener){
        this.request=request;
        this.listener=listener;
    }

    public void handleResponse(TransactionsResponse response, retrofit.client.Response response1) {
        // Cleared first, so a reply after resends leaves the request ready for a new run.
        request.retryCount = 0;
        if (response == null) {
            if (listener!=null) {
                listener.onError(ErrorUtil.createErrorHolder("TransactionHistory Empty Response", 0, 40000));
            }
            return;
        }
        int code= NumberParser.parseIntOrZero(response.getResponseCode());
        // With no listener a received body is dropped.
        if (listener!=null) {
            if (code == 200) {
                listener.onSuccess(response);
            } else {

                int reason;
                // For example, code 500 gives 40001 and 404 gives 40000; the server's error
                // message goes with it.
                if (code==500){
                    reason=40001;
                } else if (code==603){
                    reason=25010;
                } else{
                    reason=40000;
                }
                ErrorHolder error = ErrorUtil.createErrorHolder(response.getErrorMessage(), 0, reason);

                listener.onError(error);
            }
        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        // A connection closed early is retried a limited number of times
        if (retrofitError.toString().contains("java.io.EOFException") && request.retryCount <= 2){
            // execute re-reads and re-encodes the parameters and adds one to retryCount, so a
            // third early end of stream in a row is reported instead of resent.
            request.execute(listener);
        }else if (listener!=null) {
            request.retryCount = 0;
            int reason = ErrorUtil.getErrorCode(retrofitError);
            String retroMessage = (retrofitError.getCause() != null) ? retrofitError.getCause().getMessage() : "Transaction History Network Failure";
            ErrorHolder error = ErrorUtil.createErrorHolder(retroMessage, 0, reason);

            listener.onError(error);
        }
    }

    @Override
    public void success(Object o, Response response) {
        handleResponse((TransactionsResponse) o, response);
    }
}
