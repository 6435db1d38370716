/*
 * A ThreadUtils.MainTask that signals success by calling the install service's
 * listener.onComplete, the same call InstallCompleteTask makes; the listener must be set.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.util.ThreadUtils;

class InstallSuccessTask extends ThreadUtils.MainTask {

    @Override
    public void execute() {

        service.listener.onComplete();
    }

    InstallSuccessTask(MIURAInstallConfigureFilesService service) {

        this.service = service;
    }

    final MIURAInstallConfigureFilesService service;
}
