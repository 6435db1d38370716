/*
 * Receives the online authorisation result for a chip-and-pin payment and finishes the payment on
 * the shared handler. Each path acts only while handler.submitTask is non-null, and clears it
 * first, so a second result for the same submission is ignored. A 200 code marks the payment
 * approved and waits for the receipt step. Any other code, or an error, aborts the transaction
 * service, marks the payment completed and posts an error through the handler.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.OnlineAuthResponse;
import com.cyvenia.mintegrate.core.responses.SubmitPaymentResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.SignatureConfirmationRequest;

class OnlineAuthCallback implements SignatureConfirmationRequest.SignatureConfirmationListener {

    final ChipAndPinSubmitHandler handler;

    OnlineAuthCallback(ChipAndPinSubmitHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(OnlineAuthResponse result) {
        if (handler.submitTask != null) {
            handler.submitTask = null;
            if (handler.chipnPinCallback != null) {
                // compareToIgnoreCase against "200" needs an exact match, so codes such as "0200"
                // or "200 " take the error branch.
                if (result.getResponseCode().compareToIgnoreCase("200") == 0) {
                    // The state is set before the callback runs, so code reacting to
                    // onWaitForSendReceipt already sees the waiting-for-receipt state.
                    handler.paymentState = ChipAndPinSubmitHandler.PaymentState.ChipAndPinSubmitHandlerStateWaitingForSendReceipt;
                    handler.paymentResponse.setTransactionStatus(SubmitPaymentResponse.Status.APPROVED);
                    handler.chipnPinCallback.onWaitForSendReceipt(handler.session, handler.paymentResponse);
                    if (handler.transactionService != null) handler.transactionService.onTransactionApproved();
                } else {
                    // A non-200 code aborts the transaction service and completes paymentState.
                    if (handler.transactionService != null) handler.transactionService.abortTransactionOnError("Transaction-Error");
                    handler.paymentState = ChipAndPinSubmitHandler.PaymentState.ChipAndPinSubmitHandlerStateCompleted;
                    // Posts the fixed internal code 0 and external code 10001, with the completed
                    // state's ordinal as the debug state.
                    handler.postError(handler.chipnPinCallback, handler.session, 0, "Unable to process transaction, please try again.", 10001, handler.paymentState.ordinal(), MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_PAYMENT_SERVER);
                }
            }
        }
    }

    @Override
    public void onError(ErrorHolder err) {
        // Unlike onSuccess, this leaves submitTask unchanged when no callback is registered.
        if (handler.chipnPinCallback != null && handler.submitTask != null) {
            handler.submitTask = null;
            if (handler.transactionService != null) handler.transactionService.abortTransactionOnError("Transaction-Error");
            handler.paymentState = ChipAndPinSubmitHandler.PaymentState.ChipAndPinSubmitHandlerStateCompleted;
            handler.postError(handler.chipnPinCallback, handler.session, err.getInternalError(), err.getInternalErrorMessage(), err.getExternalError(),
                    handler.paymentState.ordinal(), MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_PAYMENT_SERVER);
        }
    }

}
