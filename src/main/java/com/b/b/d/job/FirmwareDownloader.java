/*
 * Streams a firmware image to the printer and reports progress through a Positionable. execute
 * unwraps a delegating connection to its data channel and refuses status-aware or closed channels.
 * It then sends length bytes from the stream via FileHelper.sendStream, with a
 * ProgressListenerAdapter forwarding each progress step. Finally it resets the progress callback
 * and disconnects.
 */
package com.b.b.d.job;

import com.draterel.printer.core.Positionable;
import com.draterel.printer.core.PrinterLanguage;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.link.DelegatingConnection;
import com.draterel.printer.link.StatusAwareConnection;
import com.draterel.printer.util.FileHelper;

import java.io.InputStream;

public class FirmwareDownloader extends PrinterTask {

  private static final long serialVersionUID = -856246879624951690L;
  private InputStream inputStream;
  private int length;
  /**
   * Package-visible so ProgressListenerAdapter can forward positions to it. It must be non-null,
   * because downloadFirmware calls reset on it.
   */
  Positionable progressCallback;

  public FirmwareDownloader(Connection connection, 
                            InputStream inputStream, 
                            int length, 
                            PrinterLanguage printMode, 
                            Positionable progressMonitor) {
    super(connection, printMode);
    this.inputStream = inputStream;
    this.length = length;
    this.progressCallback = progressMonitor;
  }

  /**
   * Runs after unwrapConnection, so a delegating connection is judged by its data channel rather
   * than by the wrapper.
   */
  private void checkChannel() throws ConnectionException {
    if (connection instanceof StatusAwareConnection) {
      throw new ConnectionException(
          "Cannot download firmware over status channel");
    }
    if (!connection.isConnected()) {
      throw new ConnectionException(
          "The connection is not an open printing channel");
    }
  }

  private void downloadFirmware() throws ConnectionException {
    ProgressListenerAdapter progressAdapter =
        new ProgressListenerAdapter(this);
    FileHelper.sendStream(connection, progressAdapter, inputStream, length);
    progressCallback.reset();
    // Runs only after a completed send; if sendStream throws, both reset and disconnect are
    // skipped.
    connection.disconnect();
  }

  public Void execute() throws ConnectionException {
    unwrapConnection();
    checkChannel();
    downloadFirmware();
    return null;
  }

  @Override
  public Object call() throws ConnectionException {
    return execute();
  }

  /**
   * Replaces the field for the rest of the run; a non-delegating connection is left as is.
   */
  protected void unwrapConnection() {
    if (connection instanceof DelegatingConnection) {
      connection = ((DelegatingConnection) connection).getDataChannel();
    }
  }

}
