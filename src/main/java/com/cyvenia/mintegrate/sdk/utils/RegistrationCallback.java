/*
 * Receives the registration result for ReaderSetupManager and either continues the run or reports
 * a failure. A result counts only while the manager's registrar field is still set, and that field
 * is cleared before anything else happens. A cancelled or repeated reply is therefore ignored.
 */
package com.cyvenia.mintegrate.sdk.utils;

import com.cyvenia.mintegrate.chipandpin.driver.response.MIURAGetDeviceInfoResponse;
import com.cyvenia.mintegrate.core.responses.DeviceRegisterResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.DeviceRegistrationRequest;

class RegistrationCallback
        implements DeviceRegistrationRequest.DeviceRegistrationListener {

    final ReaderSetupManager manager;
    final MIURAGetDeviceInfoResponse deviceInfo;

    RegistrationCallback(ReaderSetupManager manager,
                         MIURAGetDeviceInfoResponse deviceInfo)
    {
        this.manager = manager;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void onSuccess(DeviceRegisterResponse response) {
        if (manager.registrar != null) {
            // -1 stands for a missing code, so the toast appears only when a code parsing to 0 was
            // received.
            int responseCode = -1;
            if(response.getResponseCode() != null)
            {
                responseCode = NumberParser.parseIntOrZero(response.getResponseCode());
            }
            manager.registrar = null;
            if (response.getStatus() == DeviceRegisterResponse.ResponseStatus.success) {
                if (responseCode == 0) {
                    ThreadUtil.runOnMainThread(new ShowRegisteredToast(this));
                }
                // Sandbox mode skips the update check and key injection and goes straight to
                // completion.
                if (SdkConfig.isSandboxMode()) {
                    manager.state = ReaderSetupManager.ReaderState.STATE_COMPLETED;
                } else {
                    manager.state = ReaderSetupManager.ReaderState.STATE_TMS;
                }
                manager.advanceState(deviceInfo);
            } else {
                int externalError;
                // A failed status maps response codes to external errors: 603 to 25010, 9995 to
                // 20004 and 9996 to 20003. Anything else, including a missing code (-1), maps to
                // 20001, and the response code itself becomes the inner code.
                if (responseCode == 603) {
                    externalError = 25010;
                } else if (responseCode == 9995) {
                    externalError = 20004;
                } else if (responseCode == 9996) {
                    externalError = 20003;
                } else {
                    externalError = 20001;
                }
                String errorMsg = response.getErrorMessage();
                manager.reportError(externalError, responseCode, errorMsg);
            }
        }
    }

    @Override
    public void onError(ErrorHolder error) {
        if (manager.registrar != null) {
            manager.registrar = null;
            manager.reportError(error.getExternalError(), error.getInternalError(), error.getInternalErrorMessage());
        }
    }
}
