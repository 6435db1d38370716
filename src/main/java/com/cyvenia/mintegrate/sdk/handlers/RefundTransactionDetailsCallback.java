/*
 * Handles the transaction-details lookup made before a refund and chooses the handler's next step.
 * When the error flag is true, it stores the returned details. It then either waits for a merchant
 * signature, with a one-minute timeout message, or moves to device update and re-enters process,
 * depending on signatureEnabled. When the flag is false, it marks the payment completed and posts
 * the holder's error.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.requests.SubmitRefundRequest;
import com.cyvenia.mintegrate.core.responses.GetTransactionDetailsResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.refund.RefundCheck;

class RefundTransactionDetailsCallback implements RefundCheck.RefundCallback {

    final ChipAndPinSubmitHandler handler;

    RefundTransactionDetailsCallback(ChipAndPinSubmitHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResult(GetTransactionDetailsResponse response, boolean error, ErrorHolder err) {
        if (error) {
            handler.transactionDetails = response;

            if (handler.signatureEnabled) {
                //Signature verification enabled: wait for the merchant signature
                handler.globalState = ChipAndPinSubmitHandler.GlobalState.CHIP_AND_PIN_GLOBAL_STATE_WAIT_FOR_MERCHANT_SIGNATURE;
                if (handler.chipnPinCallback != null) {
                    // The callback must also implement the merchant-signature interface. If it
                    // does not, the cast fails and a new ClassCastException is thrown that names
                    // the activity and the required interface.
                    try {
                        ((SubmitRefundRequest.RefundWithMerchantSignatureCallback) handler.chipnPinCallback).onWaitForMerchantSignature(handler.session, handler.transactionDetails);
                        // Queues message 2 on timeoutHandler after 1 * 60 * 1000 = 60000 ms. This
                        // happens only if the callback call above returned normally.
                        handler.timeoutHandler.sendEmptyMessageDelayed(2, 1 * 60 * 1000L);
                    } catch (ClassCastException e) {
                        throw new ClassCastException(handler.activity.toString() + " must implement " + SubmitRefundRequest.RefundWithMerchantSignatureCallback.class.getName());
                    }
                }
            } else { //Signature verification disabled
                // Update reader
                handler.globalState = ChipAndPinSubmitHandler.GlobalState.CHIP_PIN_GLOBAL_STATE_DEVICE_UPDATE;
                // The state is set first so that process continues from the device update
                // step.
                handler.process(null);
            }

        } else {
            handler.paymentState = ChipAndPinSubmitHandler.PaymentState.ChipAndPinSubmitHandlerStateCompleted;
            // The debug state is the transaction-details step's ordinal rather than
            // paymentState's, and the internal code is fixed at 0.
            handler.postError(handler.chipnPinCallback, handler.session, 0, err.getInternalErrorMessage(), err.getExternalError(),
                    ChipAndPinSubmitHandler.GlobalState.CHIP_PIN_GET_TRANSACTION_DETAILS.ordinal(), MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_PAYMENT_SERVER);
        }
    }
}
