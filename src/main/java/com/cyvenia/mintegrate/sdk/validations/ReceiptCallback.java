/*
 * Turns the outcome of a receipt request into either one ReceiptListener call or a repeated
 * request. handleResponse accepts only a response code that is present and parses to 200. failure
 * re-runs owner.requestReceipt while the error text names an EOFException and retryCount is at
 * most 2. Every final outcome first resets the owner's retryCount to 0.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.ReceiptResponse;
import com.cyvenia.mintegrate.sdk.utils.ErrorUtil;
import com.cyvenia.mintegrate.sdk.utils.NumberParser;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressWarnings("ALL")
class ReceiptCallback implements Callback {
    final ReceiptRequest owner;
    final ReceiptRequest.ReceiptListener listener;

    ReceiptCallback(ReceiptRequest owner, ReceiptRequest.ReceiptListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    public void handleResponse(ReceiptResponse response, Response response1) {
        owner.retryCount = 0;
        if (response == null) {
            listener.onError(ErrorUtil.createErrorHolder("Receipt Empty Response", 0, 50003));
            return;
        }
        int responseCode = NumberParser.parseIntOrZero(response.getResponseCode());

        // The null check is separate from parsing, so a missing code is reported as an error.
        if (response.getResponseCode() != null && responseCode == 200) {
                listener.onSuccess(response);
        } else {
            // Example: code "603" gives 25010, while "404" or a missing code gives 50003. The
            // internal code passed is always 0 here.
            int code = 50003;
            if(responseCode == 603){
                code = 25010;
            }
            String errorMessage = response.getErrorMessage();
            listener.onError(ErrorUtil.createErrorHolder(errorMessage, 0, code));
        }
    }

    @Override
    public void failure(RetrofitError error) {

        if (error.toString().contains("java.io.EOFException") && owner.retryCount <= 2) {
            owner.requestReceipt(listener);
        } else {
            owner.retryCount = 0;
            String message = "Token Network Failure";

            if (error.getCause() != null) {
                message = error.getCause().getMessage();
            }
            int code = ErrorUtil.getErrorCode(error);
            listener.onError(ErrorUtil.createErrorHolder(message, 0, code));
        }
    }

    @Override
    public void success(Object o, Response response) {
        handleResponse((ReceiptResponse)o,response);
    }
}
