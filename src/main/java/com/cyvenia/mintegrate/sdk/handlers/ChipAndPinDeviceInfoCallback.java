/*
 * Links a validation result to device registration: it keeps the reader handler and the
 * device-info response it was built with, and a successful validation hands that response on to be
 * registered.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.chipandpin.driver.response.MIURAGetDeviceInfoResponse;
import com.cyvenia.mintegrate.core.responses.ValidationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.ValidationRequest;

class ChipAndPinDeviceInfoCallback implements ValidationRequest.ValidationListener {
    final ChipnPinReaderHandler handler;
    final MIURAGetDeviceInfoResponse response;

    ChipAndPinDeviceInfoCallback(ChipnPinReaderHandler handler, MIURAGetDeviceInfoResponse response) {
        this.handler = handler;
        this.response = response;
    }

    @Override
    public void onSuccess(ValidationResponse validationResponse) {
        // The response stored at construction is registered, not anything taken from the
        // validation response.
        handler.registerDevice(response);
    }

    @Override
    public void onError(ErrorHolder errorHolder) {
        // validation errors are ignored here
    }
}
