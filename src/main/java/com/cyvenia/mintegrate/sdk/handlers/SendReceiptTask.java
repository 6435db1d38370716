/*
 * Runnable that asks the payment callback to send a receipt, using the owner's session and payment
 * response as they are when it runs.
 */
package com.cyvenia.mintegrate.sdk.handlers;

class SendReceiptTask implements Runnable {
  SendReceiptTask(ChipAndPinSubmitHandler owner) {
    this.owner = owner;
  }

  final ChipAndPinSubmitHandler owner;

  @Override
  public void run() {
    this.owner.chipnPinCallback.onWaitForSendReceipt(this.owner.session, this.owner.paymentResponse);
  }
}
