/*
 * Hands a list of applications to the transaction service's callback through
 * onApplicationSelection when the task executes. If no callback is set at that moment, it does
 * nothing. The list is fixed when the task is built.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.util.ThreadUtils;

import java.util.ArrayList;

class ApplicationSelectionNotifier extends ThreadUtils.MainTask {
    final MIURATransactionService service;
    final ArrayList applications;

    ApplicationSelectionNotifier(MIURATransactionService service, ArrayList applications) {
        super();
        this.service = service;
        this.applications = applications;
    }

    @Override
    public void execute() {
        if(this.service.callback != null) {
            this.service.callback.onApplicationSelection(this.applications);
        }
    }
}
