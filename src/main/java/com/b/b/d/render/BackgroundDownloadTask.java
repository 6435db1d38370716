/*
 * Sends a named file's contents to the printer over the given connection, on whatever thread runs
 * this task. Progress goes through a TaskProgressListener into the Positionable. Any failure is
 * stored instead of thrown, so callers check hasError and getErrorMessage once run has ended.
 */
package com.b.b.d.render;

import com.draterel.printer.core.Positionable;
import com.draterel.printer.core.PrinterFactory;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;

public class BackgroundDownloadTask
        implements Runnable {
    Positionable fileAccess;
    private Connection connection;
    private String fileName;
    private Exception error = null;

    public BackgroundDownloadTask(Connection connection, String fileName, Positionable fileAccess) {
        this.connection = connection;
        this.fileName = fileName;
        this.fileAccess = fileAccess;
    }

    public boolean hasError() {
        return this.error != null;
    }

    public String getErrorMessage() {
        // Call this only after hasError returns true, because the stored exception stays null
        // until a failure happens.
        return this.error.getMessage();
    }

    @Override
    public void run() {
        try {
            PrinterFactory.create(this.connection).sendFileContents(this.fileName, new TaskProgressListener(this));
        } catch (Exception e) {
            this.error = e;
            // After a failure the link is dropped if it is still open. A failure while
            // disconnecting is swallowed, so the original exception stays the one that is
            // reported.
            if (this.connection.isConnected()) {
                try {
                    this.connection.disconnect();
                } catch (ConnectionException ignored) {
                    // Ignored.
                }
            }
        }
    }
}
