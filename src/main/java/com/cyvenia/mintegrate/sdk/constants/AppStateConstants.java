/*
 * Shared constants for the app's background state: a message and a 90,000 timeout.
 */
package com.cyvenia.mintegrate.sdk.constants;

public class AppStateConstants {
    public static final String BACKGROUND_MESSAGE = "Application is in background";
    public static final int BACKGROUND_TIMEOUT = 1000 * 90;
}
