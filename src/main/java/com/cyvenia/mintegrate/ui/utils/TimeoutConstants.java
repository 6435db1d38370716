package com.cyvenia.mintegrate.ui.utils;

/**
 * Timeout value in milliseconds.
 */
public class TimeoutConstants {
    /**
     * 60000 ms is one minute.
     */
    public static final int DEFAULT_TIMEOUT_MS = 60000;
}
