/*
 * A ThreadUtils.MainTask that tells the clock service's listener the clock adjustment has
 * finished; the listener is called without a null check.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.util.ThreadUtils;

class SystemClockCompletionTask extends ThreadUtils.MainTask {
    @Override
    public void execute() {
        service.listener.onSystemClockServiceCompletion();
    }
    SystemClockCompletionTask(MIURAAdjustSystemClockService service) {
        this.service = service;
    }
    final MIURAAdjustSystemClockService service;
}
