/*
 * Declares a static java.util.logging Logger and static info and debug entry points taking a tag
 * and a message.
 */
package com.cyvenia.mintegrate.sdk.utils;

import java.util.logging.Logger;

public class LogUtil {

    private static Logger LOGGER = Logger.getLogger("Mintegrate_chip_and_pin");

    public static void logInfo(String tag, String message) {
    }

    public static void logDebug(String tag, String message) {
    }
}
