/*
 * Tells the transaction service's callback that a card was detected when the task executes. It
 * skips the null check the other notifiers make, so a callback must be set by then.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.util.ThreadUtils;

class UnguardedCardDetectedNotifier extends ThreadUtils.MainTask {
    final MIURATransactionService service;
    
    UnguardedCardDetectedNotifier(MIURATransactionService service) {
        super();
        this.service = service;
    }

    @Override
    public void execute() {
        this.service.callback.onCardDetected();
    }
}
