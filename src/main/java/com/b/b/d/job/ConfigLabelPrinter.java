/*
 * Asks the printer to print its settings report. execute must run prepareConnection before the
 * support check, because the check reads the connection's type and state. It then either writes a
 * JSON-style setting command, when the firmware supports a status channel, or uses a CommandSender
 * built on the same connection. Both rejections surface as ConnectionException before anything is
 * sent.
 */
package com.b.b.d.job;

import com.b.b.d.render.CommandSender;
import com.draterel.printer.core.FirmwareVersion;
import com.draterel.printer.core.PrinterLanguage;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.link.StatusAwareConnection;
import com.draterel.printer.link.impl.TextPrintable;

public class ConfigLabelPrinter extends FirmwareAwareTask {

  private static final long serialVersionUID = -232786459659968863L;

  public ConfigLabelPrinter(Connection connection, PrinterLanguage printMode,
      FirmwareVersion firmwareVersion) {
    super(connection, printMode, firmwareVersion);
  }

  /**
   * Rejects two cases. The first is firmware without status-channel support on a connection that
   * is status-aware or not connected. The second is line-print-only mode, whatever the firmware.
   */
  private void checkConfigLabelSupport() throws ConnectionException {
    if (!supportsStatusChannel()
        && (connection instanceof StatusAwareConnection || !connection
            .isConnected())) {
      throw new ConnectionException(
          "Cannot print config label over status channel on this version of firmware");
    }
    if (isLinePrintOnly()) {
      throw new ConnectionException(
          "Cannot print config label when in line mode");
    }
  }

  private void printConfigLabel() throws ConnectionException {
    if (supportsStatusChannel()) {
      // The firmware version given at construction decides the branch. Because of
      // checkConfigLabelSupport, the else branch is reached only on an open, non-status-aware
      // connection.
      new TextPrintable("{}{\"device.print_out_report\":\"settings\"}")
          .toBytesDefault(connection);
    } else {
      CommandSender sender = new CommandSender(connection);
      sender.cancel();
    }
  }

  public Void execute() throws ConnectionException {
    prepareConnection();
    checkConfigLabelSupport();
    printConfigLabel();
    return null;
  }

  @Override
  public Object call() throws ConnectionException {
    return execute();
  }

}
