/*
 * A ThreadUtils.MainTask that calls the install service's listener.onComplete; the listener is not
 * checked for null, so it must be set first.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.util.ThreadUtils;

class InstallCompleteTask extends ThreadUtils.MainTask {
    @Override
    public void execute() {
        service.listener.onComplete();
    }
    InstallCompleteTask(MIURAInstallConfigureFilesService service) {
        this.service = service;
    }
    final MIURAInstallConfigureFilesService service;
}
