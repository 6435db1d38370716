/*
 * A ThreadUtils.MainTask that reports a not-paired error to the install service's listener, which
 * must be non-null.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.util.ThreadUtils;

class InstallNotPairedTask extends ThreadUtils.MainTask {
    @Override
    public void execute() {
        MIURAError error = new MIURAError();
        // This code differs from the 1007 used for a lost connection, so the listener can tell the
        // two cases apart.
        error.setErrorCode(10009);
        error.setErrorMessage("Card reader not paired.");
        service.listener.onError(error);
    }
    InstallNotPairedTask(MIURAInstallConfigureFilesService service) {
        this.service = service;
    }
    final MIURAInstallConfigureFilesService service;
}
