package com.cyvenia.mintegrate.chipandpin.driver.util;

/**
 * Turns '-' separated display text into reader display lines.
 */
public class TextFormatter {
    public static String formatLines(String text) {
        return text.replace('-', '\n');
    }
}
