/*
 * Runnable that reports progress to the owner's callback, using the payment interface when the
 * request is a payment and the refund interface otherwise.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.requests.SubmitPaymentRequest;
import com.cyvenia.mintegrate.core.requests.SubmitRefundRequest;

class PaymentProgressNotifier implements Runnable {
    final ChipAndPinSubmitHandler owner;

    PaymentProgressNotifier(ChipAndPinSubmitHandler aOwner) {
        owner = aOwner;
    }

    @Override
    public void run() {
        // Any other request type takes the refund branch, so the callback must implement
        // RefundCallback there or the cast fails.
        if (owner.request instanceof SubmitPaymentRequest)
        {
            ((SubmitPaymentRequest.PaymentCallback)owner.chipnPinCallback).onPaymentProgress(owner.session);
        }else
        {
            ((SubmitRefundRequest.RefundCallback)owner.chipnPinCallback).onRefundProgress(owner.session);
        }
    }
}
