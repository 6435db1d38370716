/*
 * Passes the transaction service's response to the callback's onWaitForRemoveCard when the task
 * executes. The response is read at that moment, not when the task is created, and nothing happens
 * without a callback.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.util.ThreadUtils;

class WaitForRemoveCardNotifier extends ThreadUtils.MainTask {
    final MIURATransactionService service;
    
    WaitForRemoveCardNotifier(MIURATransactionService service) {
        super();
        this.service = service;
    }

    @Override
    public void execute() {
        if(this.service.callback != null) {
            this.service.callback.onWaitForRemoveCard(this.service.response);
        }
    }
}
