/*
 * Tells the transaction service's callback that a card was detected when the task executes. If no
 * callback is set at that moment, nothing happens.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.util.ThreadUtils;

class CardDetectedNotifier extends ThreadUtils.MainTask {
    final MIURATransactionService service;
    
    CardDetectedNotifier(MIURATransactionService service) {
        super();
        this.service = service;
    }

    @Override
    public void execute() {
        if(this.service.callback != null) {
            this.service.callback.onCardDetected();
        }
    }
}
