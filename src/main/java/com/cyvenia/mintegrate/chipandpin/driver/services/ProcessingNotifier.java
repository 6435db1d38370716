/*
 * Posts status code 0 with the text "Processing Please Wait" to the transaction service's callback
 * when the task executes, and skips this if no callback is set.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.util.ThreadUtils;

class ProcessingNotifier extends ThreadUtils.MainTask {
    final MIURATransactionService service;
    
    ProcessingNotifier(MIURATransactionService service) {
        super();
        this.service = service;
    }

    @Override
    public void execute() {
        if (this.service.callback != null) {
            this.service.callback.onTerminalStatusChanged(0, "Processing Please Wait");
        }
    }
}
