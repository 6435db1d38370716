/*
 * A ThreadUtils.MainTask that tells the key-injection service's listener the process is complete;
 * the listener must be non-null.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.util.ThreadUtils;

class KeyInjectionCompleteTask extends ThreadUtils.MainTask {
    @Override
    public void execute() {
        service.listener.onComplete();
    }
    KeyInjectionCompleteTask(MIURARemoteKeyInjectionService service) {
        this.service = service;
    }
    final MIURARemoteKeyInjectionService service;
}
