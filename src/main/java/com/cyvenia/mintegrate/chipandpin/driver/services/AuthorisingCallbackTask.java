/*
 * Main-thread task that tells the transaction service's callback that authorisation has started,
 * then asks it to authorise online using the context's data and details and the service's
 * response.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.util.ThreadUtils.MainTask;

class AuthorisingCallbackTask extends MainTask {
  final MIURATransactionService transactionService;

  AuthorisingCallbackTask(final MIURATransactionService service){
    transactionService = service;
  }

  @Override
  public void execute(){
    // With no callback set, neither call happens.
    if(transactionService.callback!=null){//Safety
      transactionService.callback.onTerminalStatusChanged(0, "Authorising Please Wait");
      transactionService.callback.onOnlineAuthorisationRequired(transactionService.context.getOnlineAuthorisationData(),transactionService.context.getOnlineAuthorisationDetails(),transactionService.response);
    }
  }
}
