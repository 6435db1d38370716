/*
 * Main-thread task holding one error and, when run, passing it to the service's reportError with
 * false as the second argument; both values are fixed at construction.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.util.ThreadUtils.MainTask;

class TransactionErrorTask extends MainTask {
    final MIURATransactionService service;
    final MIURAError error;

    TransactionErrorTask(MIURATransactionService service,MIURAError error){
      this.service = service;
      this.error=error;
    }

  @Override
  public void execute(){
      service.reportError(error,false);
    }
}
