/*
 * A ThreadUtils.MainTask that passes a progress value, fixed at construction, to the key-injection
 * service's listener unchanged.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.util.ThreadUtils;

class KeyInjectionProgressTask extends ThreadUtils.MainTask {
    @Override
    public void execute() {
        service.listener.onProgress(progress);
    }
    KeyInjectionProgressTask(MIURARemoteKeyInjectionService service, float progress) {
        this.service = service;
        this.progress = progress;
    }
    final MIURARemoteKeyInjectionService service;
    final float progress;
}
