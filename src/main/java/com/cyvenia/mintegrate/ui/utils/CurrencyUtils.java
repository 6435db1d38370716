/*
 * Converts amounts between cent strings, formatted decimal text and doubles. The formatters are
 * built with Locale.US symbols, so the output always uses "," for grouping and "." for decimals.
 */
package com.cyvenia.mintegrate.ui.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CurrencyUtils {

    /**
     * Throws RuntimeException for null, empty or non-numeric input; otherwise it divides by 100
     * and formats, so "123450" becomes "1,234.50".
     */
    public static String convertCentToDecimalString(final String centAmount) {
        String result = "";

        if (StringUtil.isEmptyOrNull(centAmount)) {
            throw new RuntimeException("Cent is empty or null");
        }

        if (!StringUtil.isDouble(centAmount)) {
            throw new RuntimeException("Invalid Input");
        }

        double n = Double.parseDouble(centAmount) / 100.0;
        result = CurrencyUtils.formatCurrencyWithoutSymbol(n);

        return result;
    }

    /**
     * Strips every comma and dot, so "1,234.50" gives "123450", but "1,234.5" gives "12345", so
     * the input needs two decimals to yield cents; null or empty is returned unchanged.
     */
    public static String convertCurrencyToPlain(final String s) {
        String result = s;
        if (s != null && s.length() > 0) {
            result = s.replaceAll("\\,", "").replaceAll("\\.", "");
        }
        return result;
    }

    /**
     * Formats to two decimals, then strips separators to give cents, e.g. 1234.5 becomes "123450".
     * The format uses US symbols, independent of device locale.
     */
    public static final String convertPureString(final double d) {
        String result = String.format(Locale.US, "%1$,.2f", d);
        if (result != null && result.length() > 0) {
            result = result.replaceAll("\\,", "").replaceAll("\\.", "");
        }
        return result;
    }

    /**
     * Commas are dropped before parsing, so "1,234.50" gives 1234.5; null or unparseable text
     * throws.
     */
    public final static double convertStringToNumeric(final String value) {
        return Double.parseDouble(value.replaceAll("\\,", ""));
    }

    /**
     * Groups thousands and keeps two decimals with HALF_EVEN rounding, e.g. 1234.5 gives
     * "1,234.50".
     */
    public static final String formatCurrencyWithoutSymbol(final double dblValue) {
        String szFormatted = new String("");
        java.text.NumberFormat nf = new java.text.DecimalFormat("#,##0.00", new DecimalFormatSymbols(Locale.US));
        szFormatted = nf.format(dblValue);

        return szFormatted;
    }

    /**
     * Two decimals without grouping, e.g. 1234.5 gives "1234.50".
     */
    public final static String formatDoubleString(double amount) {
        String result = "0";

        DecimalFormat decFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

        synchronized (decFormat) {
            result = decFormat.format(amount);
        }

        return result;
    }

}
