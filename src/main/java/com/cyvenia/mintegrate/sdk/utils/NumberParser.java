/*
 * Parses a decimal integer string and returns 0 for null, empty or unparsable input, so "42" gives
 * 42 while "4x" or "" give 0.
 */
package com.cyvenia.mintegrate.sdk.utils;

public class NumberParser {

    public static int parseIntOrZero(String intValueString) {
        int intValue = 0;
        if (intValueString != null && !intValueString.isEmpty()) {
            try {
                intValue = Integer.valueOf(intValueString);
            } catch (NumberFormatException e){
                // not a number: fall back to zero
            }
        }

        return intValue;
    }

}
