/*
 * Turns printer Handler messages into PrinterCallback calls on the handler's thread, taking the
 * text from the "message" extra. Codes 11, 13, 14 and 16 pass straight through. Code 10 may
 * trigger a status request instead, and 15 hands raw status bytes to checkPrinterReady, which
 * posts 10 or 14 back here. Every message is reported as handled, and unlisted codes are dropped.
 */
package com.cyvenia.mintegrate.sdk.utils;

import android.os.Handler;
import android.os.Message;

class PrinterMessageHandler implements Handler.Callback {
    final PrinterManager manager;

    PrinterMessageHandler(PrinterManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean handleMessage(Message msg) {
        String message = msg.getData().getString("message");

        switch (msg.what) {
            case 10: // printer present
                // Only a Woosim printer with "checkStatus" set gets a status request. The 10
                // posted by checkPrinterReady has no flag, so it reaches the callback and the loop
                // ends.
                boolean checkStatus = msg.getData().getBoolean("checkStatus", false);
                if (manager.isWoosimPrinter() && checkStatus) {
                    manager.printer.requestStatus();
                } else {
                    manager.callback.onPrinterMessage(10, message);
                }
                break;
            case 11:
                manager.callback.onPrinterMessage(11, message);
                break;
            case 13:
                manager.callback.onPrinterMessage(13, message);
                break;
            case 14: // printer not ready
                manager.callback.onPrinterMessage(14, message);
                break;
            case 16: // printer out of paper
                manager.callback.onPrinterMessage(16, message);
                break;
            case 15: // status bytes received from the printer
                byte[] data = msg.getData().getByteArray("data");
                manager.checkPrinterReady(data);
                break;
        }
        return true;
    }
}
