/*
 * A ThreadUtils.MainTask that reports a lost Bluetooth connection, code 1007, to the MAC install
 * service's listener, which must be non-null.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.util.ThreadUtils;

class MacConnectionLostTask extends ThreadUtils.MainTask {
    @Override
    public void execute() {
        MIURAError error = new MIURAError();
        error.setErrorCode(1007);
        error.setErrorMessage("Bluetooth connection lost. Please try again.");
        service.listener.onError(error);
    }
    MacConnectionLostTask(MIURAInstallMACService service) {
        this.service = service;
    }
    final MIURAInstallMACService service;
}
