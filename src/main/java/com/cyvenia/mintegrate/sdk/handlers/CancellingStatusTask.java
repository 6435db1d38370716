/*
 * Runnable that shows the fixed "Cancelling Transaction..." status on the owner's payment
 * callback, which must be set when it runs.
 */
package com.cyvenia.mintegrate.sdk.handlers;

class CancellingStatusTask implements Runnable {
  CancellingStatusTask(ChipAndPinSubmitHandler owner) {
    this.owner = owner;
  }

  final ChipAndPinSubmitHandler owner;

  @Override
  public void run() {
    this.owner.chipnPinCallback.onReaderStatusMessageReceived("Cancelling Transaction...");
  }
}
