/*
 * Handles the payment server's reply to an online authorisation and feeds it back into the
 * card-reader flow. Both callbacks return early once chipnPinCallback or onlineAuthTask is null.
 * They clear onlineAuthTask before acting, so one request produces at most one reaction. Code 200
 * records the returned details and then either passes a non-abort MiuraServerResponse to the
 * transaction service or, if the state has moved on, calls cancelAndFetchToken. Code 409 waits for
 * the caller's duplicate decision. Other codes, and errors received while authorisation is
 * awaited, pass an abort response to the transaction service.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.chipandpin.driver.response.MiuraServerResponse;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.requests.SubmitPaymentRequest;
import com.cyvenia.mintegrate.core.responses.OnlineAuthResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.NumberParser;
import com.cyvenia.mintegrate.sdk.validations.PurchaseRequest2;

class OnlineAuthHandler implements PurchaseRequest2.PurchaseCallback {
  OnlineAuthHandler(ChipAndPinSubmitHandler handler) {
    this.owner = handler;
  }

  final ChipAndPinSubmitHandler owner;

  @Override
  public void onSuccess(OnlineAuthResponse response) {
    if ((this.owner.chipnPinCallback == null) || (this.owner.onlineAuthTask == null)) {
      return;
    }
    this.owner.onlineAuthTask = null;
    if ((response != null) && (response.getResponseCode().compareTo("200") == 0)) {
      // The four response fields go into transactionData through these setters as written (the
      // transaction ID through setTerminalModel, and so on). They are then read back from
      // transactionData into paymentResponse.
      this.owner.transactionData.setTerminalModel(response.getTransactionId());
      this.owner.transactionData.setFirmwareVersion(response.getCardHolderName());
      this.owner.transactionData.setSerialNumber(response.getApplicationLabel());
      this.owner.transactionData.setRegion(response.getMerchantTradingName());

      this.owner.paymentResponse.setTransactionRequestID(this.owner.transactionData.getTerminalModel());
      this.owner.paymentResponse.setCardHolderName(this.owner.transactionData.getFirmwareVersion());
      this.owner.paymentResponse.setApplicationLabel(this.owner.transactionData.getSerialNumber());
      this.owner.paymentResponse.setMerchantTradingName(this.owner.transactionData.getRegion());

      // If the state has moved on from waiting for authorisation, the approved result is not
      // handed to the reader; cancelAndFetchToken runs instead.
      if (this.owner.paymentState == ChipAndPinSubmitHandler.PaymentState.ChipAndPinSubmitHandlerStateWaitingForOnlineAuthorisation) {
        this.owner.setPaymentState(ChipAndPinSubmitHandler.PaymentState.ChipAndPinSubmitHandlerStateProcessing);
        if (this.owner.transactionService != null) {
          MiuraServerResponse miuraResponse = new MiuraServerResponse();
          miuraResponse.setAbort(false);
          miuraResponse.setTransactionId(response.getTransactionId());
          miuraResponse.setAuthorisationDataString(response.getData());
          miuraResponse.setDeclineReason(response.getErrorMessage());
          // Integer.valueOf cannot fail here, because the code has just matched "200".
          miuraResponse.setServerResponseCode(Integer.valueOf(response.getResponseCode()));
          this.owner.transactionService.onFinishOnlineAuthorisation(miuraResponse);
        }
      } else {
        this.owner.cancelAndFetchToken();
      }
    } else if ((response != null) && (response.getResponseCode().compareTo(String.valueOf(409)) == 0)) {
      // No response goes to the reader. The flow pauses at the duplicate-decision state, and only
      // callbacks that implement PaymentCallback are told.
      this.owner.setPaymentState(ChipAndPinSubmitHandler.PaymentState.ChipAndPinSubmitHandlerStateWaitingForDuplicateTransFoundDecision);
      if ((this.owner.chipnPinCallback instanceof SubmitPaymentRequest.PaymentCallback)) {
        ((SubmitPaymentRequest.PaymentCallback) this.owner.chipnPinCallback).onDuplicateTransactionFound(this.owner.session);
      }
    } else {
      // Here response may be null; code 65 leaves the flow processing rather than completed.
      if ((response != null) && (NumberParser.parseIntOrZero(response.getResponseCode()) == 65)) {
        this.owner.setPaymentState(ChipAndPinSubmitHandler.PaymentState.ChipAndPinSubmitHandlerStateProcessing);
      } else {
        // Every non-200, non-409 outcome other than code 65 ends the flow here, including a null
        // response.
        this.owner.setPaymentState(ChipAndPinSubmitHandler.PaymentState.ChipAndPinSubmitHandlerStateCompleted);
      }
      if (this.owner.transactionService != null) {
        MiuraServerResponse miuraResponse = new MiuraServerResponse();
        miuraResponse.setAbort(true);
        // With a null response, only the abort flag is set on the new MiuraServerResponse.
        if (response != null) {
          miuraResponse.setTransactionId(response.getTransactionId());
          miuraResponse.setAuthorisationDataString(response.getData());
          miuraResponse.setDeclineReason(response.getErrorMessage());
          miuraResponse.setServerResponseCode(NumberParser.parseIntOrZero(response.getResponseCode()));
        }
        this.owner.transactionService.onFinishOnlineAuthorisation(miuraResponse);
      }
    }
  }

  @Override
  public void onError(ErrorHolder error) {
    if ((this.owner.chipnPinCallback == null) || (this.owner.onlineAuthTask == null)) {
      return;
    }
    this.owner.onlineAuthTask = null;

    // Errors that arrive in any other state only clear onlineAuthTask.
    if ((this.owner.chipnPinCallback != null) && (this.owner.paymentState == ChipAndPinSubmitHandler.PaymentState.ChipAndPinSubmitHandlerStateWaitingForOnlineAuthorisation)) {
      // Internal error 65 matches response code 65 above: the state stays processing, and the
      // check further down skips posting an error to the caller.
      if (error.getInternalError() == 65) {
        this.owner.setPaymentState(ChipAndPinSubmitHandler.PaymentState.ChipAndPinSubmitHandlerStateProcessing);
      } else {
        this.owner.setPaymentState(ChipAndPinSubmitHandler.PaymentState.ChipAndPinSubmitHandlerStateCompleted);
      }
      if (this.owner.transactionService != null) {
        MiuraServerResponse miuraResponse = new MiuraServerResponse();
        miuraResponse.setAbort(true);
        // The abort carries the internal error code as its server response code.
        miuraResponse.setServerResponseCode(Integer.valueOf(error.getInternalError()));
        this.owner.transactionService.onFinishOnlineAuthorisation(miuraResponse);
      }
      // External error 45007 also calls removeOtherDevices, after the abort has been passed on.
      if (error.getExternalError() == 45007) {
        this.owner.removeOtherDevices();
      }
      if (error.getInternalError() != 65) {
        // Because code 65 is excluded, paymentState here is always completed, so that is the
        // ordinal reported.
        this.owner.postError(this.owner.chipnPinCallback, this.owner.session,
                error.getInternalError(), error.getInternalErrorMessage(),
                error.getExternalError(), this.owner.paymentState.ordinal(), MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_PAYMENT_SERVER);
      }
    }
  }
}
