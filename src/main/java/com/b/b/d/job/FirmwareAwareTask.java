/*
 * Extends PrinterTask with a firmware version that decides how a task reaches the printer.
 * Subclasses run prepareConnection before validating their channel. For a delegating connection,
 * it narrows to the status side through resolveConnection when supportsStatusChannel allows it,
 * and otherwise to the data channel. Non-delegating connections are left as they are.
 */
package com.b.b.d.job;

import com.draterel.printer.core.FirmwareVersion;
import com.draterel.printer.core.PrinterLanguage;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.DelegatingConnection;

public abstract class FirmwareAwareTask<T> extends PrinterTask<T> {

  /**
   * Must be non-null before supportsStatusChannel runs, because it is dereferenced there without a
   * check.
   */
  protected FirmwareVersion firmwareVersion;

  public FirmwareAwareTask(Connection connection, PrinterLanguage printMode, FirmwareVersion firmwareVersion) {
    super(connection, printMode);

    this.firmwareVersion = firmwareVersion;
  }

  /**
   * 
   * configures the connection based on the printer's capabilities and
   * configuration.
   * 
   */
  protected void prepareConnection() {
    if (connection instanceof DelegatingConnection) {
      if (supportsStatusChannel()) {
        resolveConnection();
      } else {
        connection = ((DelegatingConnection) this.connection).getDataChannel();
      }
    }
  }

  /**
   * returns whether the firmware supports the status-data channel on the
   * connection.
   * 
   */
  protected boolean supportsStatusChannel() {
    boolean supportsStatus = true;

    // The status channel needs firmware 2.5 or later. For example, 2.4 gives false, 2.5 gives
    // true, 1.9 gives false, and any major version of 3 or more gives true.
    if (firmwareVersion.getMajor() == 2) {
      if (firmwareVersion.getMinor() < 5) {
        supportsStatus = false;
      }
    } else if (firmwareVersion.getMajor() < 3) {
      supportsStatus = false;
    }
    return supportsStatus;
  }

}
