/*
 * Runnable that passes a status message, fixed at construction, to the owner's payment callback;
 * the callback must be set when it runs.
 */
package com.cyvenia.mintegrate.sdk.handlers;

class ReaderStatusTask implements Runnable {
  ReaderStatusTask(ChipAndPinSubmitHandler owner, String message) {
    this.owner = owner;
    this.message = message;
  }

  final ChipAndPinSubmitHandler owner;
  final String message;

  @Override
  public void run() {
    this.owner.chipnPinCallback.onReaderStatusMessageReceived(this.message);
  }
}
