package com.cyvenia.mintegrate.ui.model;

import com.cyvenia.mintegrate.core.responses.GetTransactionDetailsResponse;
import com.cyvenia.mintegrate.core.responses.SubmitPaymentResponse;

/**
 * Static, process-wide store that hands payment results between screens; each setter overwrites
 * the earlier value.
 */
public class PaymentResultHolder {
  static SubmitPaymentResponse submitPaymentResponse;
  static GetTransactionDetailsResponse transactionDetailsResponse;
  /**
   * Both start as null until their setters are called.
   */
  static String pendingId, pendingToken;

  public static SubmitPaymentResponse getSubmitPaymentResponse() {
    return submitPaymentResponse;
  }

  public static void setTransactionDetailsResponse(GetTransactionDetailsResponse transactionDetailsResponse) {
    PaymentResultHolder.transactionDetailsResponse = transactionDetailsResponse;
  }

  public static void setSubmitPaymentResponse(SubmitPaymentResponse submitPaymentResponse) {
    PaymentResultHolder.submitPaymentResponse = submitPaymentResponse;
  }

  public static void setPendingId(String pendingId) {
    PaymentResultHolder.pendingId = pendingId;
  }

  public static String getPendingId() {
    return pendingId;
  }

  public static void setPendingToken(String pendingToken) {
    PaymentResultHolder.pendingToken = pendingToken;
  }

  public static String getPendingToken() {
    return pendingToken;
  }

  public static GetTransactionDetailsResponse getTransactionDetailsResponse() {
    return transactionDetailsResponse;
  }
}
