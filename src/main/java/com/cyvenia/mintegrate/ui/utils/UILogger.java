/*
 * Logging entry points with empty bodies, so their calls produce no output.
 */
package com.cyvenia.mintegrate.ui.utils;

public class UILogger {
	public static void logError(
			final String tag, 
			final String message) {
	}
	
	public static void logWarn(
			final String tag,
			final String message) {
	}
}
