package com.cyvenia.mintegrate.chipandpin.driver.dto;

import android.content.Context;

/**
 * Holds the application context for the driver (set by Mintegrate.initialise).
 */
public class ContextHolder {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        ContextHolder.context = context;
    }
}
