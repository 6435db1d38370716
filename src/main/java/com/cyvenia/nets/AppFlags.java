package com.cyvenia.nets;

/**
 * Build switches of the app.
 */
public class AppFlags {
    /**
     * Crash reports go to HockeyApp only when this is on; the app id in MainActivity is a
     * placeholder, so it is off.
     */
    public static boolean crashReportingEnabled = false;
}
