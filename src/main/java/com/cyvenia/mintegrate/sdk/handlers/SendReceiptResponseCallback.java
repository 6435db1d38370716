/*
 * Turns the receipt service reply into the handler's next step. Code 200 completes the flow, code
 * 500 is reported as an error, and failures delivered through onError are forwarded as errors too.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.SendReceiptResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.SendReceiptRequest2;

class SendReceiptResponseCallback implements SendReceiptRequest2.SendReceiptListener {
    final SendReceiptHandler handler;

    SendReceiptResponseCallback(SendReceiptHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(SendReceiptResponse sendReceiptDRO) {
        // A null callback means the handler was cancelled, so a successful reply is dropped.
        if (handler.callback != null) {
            // Integer.valueOf throws NumberFormatException when the code is not a decimal integer,
            // for example "OK".
            final int responseCode = Integer.valueOf(sendReceiptDRO.getResponseCode());
            switch (responseCode) {
                case 200:
                    handler.state = SendReceiptHandler.SendReceiptState.Completed;
                    handler.process(null);
                    break;
                case 500:
                    // The service's own message is passed through with the fixed external code
                    // 50001.
                    MintegrateError.postErrorMessage(handler.callback, handler.session, responseCode,
                            sendReceiptDRO.getErrorMessage(),
                            50001, 0,
                            MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER);
                    break;
                // Other codes, such as 404, leave the state unchanged and report nothing.
                default:
                    break;
            }
        }
    }

    @Override
    public void onError(ErrorHolder errorHolder) {
        // The error codes and message are copied from the holder, and the origin is marked as
        // other rather than the access control server.
        MintegrateError.postErrorMessage(handler.callback, handler.session, errorHolder.getInternalError(),
                errorHolder.getInternalErrorMessage(),
                errorHolder.getExternalError(),
                0, MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER);
    }
}
