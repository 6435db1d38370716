/*
 * String helpers for formatting amounts, labelling fixed timeout lengths and checking text.
 */
package com.cyvenia.mintegrate.ui.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

public class StringUtil {
	/**
	 * Uses the default-locale currency format with its symbol blanked, so separators follow the
	 * device, e.g. 1234.5 gives "1,234.50" under a US locale.
	 */
	public static String getCurrencyFormattedString(double amount) {
		double doubleAmount = Double.parseDouble(String.valueOf(amount)); 
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		DecimalFormatSymbols dfs = ((DecimalFormat)nf).getDecimalFormatSymbols(); 
		dfs.setCurrencySymbol(""); 
		((DecimalFormat)nf).setDecimalFormatSymbols(dfs);    
		
		return nf.format(doubleAmount);
	}
	
	/**
	 * Only six exact second counts get a label, e.g. 1800 gives "30 Mins"; any other value gives
	 * "".
	 */
	public static String getDurationLabel(final long durationInSeconds) {
		String label = "";

		if (durationInSeconds == 5 * 60) {
			label = "5 Mins";

		} else if (durationInSeconds == 30 * 60) {
			label = "30 Mins";

		} else if (durationInSeconds == 1 * 60 * 60) {
			label = "1 Hr";

		} else if (durationInSeconds == 2 * 60 * 60) {
			label = "2 Hrs";

		} else if (durationInSeconds == 8 * 60 * 60) {
			label = "8 Hrs";

		} else if (durationInSeconds == 24 * 60 * 60) {
			label = "24 Hrs";

		}

		return label;
	}

	/**
	 * Commas are removed before parsing; null or non-numeric text returns false, because the
	 * thrown exception is caught.
	 */
	public static boolean isDouble(final String strValue) {
		boolean result = false;
		try {
			Double.parseDouble(strValue.replace(",",""));
			result = true;
		} catch (Exception e) {
			
		}
		return result;
	}

	/**
	 * Whitespace-only text is not treated as empty.
	 */
	public static boolean isEmptyOrNull(final String s) {
		return s == null || (s.isEmpty());
	}
}
