/*
 * Runnable that prompts the caller for a receipt with the owner's current session and payment
 * response; the callback must be set.
 */
package com.cyvenia.mintegrate.sdk.handlers;

class SendReceiptRetryTask implements Runnable {
  SendReceiptRetryTask(ChipAndPinSubmitHandler owner) {
    this.owner = owner;
  }

  final ChipAndPinSubmitHandler owner;

  @Override
  public void run() {
    this.owner.chipnPinCallback.onWaitForSendReceipt(this.owner.session, this.owner.paymentResponse);
  }
}
