/*
 * Passes an error to the transaction service's reportError, with false as its second argument,
 * when the task executes. It does this only if the service has a callback set; otherwise the error
 * is dropped.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.util.ThreadUtils;

class ErrorNotifier extends ThreadUtils.MainTask {
    final MIURATransactionService service;
    final MIURAError error;
    
    ErrorNotifier(MIURATransactionService service, MIURAError error) {
        super();
        this.service = service;
        this.error = error;
    }

    @Override
    public void execute() {
        if (this.service.callback != null) {
            this.service.reportError(this.error, false);
        }
    }
}
