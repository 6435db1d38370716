package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.UpdateTransactionsResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Retrofit callback for the transaction info update; both success and failure are ignored.
 */
class UpdateTransactionInfoCallback implements Callback {

    final UpdateTransactionInfoRequest request;

    UpdateTransactionInfoCallback(UpdateTransactionInfoRequest request) {
        this.request = request;
    }

    public void handleResponse(UpdateTransactionsResponse o, Response response) {

    }

    @Override
    public void failure(RetrofitError retrofitError) {

    }

    @Override
    public void success(Object o, Response response) {
        // The cast assumes the converter produced an UpdateTransactionsResponse.
        handleResponse((UpdateTransactionsResponse) o, response);
    }
}
