/*
 * A ThreadUtils.MainTask that passes a caller-supplied error to the key-injection listener and
 * then runs the base MainTask execute.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.util.ThreadUtils;

class KeyInjectionErrorTask extends ThreadUtils.MainTask {
    @Override
    public void execute() {
        service.listener.onError(error);
        super.execute();
    }
    KeyInjectionErrorTask(MIURARemoteKeyInjectionService service, MIURAError error) {
        this.service = service;
        this.error = error;
    }
    final MIURARemoteKeyInjectionService service;
    final MIURAError error;
}
