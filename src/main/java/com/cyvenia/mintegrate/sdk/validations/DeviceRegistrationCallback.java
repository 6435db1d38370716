/*
 * Receives the asynchronous result of the device registration call and turns it into a single
 * listener callback. A parsed body goes to onSuccess. A missing body, or any transport or
 * conversion failure, goes to onError. A null listener silences every outcome.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.DeviceRegisterResponse;
import com.cyvenia.mintegrate.sdk.utils.ErrorUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class DeviceRegistrationCallback implements Callback<DeviceRegisterResponse> {

    private final DeviceRegistrationRequest.DeviceRegistrationListener listener;
    private final DeviceRegistrationRequest owner;

    DeviceRegistrationCallback(DeviceRegistrationRequest owner, DeviceRegistrationRequest.DeviceRegistrationListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    public void handleResponse(DeviceRegisterResponse response, Response response2) {

        // Any successful parse is passed on as success; the response code is not checked. An empty
        // body is reported as an error.
        if(listener != null && response == null) {
            listener.onError(ErrorUtil.createErrorHolder("DeviceActivation Empty Response", 0, 70003));
        } else if(listener != null) {
            listener.onSuccess(response);
        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {

        if( listener != null ) {
            String errorMessage = "DeviceActivation Network Failed";
            // When a cause exists, its own message replaces the default text. The status passed on
            // is always 0, and the code comes from ErrorUtil.
            if(retrofitError.getCause() != null) {
                errorMessage = retrofitError.getCause().getMessage();
            }

            int errorCode = ErrorUtil.getErrorCode(retrofitError);
            listener.onError(ErrorUtil.createErrorHolder(errorMessage, 0, errorCode));
        }
    }

    @Override
    public void success(DeviceRegisterResponse deviceRegisterResponse, Response response) {
        // success only delegates, so handleResponse can also be called directly with an already
        // parsed body.
        handleResponse(deviceRegisterResponse, response);    }

}
