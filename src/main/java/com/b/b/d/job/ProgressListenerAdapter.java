/*
 * Forwards each progress step from the firmware send to the owning FirmwareDownloader's
 * progressCallback, passing position and total unchanged.
 */
package com.b.b.d.job;

import com.draterel.printer.error.ProgressListener;

class ProgressListenerAdapter implements ProgressListener {

  final FirmwareDownloader owner;

  ProgressListenerAdapter(FirmwareDownloader firmwareDownloader) {
    owner = firmwareDownloader;
  }

  @Override
  public void onProgress(int position, int total) {
    owner.progressCallback.setPosition(position, total);
  }

}
