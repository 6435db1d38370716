/*
 * Handles the reply to a ValidationRequest. On success it copies the service addresses it returns
 * into SdkConfig before telling the listener. Code 200 is a success; code 1028 maps to SDK reason
 * 70000 and any other code to 70002, with the server code attached. An early end of stream calls
 * validate again while retryCount is at most 2.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.ValidationResponse;
import com.cyvenia.mintegrate.sdk.utils.ErrorUtil;
import com.cyvenia.mintegrate.sdk.utils.NumberParser;
import com.cyvenia.mintegrate.sdk.utils.SdkConfig;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class ValidationCallback implements Callback {
    final ValidationRequest validator;
    final ValidationRequest.ValidationListener listener;

    ValidationCallback(ValidationRequest validator, ValidationRequest.ValidationListener listener) {
        this.validator = validator;
        this.listener = listener;
    }

    public void handleResponse(ValidationResponse response, retrofit.client.Response response1) {
        // Cleared on any body, so only consecutive transport failures count toward the limit.
        validator.retryCount = 0;
        // A null body is reported as 70002; the listener must be non-null on this path.
        if (response == null) {
            listener.onError(ErrorUtil.createErrorHolder("Validation Empty Response", 0, 70002));
            return;
        }
        int code = NumberParser.parseIntOrZero(response.getResponseCode());
        if (listener != null && code == 200) {
            // Each address is stored only when present, so a missing one keeps the earlier
            // SdkConfig value. The other requests read these values in their constructors: for
            // example, TerminalUpgradeRequest takes getLocale() and TransactionHistoryRequest
            // takes getDeviceId(). Requests built before this runs therefore keep the older
            // values.
            if (response.getServerUrl() != null) {
                SdkConfig.setPaymentUrl(response.getServerUrl());
            }
            if (response.getForgotPinBankUrl() != null) {
                SdkConfig.setMerchantId(response.getForgotPinBankUrl());
            }
            if (response.getAuthServicesUrl() != null) {
                SdkConfig.setSessionToken(response.getAuthServicesUrl());
            }
            if (response.getRkiUrl() != null) {
                SdkConfig.setClientId(response.getRkiUrl());
            }
            if (response.getTmsUrl() != null) {
                SdkConfig.setLocale(response.getTmsUrl());
            }
            if (response.getIntegratedServicesUrl() != null) {
                SdkConfig.setDeviceId(response.getIntegratedServicesUrl());
            }
            listener.onSuccess(response);
        } else {
            // For example, 1028 gives 70000 and 500 gives 70002, and the server code is passed
            // along as well.
            int sdkCode = (code == 1028) ? 70000 : 70002;
            listener.onError(ErrorUtil.createErrorHolder(response.getErrorMessage(), code, sdkCode));
        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        if (listener != null) {
            // A connection closed early is retried a limited number of times
            if (retrofitError.toString().contains("java.io.EOFException") && validator.retryCount <= 2) {
                // The resend reuses the same listener; retryCount is cleared only in
                // handleResponse, not when a failure is finally reported.
                validator.validate(listener);
            } else {
                // The reason comes from ErrorUtil's reading of the Retrofit error; the message
                // prefers the cause's text.
                int sdkCode = ErrorUtil.getErrorCode(retrofitError);
                String retroMessage = (retrofitError.getCause() != null) ? retrofitError.getCause().getMessage() : "Validation Network Failure";
                listener.onError(ErrorUtil.createErrorHolder(retroMessage, 0, sdkCode));
            }
        }
    }

    @Override
    public void success(Object o, Response response) {
        handleResponse((ValidationResponse) o, response);
    }
}
