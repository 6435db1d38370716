/*
 * Runs a task on the Android main thread or on a new background thread, returning to the caller at
 * once in both cases.
 */
package com.cyvenia.mintegrate.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {
    public static void runOnMainThread(final Runnable runnable) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Posting queues the task even when called on the main thread, so it runs after the
        // current work.
        mainHandler.post(runnable);
    }

    public static void runInBackground(final Runnable runnable) {
        // Each call makes its own single-thread executor; shutdown after execute lets the task
        // finish, and then the thread ends.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(runnable);
        executorService.shutdown();
    }

}
