/*
 * Three counts of approved, declined and voided payments, each starting at zero.
 */
package com.cyvenia.mintegrate.ui.model;

public class PaymentCounters {
  private int approvedCount = 0;
  private int declinedCount = 0;
  private int voidedCount = 0;
}
