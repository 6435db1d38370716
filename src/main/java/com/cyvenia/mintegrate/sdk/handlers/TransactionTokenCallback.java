/*
 * Handles the reply to a transaction-token request. reversalTask marks the request as pending:
 * results count only while it is set, and it is cleared first so a second result returns early. On
 * code 200 the token is stored through SdkConfig.setTerminalId, and the static currentAction
 * decides whether cancelPayment or performOnlineAuthorization runs next. An error aborts the
 * transaction, completes the flow and posts the error to the caller.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.TransactionTokenResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.LogUtil;
import com.cyvenia.mintegrate.sdk.utils.SdkConfig;
import com.cyvenia.mintegrate.sdk.validations.TransactionTokenRequest;

class TransactionTokenCallback implements TransactionTokenRequest.TransactionTokenListener {
  TransactionTokenCallback(ChipAndPinSubmitHandler owner) {
    this.owner = owner;
  }

  final ChipAndPinSubmitHandler owner;

  @Override
  public void onSuccess(TransactionTokenResponse response) {
    if (this.owner.reversalTask == null) {
      return;
    }
    this.owner.reversalTask = null;
    // A null response, a null or non-200 code, or a missing callback ends silently here once
    // reversalTask is cleared.
    if ((this.owner.chipnPinCallback != null) &&
        (response != null) &&
        (response.getResponseCode() != null) &&
        (response.getResponseCode().compareToIgnoreCase("200") == 0)) {
      // The token is stored before currentAction is checked, so it is already in place when
      // cancelPayment or performOnlineAuthorization is called.
      SdkConfig.setTerminalId(response.getTransactionToken());

      LogUtil.logInfo(this.owner.logTag, "getTransactionToken : 200 : " + String.valueOf(ChipAndPinSubmitHandler.currentAction));

      // Resume the action that was waiting for a fresh token
      if (ChipAndPinSubmitHandler.currentAction == ChipAndPinSubmitHandler.TransactionAction.CHIP_PIN_CANCEL_TRANSACTION) {
        this.owner.cancelPayment();
      } else if (ChipAndPinSubmitHandler.currentAction == ChipAndPinSubmitHandler.TransactionAction.CHIP_PIN_ONLINE_AUTHORIZATION) {
        // Any other currentAction value leaves the token stored but resumes nothing.
        this.owner.performOnlineAuthorization();
      }
    }
  }

  @Override
  public void onError(ErrorHolder error) {
    if (this.owner.reversalTask == null) {
      return;
    }
    this.owner.reversalTask = null;
    if (this.owner.chipnPinCallback != null) {
      if (this.owner.transactionService != null) {
        this.owner.transactionService.abortTransactionOnError("Transaction-Error");
      }
      // The state is set to completed before postError, so the ordinal reported is the completed
      // one.
      this.owner.setPaymentState(ChipAndPinSubmitHandler.PaymentState.ChipAndPinSubmitHandlerStateCompleted);
      this.owner.postError(this.owner.chipnPinCallback, this.owner.session,
              error.getInternalError(), error.getInternalErrorMessage(),
              error.getExternalError(), this.owner.paymentState.ordinal(), MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_PAYMENT_SERVER);
    }
  }
}
