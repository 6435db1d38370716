/*
 * Provides two standalone checks: whether the AutoUpdateService component resolves for this app,
 * and whether a string looks like an email address.
 */
package com.cyvenia.mintegrate.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Patterns;

import java.util.List;

public class Validators {

    public static boolean isAutoUpdateServiceAvailable(Context context) {

        PackageManager packageManager = context.getPackageManager();
        Intent autoUpdateServiceIntent = new Intent(context, AutoUpdateService.class);
        // An explicit intent matches only a declared service, so any result means
        // AutoUpdateService is in the manifest.
        List<ResolveInfo> autoUpdateServiceActivities = packageManager.queryIntentServices(autoUpdateServiceIntent, PackageManager.MATCH_DEFAULT_ONLY);

        if (autoUpdateServiceActivities.size() > 0) {
            return true;
        }
        return false;
    }

    public static boolean isValidEmail(String email) {
        boolean isValid = false;
        if (email != null && email.length() > 0) {
            String trimmedEmail = email.trim();
            isValid = Patterns.EMAIL_ADDRESS.matcher(trimmedEmail).matches();
        }
        return isValid;
    }
}
