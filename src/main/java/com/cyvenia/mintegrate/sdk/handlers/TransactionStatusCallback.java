/*
 * Receives the result of a transaction-status update and reports it to the transaction service
 * and, on failure, to the caller as an error. When suppressCallbacks is true, both outcomes are
 * ignored and nothing is reported. Success means response code "200", compared ignoring case. Any
 * other code is treated as a failure and reported with a fixed message and external error 10001.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.UpdateTransactionStatusResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.UpdateTransactionStatusRequest;

class TransactionStatusCallback implements UpdateTransactionStatusRequest.UpdateTransactionStatusListener {
  TransactionStatusCallback(ChipAndPinSubmitHandler owner, boolean suppressCallbacks) {
    this.owner = owner;
    this.suppressCallbacks = suppressCallbacks;
  }

  final ChipAndPinSubmitHandler owner;
  final boolean suppressCallbacks;

  @Override
  public void onSuccess(UpdateTransactionStatusResponse response) {
    if (!this.suppressCallbacks) {
      // The response and its code are read without a null check, so both must be non-null.
      if (response.getResponseCode().compareToIgnoreCase("200") == 0) {
        if (this.owner.transactionService != null) {
          this.owner.transactionService.updateTransactionStatus(true);
        }
      } else {
        if (this.owner.transactionService != null) {
          this.owner.transactionService.updateTransactionStatus(false);
        }
        // The internal error is 0 here. Only the fixed message and external code 10001 describe
        // the failure.
        this.owner.postError(this.owner.chipnPinCallback, this.owner.session, 0,
                "Unable to process transaction, please try again.", 10001, this.owner.paymentState.ordinal(), MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_PAYMENT_SERVER);
      }
    }
  }

  @Override
  public void onError(ErrorHolder error) {
    if (!this.suppressCallbacks) {
      if (this.owner.transactionService != null) {
        this.owner.transactionService.updateTransactionStatus(false);
      }
      // The internal code and message are kept, but the external error is always 10013 and the
      // origin is marked as the update-status request.
      this.owner.postError(this.owner.chipnPinCallback, this.owner.session,
              error.getInternalError(), error.getInternalErrorMessage(),
              10013, this.owner.paymentState.ordinal(), MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_UPDATE_TRAN_STATUS);
    }
  }
}
