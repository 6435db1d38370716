/*
 * Relays send progress to the owning BackgroundDownloadTask's Positionable, reading its
 * package-private fileAccess field on every call.
 */
package com.b.b.d.render;

import com.draterel.printer.error.ProgressListener;

class TaskProgressListener
        implements ProgressListener {
    final BackgroundDownloadTask task;

    TaskProgressListener(BackgroundDownloadTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(int current, int total) {
        this.task.fileAccess.setPosition(current, total);
    }
}
