/*
 * A ThreadUtils.MainTask that tells the key-injection listener injection has started, skipping the
 * call when no listener is set.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.util.ThreadUtils;

class KeyInjectionStartTask extends ThreadUtils.MainTask {
    @Override
    public void execute() {
        if (service.listener != null) {
            service.listener.onKeyInjectionStart();
        }
    }
    KeyInjectionStartTask(MIURARemoteKeyInjectionService service) {
        this.service = service;
    }
    final MIURARemoteKeyInjectionService service;
}
