/*
 * Receives the result of an online cancel request for a chip-and-PIN payment and updates the
 * owning handler's shared state. Both methods ignore the result unless the owner still has a
 * payment callback and a pending cancelTask. They then clear cancelTask, so a second result for
 * the same request returns early. A success with code 200 marks the payment cancelled, notifies
 * the transaction service and moves to waiting for a receipt. An error acts only while online
 * authorisation is still awaited.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.OnlineAuthResponse;
import com.cyvenia.mintegrate.core.responses.SubmitPaymentResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.ThreadUtil;
import com.cyvenia.mintegrate.sdk.validations.OnlineCancelRequest;

class CancelTransactionCallback implements OnlineCancelRequest.CancelListener {
  CancelTransactionCallback(ChipAndPinSubmitHandler owner) {
    this.owner = owner;
  }

  final ChipAndPinSubmitHandler owner;

  @Override
  public void onSuccess(OnlineAuthResponse response) {
    if((this.owner.chipnPinCallback == null) || (this.owner.cancelTask == null)) {
      return;
    }
    String message = null;
    this.owner.cancelTask = null;
    // Only the exact code "200" counts as success. A null response or any other code changes
    // nothing beyond the cleared cancelTask.
    if ((response != null) && (response.getResponseCode().compareTo(String.valueOf(200)) == 0)) {
      this.owner.paymentResponse.setTransactionStatus(SubmitPaymentResponse.Status.CANCELLED);
      this.owner.paymentResponse.setTransactionRequestID(response.getTransactionId());
      if (this.owner.transactionService != null) {
        // The timeout flag picks the message passed to the transaction service. It is reset here
        // so that it affects only this one cancel.
        if (this.owner.timedOut) {
          message = "Transaction Cancelled-Time Out-Waiting for-Signature";
          this.owner.timedOut = false;
        }
        this.owner.transactionService.onFinishCancelTransaction(true, message);
      }
      this.owner.setPaymentState(ChipAndPinSubmitHandler.PaymentState.ChipAndPinSubmitHandlerStateWaitingForSendReceipt);
      // The state changes before the receipt prompt is posted to the main thread. The posted task
      // reads session and paymentResponse from the owner when it runs, not at this point.
      ThreadUtil.runOnMainThread(new SendReceiptAfterCancelTask(this));
    }
  }

  @Override
  public void onError(ErrorHolder error) {
    if((this.owner.chipnPinCallback == null) || (this.owner.cancelTask == null)) {
      return;
    }
    this.owner.cancelTask = null;
    // In any other state the error is dropped once cancelTask has been cleared.
    if (this.owner.paymentState == ChipAndPinSubmitHandler.PaymentState.ChipAndPinSubmitHandlerStateWaitingForOnlineAuthorisation) {
      if (this.owner.transactionService != null) {
        this.owner.transactionService.onFinishCancelTransaction(false, null);
      }
      this.owner.setPaymentState(ChipAndPinSubmitHandler.PaymentState.ChipAndPinSubmitHandlerStateCompleted);
      // The state was set to completed just above, so the ordinal reported is always the completed
      // state's ordinal.
      this.owner.postError(this.owner.chipnPinCallback, this.owner.session,
              error.getInternalError(), error.getInternalErrorMessage(),
              error.getExternalError(), this.owner.paymentState.ordinal(), MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_PAYMENT_SERVER);
    }
  }
}
