/*
 * Tracks a payment split into entries: only the newest entry is edited, and the total sums every
 * entry.
 */
package com.cyvenia.mintegrate.ui.model;

import java.util.ArrayList;
import java.util.List;

public class PaymentAmount {

  /**
   * Starting with one zero entry lets the current amount be read before any nextEntry call. For
   * example, set 5.0, call nextEntry, then set 2.5, and getTotal returns 7.5.
   */
  private List<Double> amounts = new ArrayList<Double>() {{
    add(0.0d);
  }};
  private int currentIndex = 0;

  public double getCurrentEntryAmount() {
    return amounts.get(currentIndex);
  }

  public double getTotal() {
    double total = 0;

    for(Double amount : amounts) {
      total = total + amount;
    }

    return total;
  }

  public void nextEntry() {
    currentIndex++;
    amounts.add(0.0d);
  }

  public void setCurrentEntryAmount(double value) {
    amounts.set(currentIndex, value);
  }
}
