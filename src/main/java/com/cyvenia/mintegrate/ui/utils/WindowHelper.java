/*
 * Window helpers for activities. They size a window as a floating panel with a 50% dim behind it,
 * read a theme attribute that marks a window as floating, and turn the current display rotation
 * into a fixed screen-orientation constant.
 */
package com.cyvenia.mintegrate.ui.utils;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Surface;
import android.view.WindowManager;

import com.cyvenia.mintegrate.ui.R;

public class WindowHelper {

    /**
     * Sets width and height in pixels from dimension resources. Assigning flags replaces all
     * existing window flags with FLAG_DIM_BEHIND alone.
     */
    public static void applyDefaultFloatingLayout(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.width = activity.getResources().getDimensionPixelSize(R.dimen.ui_windows_floating_width);
        params.height = activity.getResources().getDimensionPixelSize(R.dimen.ui_windows_floating_height);
        params.alpha = 1f;
        params.dimAmount = 0.5f;
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        activity.getWindow().setAttributes(params);
    }

    /**
     * width and height are dimension resource IDs, not pixel counts. A value that is not a valid
     * resource ID makes getDimensionPixelSize throw Resources.NotFoundException.
     */
    public static void applyFloatingLayout(Activity activity, int width, int height) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.width = activity.getResources().getDimensionPixelSize(width);
        params.height = activity.getResources().getDimensionPixelSize(height);
        params.alpha = 1f;
        params.dimAmount = 0.5f;
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        activity.getWindow().setAttributes(params);
    }

    /**
     * Returns false when the theme is null or does not define the attribute. Otherwise any nonzero
     * data in the resolved value counts as true.
     */
    public static boolean isFloatingWindow(Context context) {
        boolean isFloating = false;
        Resources.Theme theme = context.getTheme();
        TypedValue value = new TypedValue();

        if (theme != null) {
            if (theme.resolveAttribute(R.attr.isFloatingWindow, value, true)) {
                isFloating = value.data != 0;
            }
        }

        return isFloating;
    }

    /**
     * ROTATION_0 always maps to portrait and 90 to landscape, whatever the device's natural
     * orientation. The result is an ActivityInfo orientation constant of the kind
     * setRequestedOrientation accepts.
     */
    public static int getOrientationForRotation(Activity activity) {
        WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        int deviceRotation = wm.getDefaultDisplay().getRotation();
        //  0 degrees is ROTATION_0, or "device orientation upright"
        int orientation = SCREEN_ORIENTATION_PORTRAIT;
        // A rotation value outside the four cases keeps the portrait default.
        switch (deviceRotation) {
            case Surface.ROTATION_0 : {
                orientation = SCREEN_ORIENTATION_PORTRAIT;
                break;
            }
            case Surface.ROTATION_90 : {
                orientation = SCREEN_ORIENTATION_LANDSCAPE;
                break;
            }
            case Surface.ROTATION_180: {
                orientation = SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            }
            case Surface.ROTATION_270: {
                orientation = SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            }
        }
        return orientation;
    }
}
