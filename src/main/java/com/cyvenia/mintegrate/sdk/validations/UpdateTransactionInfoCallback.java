package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.UpdateTransactionsResponse;
import com.cyvenia.mintegrate.sdk.utils.ErrorUtil;
import com.cyvenia.mintegrate.sdk.utils.NumberParser;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Retrofit callback for the transaction info update; it reports the outcome to the listener.
 */
class UpdateTransactionInfoCallback implements Callback {

    final UpdateTransactionInfoRequest request;
    final UpdateTransactionInfoRequest.UpdateTransactionInfoListener listener;

    UpdateTransactionInfoCallback(UpdateTransactionInfoRequest request, UpdateTransactionInfoRequest.UpdateTransactionInfoListener listener) {
        this.request = request;
        this.listener = listener;
    }

    public void handleResponse(UpdateTransactionsResponse o, Response response) {
        if (listener == null) {
            return;
        }
        // Only code 200 is a success; an empty answer or any other code is reported as 10001, as a
        // body that cannot be built is.
        int code = (o == null) ? 0 : NumberParser.parseIntOrZero(o.getResponseCode());
        if (code == 200) {
            listener.onSuccess(o);
        } else {
            listener.onError(ErrorUtil.createErrorHolder(o == null ? "UpdateTransactionInfo Empty Response" : o.getErrorMessage(), code, 10001));
        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        if (listener != null) {
            String message = (retrofitError.getCause() != null) ? retrofitError.getCause().getMessage() : "UpdateTransactionInfo Network Failure";
            listener.onError(ErrorUtil.createErrorHolder(message, 0, ErrorUtil.getErrorCode(retrofitError)));
        }
    }

    @Override
    public void success(Object o, Response response) {
        // The cast assumes the converter produced an UpdateTransactionsResponse.
        handleResponse((UpdateTransactionsResponse) o, response);
    }
}
