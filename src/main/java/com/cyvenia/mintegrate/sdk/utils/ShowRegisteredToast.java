/*
 * Shows a short toast confirming registration using the manager's context, reached through the
 * callback; it is posted to the main thread by RegistrationCallback and skipped when the context
 * is null.
 */
package com.cyvenia.mintegrate.sdk.utils;

import android.widget.Toast;

class ShowRegisteredToast
        implements Runnable {
    final RegistrationCallback callback;

    ShowRegisteredToast(RegistrationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.manager.context != null) {
            Toast.makeText(callback.manager.context, "Device has been registered successfully", Toast.LENGTH_SHORT).show();
        }
    }
}
