/*
 * A ThreadUtils.MainTask that builds a connection-lost MIURAError and passes it to the install
 * service's listener, which must be non-null.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.util.ThreadUtils;

class InstallConnectionLostTask extends ThreadUtils.MainTask {
    @Override
    public void execute() {
        MIURAError error = new MIURAError();
        // 1007 is the same code ReadFileService reports when the Bluetooth handler is absent or
        // disconnected.
        error.setErrorCode(1007);
        error.setErrorMessage("Bluetooth connection lost. Please try again.");
        service.listener.onError(error);
    }
    InstallConnectionLostTask(MIURAInstallConfigureFilesService service) {
        this.service = service;
    }
    final MIURAInstallConfigureFilesService service;
}
