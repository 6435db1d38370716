/*
 * Runnable posted after a successful cancel. It prompts for a receipt through the cancel
 * callback's owner, reading the session and payment response at run time.
 */
package com.cyvenia.mintegrate.sdk.handlers;

class SendReceiptAfterCancelTask implements Runnable {
  SendReceiptAfterCancelTask(CancelTransactionCallback callback) {
    this.callback = callback;
  }

  final CancelTransactionCallback callback;

  @Override
  public void run() {
    this.callback.owner.chipnPinCallback.onWaitForSendReceipt(this.callback.owner.session, this.callback.owner.paymentResponse);
  }
}
