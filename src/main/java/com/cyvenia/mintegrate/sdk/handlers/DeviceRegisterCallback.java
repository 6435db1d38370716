/*
 * Filters device registration results before the reader handler broadcasts them.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.responses.DeviceRegisterResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.DeviceRegistrationRequest;

class DeviceRegisterCallback implements DeviceRegistrationRequest.DeviceRegistrationListener {
    final ChipnPinReaderHandler handler;

    DeviceRegisterCallback(ChipnPinReaderHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(DeviceRegisterResponse response) {
        // A success status is broadcast only when the response code is "0000", so a success with
        // "0001" or a null code is dropped. Any non-success status is broadcast, so failures still
        // reach listeners.
        if (response.getStatus() == DeviceRegisterResponse.ResponseStatus.success) {
            if ((response.getResponseCode() != null) && (response.getResponseCode().equals("0000")))
                handler.broadcastRegisterResult(response);
        } else {
            handler.broadcastRegisterResult(response);
        }
    }

    @Override
    public void onError(ErrorHolder errorHolder) {
        // registration errors are ignored here
    }
}
