/*
 * Main-thread task that shows a processing status with code 0 on the service's callback, and does
 * nothing when no callback is set.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.util.ThreadUtils.MainTask;

class ProcessingStatusTask extends MainTask {
  final MIURATransactionService transactionService;

  ProcessingStatusTask(MIURATransactionService service){
    transactionService=service;
  }

  @Override
  public void execute(){
    if(transactionService.callback!=null)//Safety
      transactionService.callback.onTerminalStatusChanged(0, "Processing Please Wait");
  }
}
