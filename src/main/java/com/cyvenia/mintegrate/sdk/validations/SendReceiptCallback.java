/*
 * Turns the reply to a receipt send into one listener call and drives the retry loop for dropped
 * connections. It shares retryCount with its SendReceiptRequest2 owner: each send raises the
 * count, and a parsed reply or a final failure resets it to 0. An EOF failure while the count is
 * at most 2 triggers another send.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.SendReceiptResponse;
import com.cyvenia.mintegrate.sdk.utils.ErrorUtil;
import com.cyvenia.mintegrate.sdk.utils.NumberParser;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class SendReceiptCallback implements Callback<SendReceiptResponse> {

    private final SendReceiptRequest2.SendReceiptListener listener;
    private final SendReceiptRequest2 owner;

    SendReceiptCallback(SendReceiptRequest2 owner, SendReceiptRequest2.SendReceiptListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    public void handleResponse(SendReceiptResponse response, Response response2) {

        owner.retryCount = 0;

        if(response != null) {

            // The response code inside the body is checked, not the HTTP status. A missing or
            // non-numeric code parses to 0 and takes the error path, which maps it to code 50001.
            int responseCode = NumberParser.parseIntOrZero(response.getResponseCode());
            if (responseCode == 200) {

                if (listener != null) {
                    listener.onSuccess(response);
                }
            } else {

                // A non-numeric code is reported as 0, as parsed above.
                int httpStatusCode = responseCode;
                int errorCode = responseCode == 603 ? 25010 : 50001;

                listener.onError(ErrorUtil.createErrorHolder(response.getErrorMessage(), httpStatusCode, errorCode));
            }
        } else {
            listener.onError(ErrorUtil.createErrorHolder("SendReceipt Empty Response", 0, 50001));
        }

    }

    /**
     * A trace of the limit: the first send sets the count to 1, so EOFs at counts 1 and 2 each
     * resend. An EOF on the third attempt, at count 3, reports an error, so there are at most
     * three sends in all.
     */
    @Override
    public void failure(RetrofitError retrofitError) {

        // A dropped connection is retried a limited number of times
        if(retrofitError.toString().contains("java.io.EOFException") && owner.retryCount <= 2){
            owner.sendReceipt(listener);
        }else{
            owner.retryCount = 0;
            int errorCode = ErrorUtil.getErrorCode(retrofitError);

            String errorMessage = "SendReceipt Network Failure";
            if (retrofitError.getCause() != null) {
                errorMessage = retrofitError.getCause().getMessage();
            }

            if (listener != null) {
                listener.onError(ErrorUtil.createErrorHolder(errorMessage, 0, errorCode));
            }
        }
    }

    @Override
    public void success(SendReceiptResponse sendReceiptResponse, Response response) {
        handleResponse(sendReceiptResponse, response);    }

}
