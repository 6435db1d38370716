/*
 * Forwards a terminal status to the transaction service's callback when the task executes. It
 * parses the code string as a decimal integer and converts the hex-encoded message to ASCII with
 * HexUtils.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;
import com.cyvenia.mintegrate.chipandpin.driver.util.ThreadUtils;

class TerminalStatusNotifier extends ThreadUtils.MainTask {
    final MIURATransactionService service;
    final String statusCode;
    final String statusMessage;

    TerminalStatusNotifier(MIURATransactionService service, String statusCode, String statusMessage) {
        super();
        this.service = service;
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    @Override
    public void execute() {
        try {
            if (this.service.callback != null) {
                this.service.callback.onTerminalStatusChanged(Integer.valueOf(this.statusCode), HexUtils.hexToAscii(this.statusMessage));
            }
        } catch(NumberFormatException ex) {
            ex.printStackTrace();
        }
    }
}
