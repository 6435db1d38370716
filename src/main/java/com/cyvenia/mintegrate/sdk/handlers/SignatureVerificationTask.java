/*
 * Runnable that asks the caller to verify the signature for the owner's current session; the
 * payment callback must be set.
 */
package com.cyvenia.mintegrate.sdk.handlers;

class SignatureVerificationTask implements Runnable {
  SignatureVerificationTask(ChipAndPinSubmitHandler owner) {
    this.owner = owner;
  }

  final ChipAndPinSubmitHandler owner;

  @Override
  public void run() {
    this.owner.chipnPinCallback.onWaitForSignatureVerification(this.owner.session);
  }
}
