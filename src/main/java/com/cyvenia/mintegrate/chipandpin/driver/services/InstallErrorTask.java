/*
 * A ThreadUtils.MainTask that forwards an error built by the caller, unchanged, to the install
 * service's listener.onError; the listener must be set.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.util.ThreadUtils;

class InstallErrorTask extends ThreadUtils.MainTask {
    @Override
    public void execute() {
        service.listener.onError(error);
    }
    InstallErrorTask(MIURAInstallConfigureFilesService service, MIURAError error) {
        this.service = service;
        this.error = error;
    }
    final MIURAInstallConfigureFilesService service;
    final MIURAError error;
}
