/*
 * Maps the outcome of a transaction status update onto an UpdateTransactionStatusListener and does
 * nothing when no listener was given. A missing body or response code, or any code other than 200,
 * 500 and 603, gives external error 10013. Code 500 gives 10001 and 603 gives 25010, each with the
 * server code and message as internal details. Transport failures give 10013, with the HTTP status
 * as internal error when there is one. It never retries and keeps no retry counter.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.UpdateTransactionStatusResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.NumberParser;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressWarnings("ALL")
class UpdateTransactionCallback implements Callback {
    final UpdateTransactionStatusRequest owner;
    final UpdateTransactionStatusRequest.UpdateTransactionStatusListener listener;

    UpdateTransactionCallback(UpdateTransactionStatusRequest owner,
                              UpdateTransactionStatusRequest.UpdateTransactionStatusListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    /**
     * handling success and failure of each response
     */
    public void handleResponse(UpdateTransactionStatusResponse updateTransactionStatusResponse,
                               Response response) {
        // The null checks come first, so the second branch runs only with a non-null body and
        // code.
        if (listener != null && (updateTransactionStatusResponse == null
                || updateTransactionStatusResponse.getResponseCode() == null)) {
            ErrorHolder errorHolder = new ErrorHolder();
            errorHolder.setExternalError(10013);
            listener.onError(errorHolder);
        } else if (listener != null &&updateTransactionStatusResponse.getResponseCode() != null) {
            int responseCode = NumberParser.parseIntOrZero(updateTransactionStatusResponse.getResponseCode());
            ErrorHolder errorHolder = new ErrorHolder();
            if (responseCode == 200) {
                listener.onSuccess(updateTransactionStatusResponse);
            } else if (responseCode == 500) {
                errorHolder.setInternalError(Integer.valueOf(updateTransactionStatusResponse.getResponseCode()));
                errorHolder.setInternalErrorMessage(updateTransactionStatusResponse.getErrorMessage());
                errorHolder.setExternalError(10001);
                listener.onError(errorHolder);
            } else if (responseCode	== 603) {
                errorHolder.setInternalError(Integer.valueOf(updateTransactionStatusResponse.getResponseCode()));
                errorHolder.setInternalErrorMessage(updateTransactionStatusResponse.getErrorMessage());
                errorHolder.setExternalError(25010);
                listener.onError(errorHolder);
            } else {
                // Example: code "404" gives internal 404, the server message and external 10013.
                errorHolder.setInternalError(responseCode);
                errorHolder.setInternalErrorMessage(updateTransactionStatusResponse.getErrorMessage());
                errorHolder.setExternalError(10013);
                listener.onError(errorHolder);
            }
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (listener != null) {
            ErrorHolder errorHolder = new ErrorHolder();
            // A network error without an HTTP response leaves the internal error unset; only the
            // message and 10013 are filled in.
            if (error.getResponse() != null) {
                errorHolder.setInternalError(error.getResponse().getStatus());
            }
            errorHolder.setInternalErrorMessage(error.getMessage());
            errorHolder.setExternalError(10013);
            listener.onError(errorHolder);
        }
    }

    @Override
    public void success(Object o, Response response) {
        handleResponse((UpdateTransactionStatusResponse)o,response);
    }
}
