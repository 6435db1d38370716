/*
 * Main-thread task that sends a waiting status with code 0 and then the online authorisation
 * request, reading the callback, context and response from the service only when it runs.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.util.ThreadUtils.MainTask;

class OnlineAuthorisationTask extends MainTask {
  final MIURATransactionService transactionService;

  OnlineAuthorisationTask(final MIURATransactionService service){
    transactionService = service;
  }

  @Override
  public void execute(){
    transactionService.callback.onTerminalStatusChanged(0, "Authorising Please Wait");
    transactionService.callback.onOnlineAuthorisationRequired(transactionService.context.getOnlineAuthorisationData(),transactionService.context.getOnlineAuthorisationDetails(),transactionService.response);
  }
}
