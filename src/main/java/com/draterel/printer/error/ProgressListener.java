/*
 * Receives progress callbacks as a progress count out of a total.
 */
package com.draterel.printer.error;

public interface ProgressListener {

    void onProgress(int progress, int total);
}
