/*
 * Maps numeric language codes to enum values in two ways. fromCode needs an exact code match and
 * falls back to UNKNOWN, while fromMask collects every value whose bit is set in the mask.
 * toString returns the label.
 */
package com.b.b.discovery;

import java.util.EnumSet;
import java.util.Set;

public enum PrinterLanguage {
  UNKNOWN(0, "Unknown"),
  ZPL(1, "ZPL"),
  CPCL(2, "CPCL"),
  EPL(4, "EPL");

  public static PrinterLanguage fromCode(int bitMask) {
    for (PrinterLanguage type : PrinterLanguage.values()) {
      if (type.getCode() == bitMask) {
        return type;
      }
    }

    return UNKNOWN;
  }

  public static Set<PrinterLanguage> fromMask(int mask) {
    PrinterLanguage[] values = PrinterLanguage.values();

    Set<PrinterLanguage> result = EnumSet.noneOf(PrinterLanguage.class);
    for (PrinterLanguage value : values) {
      // UNKNOWN has code 0, so it never enters a mask result. A mask of 5 gives ZPL and EPL, and a
      // mask of 0 gives an empty set.
      if ((value.getCode() & mask) != 0) {
        result.add(value);
      }
    }

    return result;
  }

  public int getCode() {
    return code;
  }

  private final int code;

  private final String label;

  PrinterLanguage(int code, String label) {
    this.code = code;
    this.label = label;
  }

  @Override
  public String toString() {
    return label;
  }
}
