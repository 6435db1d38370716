/*
 * ProgressListener whose onProgress ignores every report, for callers that need no progress
 * feedback.
 */
package com.b.b.b.archive;

import com.draterel.printer.error.ProgressListener;

public class NoOpProgressListener implements ProgressListener {
    @Override
    public void onProgress(int progress, int total) {
        // no-op
    }
}
