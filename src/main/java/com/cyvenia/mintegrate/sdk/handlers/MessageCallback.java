/*
 * Handler callback through which the manager's delayed retry messages, with what equal to 1,
 * trigger a card reader reconnection.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import android.os.Handler;
import android.os.Message;

class MessageCallback implements Handler.Callback {
    final TerminalUpdateManager owner;

    MessageCallback(TerminalUpdateManager aOwner)
    {
        owner = aOwner;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = true;
        switch (msg.what)
        {
            case 0x1:
                owner.reconnectDevice();
                break;
            default:
                // Returning false lets the Handler fall back to its own handleMessage for any
                // other message.
                result = false;
                break;
        }
        return result;
    }
}
