/*
 * Turns the reply to a user settings fetch into one listener call. It resends the fetch after an
 * EOF failure while its owner's retryCount is at most 2. Any parsed reply first resets the count
 * to 0, so a later fetch starts with a fresh budget of three attempts.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.SettingsResponse;
import com.cyvenia.mintegrate.sdk.utils.ErrorUtil;
import com.cyvenia.mintegrate.sdk.utils.NumberParser;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class SettingsCallback implements Callback<SettingsResponse> {

    private final SettingsRequest.SettingsListener listener;
    private final SettingsRequest owner;

    SettingsCallback(SettingsRequest owner, SettingsRequest.SettingsListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    public void handleResponse(SettingsResponse response, Response response2) {

        owner.retryCount = 0;

        if (response == null) {
            listener.onError(ErrorUtil.createErrorHolder("Settings Empty Response", 0, 25000));
            return;
        }
        // The code inside the body decides the outcome. A missing or non-numeric value parses to 0
        // and is reported as an error with status 0 and code 25000.
        int responseCode = NumberParser.parseIntOrZero(response.getResponseCode());
        if (responseCode == 200) {
            if (listener != null) {
                listener.onSuccess(response);
            }
        } else {

            int errorCode = 25000;
            // Only 603 gets its own code, 25010. Every other non-200 code keeps 25000 and is
            // passed on as the status.
            if (responseCode == 603) {
                errorCode = 25010;
            }

            listener.onError(ErrorUtil.createErrorHolder(response.getErrorMessage(), responseCode, errorCode));

        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {

        // A dropped connection is retried a limited number of times
        if(retrofitError.toString().contains("java.io.EOFException") && owner.retryCount <= 2){
            owner.fetchSettings(listener);
        }else{
            owner.retryCount = 0;
            int errorCode = ErrorUtil.getErrorCode(retrofitError);

            // This default text is used only when the RetrofitError has no cause.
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
    public void success(SettingsResponse settingsResponse, Response response) {
        handleResponse(settingsResponse, response);    }

}
