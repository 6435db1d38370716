/*
 * Runnable that asks the caller to remove the card, passing the owner's session and payment
 * response. It does nothing if the session or the payment callback is null at run time.
 */
package com.cyvenia.mintegrate.sdk.handlers;

class RemoveCardTask implements Runnable {
  RemoveCardTask(ChipAndPinSubmitHandler paramChipAndPinSubmitHandler) {
    this.owner = paramChipAndPinSubmitHandler;
  }

  final ChipAndPinSubmitHandler owner;

  @Override
  public void run() {
    if ((this.owner.session != null) && (this.owner.chipnPinCallback != null)) {
      this.owner.chipnPinCallback.onWaitForRemoveCard(this.owner.session, this.owner.paymentResponse);
    }
  }
}
