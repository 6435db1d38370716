/*
 * Runnable that asks the caller to capture a signature, passing the owner's session and payment
 * response as they are when it runs.
 */
package com.cyvenia.mintegrate.sdk.handlers;

class SignatureTask implements Runnable {
  SignatureTask(ChipAndPinSubmitHandler owner) {
    this.owner = owner;
  }

  final ChipAndPinSubmitHandler owner;

  @Override
  public void run() {
    this.owner.chipnPinCallback.onWaitForSignature(this.owner.session, this.owner.paymentResponse);
  }
}
