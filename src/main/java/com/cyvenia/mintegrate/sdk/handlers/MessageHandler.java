/*
 * Routes Android Handler messages to the owner's timeout handlers: what 1 goes to the connection
 * timeout and what 2 goes to the transaction timeout.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import android.os.Handler;
import android.os.Message;

class MessageHandler implements Handler.Callback{
  MessageHandler(ChipAndPinSubmitHandler owner) {
    this.owner = owner;
  }

  final ChipAndPinSubmitHandler owner;

  @Override
  public boolean handleMessage(Message message) {
    boolean res = true;
    // Returning false for any other what value lets the Handler fall back to its own
    // handleMessage.
    switch (message.what) {
      case 1:
        this.owner.onConnectionTimeout();
        break;
      case 2:
        this.owner.onTransactionTimeout();
        break;
      default:
        res = false;
    }
    return res;
  }
}
