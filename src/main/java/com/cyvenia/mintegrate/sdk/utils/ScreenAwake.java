/*
 * Sets or clears FLAG_KEEP_SCREEN_ON on an activity's window, so the screen stays lit while that
 * window is showing and the flag is set.
 */
package com.cyvenia.mintegrate.sdk.utils;

import android.app.Activity;
import android.view.WindowManager;

public class ScreenAwake {


    public static void keepScreenOn(Activity activity) {

        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void allowScreenOff(Activity activity) {

        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

}
