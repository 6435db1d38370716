/*
 * Keeps the results of the current payment in static fields, so any screen in the process can read
 * what another screen stored without passing objects around. Each value stays until the next call
 * to its setter; nothing here clears them, so a reader may see data from an earlier payment.
 */
package com.cyvenia.mintegrate.ui.model;

import com.cyvenia.mintegrate.core.responses.GetTransactionDetailsResponse;
import com.cyvenia.mintegrate.core.responses.SubmitPaymentResponse;

public class PaymentResultHolder {
  /**
   * Shared by the whole process; storing a new response is the only way the previous one is
   * dropped.
   */
  static SubmitPaymentResponse submitPaymentResponse;
  static GetTransactionDetailsResponse transactionDetailsResponse;
  /**
   * Id and token are set and read separately, so setting only one leaves the other holding its
   * earlier value.
   */
  static String pendingId, pendingToken;
  /**
   * The customer's verified signature, shown again when PIN verification is cancelled, and the
   * merchant's signature of a refund.
   */
  static String verifiedSignature, merchantSignature;

  /**
   * Returns only the verified customer signature; the merchant signature is not returned by this
   * getter.
   */
  public static String getSignature() {
    return verifiedSignature;
  }

  public static void setVerifiedSignature(String verifiedSignature) {
    PaymentResultHolder.verifiedSignature = verifiedSignature;
  }

  public static void setMerchantSignature(String merchantSignature) {
    PaymentResultHolder.merchantSignature = merchantSignature;
  }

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
