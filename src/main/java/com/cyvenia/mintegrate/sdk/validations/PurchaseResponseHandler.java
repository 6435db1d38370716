/*
 * Receives the Retrofit result of a PurchaseRequest2 submit and turns it into one PurchaseCallback
 * call, or into another submit of the same request. Response codes 200, 65 and 409 count as
 * success. Any other code is mapped to an SDK error code, and a null reply or a network failure
 * also becomes an error. Only failures whose text mentions an EOFException are retried.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.OnlineAuthResponse;
import com.cyvenia.mintegrate.sdk.utils.ErrorUtil;
import com.cyvenia.mintegrate.sdk.utils.LogUtil;
import com.cyvenia.mintegrate.sdk.utils.NumberParser;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class PurchaseResponseHandler implements Callback {

    final PurchaseRequest2 purchase;
    final PurchaseRequest2.PurchaseCallback callback;

    PurchaseResponseHandler(PurchaseRequest2 purchase, PurchaseRequest2.PurchaseCallback callback) {
        this.purchase = purchase;
        this.callback = callback;
    }

    public void handleResponse(OnlineAuthResponse data, Response response) {
        if (data != null) {
            // The parsed number drives the success test, while the mapping below compares the raw
            // string.
            int responseCode = NumberParser.parseIntOrZero(data.getResponseCode());
            if (responseCode == 200 || responseCode == 65
                || responseCode == 409) {//409 is also treated as a valid response.
                purchase.retryCount = 0;
                this.callback.onSuccess(data);
            } else {
                // A null code reports result 0, an empty message and the default 10001. Otherwise
                // the parsed code goes out with the mapped one: "1002" gives result 1002 and error
                // 10012, while 1007 and unlisted codes keep 10001.
                int actualResultCode = 0;
                int errorCode = 10001;
                if (data.getResponseCode() != null) {
                    actualResultCode = responseCode;
                    if (data.getResponseCode().compareTo("1001") == 0) {
                        errorCode = 10016;
                    } else if (data.getResponseCode().equals("1002")) {
                        errorCode = 10012;
                    } else if (data.getResponseCode().equals("1017")) {
                        errorCode = 45004;
                    } else if (data.getResponseCode().equals("1018")) {
                        errorCode = 45005;
                    } else if (data.getResponseCode().equals("1011") || data.getResponseCode().equals("1012") || data.getResponseCode().equals("1013")) {
                        errorCode = 45007;
                    } else if (data.getResponseCode().equals("1010")) {
                        errorCode = 10008;
                    } else if (data.getResponseCode().equals("1003")) {
                        errorCode = 10029;
                    } else if (data.getResponseCode().equals("1004")) {
                        errorCode = 10009;
                    } else if (data.getResponseCode().equals("1005")) {
                        errorCode = 10030;
                    } else if (data.getResponseCode().equals("1008")) {
                        errorCode = 10020;
                    } else if (data.getResponseCode().equals("1009")) {
                        errorCode = 10019;
                    } else if (data.getResponseCode().equals("1007")) {
                        // 1007 keeps the default error code
                    } else if (data.getResponseCode().equals("1052")) {
                        errorCode = 10034;
                    } else if (data.getResponseCode().equals("603")) {
                        errorCode = 25010;
                    }
                }
                String errorMsg = data.getResponseCode() != null ? data.getErrorMessage() : "";
                this.callback.onError(ErrorUtil.createErrorHolder(errorMsg, actualResultCode, errorCode));
            }
        } else {
            purchase.retryCount = 0;
            this.callback.onError(ErrorUtil.createErrorHolder("PurchaseRefund Empty Response", 0, 10001));
        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {

        LogUtil.logInfo(PurchaseRequest2.TAG, retrofitError.toString());
        // The test matches the error's text, so EOF anywhere in its description qualifies; each
        // resend rebuilds the body, including a fresh location.
        if (retrofitError.toString().contains("java.io.EOFException") && purchase.retryCount<=2) {
            purchase.submit(callback);
        } else {
            purchase.retryCount = 0;
            int errorCode = ErrorUtil.getErrorCode(retrofitError);
            // Uses the cause's message when there is a cause, else a fixed text.
            String errorMessage = (retrofitError.getCause() != null ? retrofitError.getCause().getMessage() : "PurchaseRefund Network Failure");
            this.callback.onError(ErrorUtil.createErrorHolder(errorMessage, 0, errorCode));
        }
    }

    @Override
    public void success(Object o, Response response) {
        // The raw Callback passes an Object; the cast relies on GenericPostApi declaring
        // OnlineAuthResponse as its result type.
        handleResponse((OnlineAuthResponse) o, response);
    }
}
