/*
 * Posts status code 0 with a transaction-error, reverting message to the transaction service's
 * callback when the task executes, and skips this if no callback is set.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.util.ThreadUtils;

class RevertingNotifier extends ThreadUtils.MainTask {
    final MIURATransactionService service;

    RevertingNotifier(MIURATransactionService service) {
        super();
        this.service = service;
    }

    @Override
    public void execute() {
        if (this.service.callback != null) {
            this.service.callback.onTerminalStatusChanged(0, "Transaction Error.\n Reverting Transaction.");
        }
    }
}
