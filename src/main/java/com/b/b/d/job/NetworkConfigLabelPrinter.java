/*
 * Asks the printer to print its network report. execute prepares the connection first, then
 * rejects status-aware or closed connections on firmware without status-channel support, and
 * rejects line-print-only mode. It then picks the send path from the firmware: a JSON-style
 * command written with connection.write, or otherwise a PrinterControl entering its mode.
 */
package com.b.b.d.job;

import com.b.b.d.render.PrinterControl;
import com.draterel.printer.core.FirmwareVersion;
import com.draterel.printer.core.PrinterLanguage;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.link.StatusAwareConnection;

public class NetworkConfigLabelPrinter extends FirmwareAwareTask {

  private static final long serialVersionUID = -232786459659968863L;

  public NetworkConfigLabelPrinter(Connection connection,
                                   PrinterLanguage printMode,
                                   FirmwareVersion firmwareVersion) {
    super(connection, printMode, firmwareVersion);
  }

  /**
   * The first rule depends on both the firmware and the connection; the second applies whatever
   * the firmware.
   */
  private void checkNetworkConfigSupport() throws ConnectionException {
    if (!supportsStatusChannel() &&
         (connection instanceof StatusAwareConnection ||
          !connection.isConnected())) {
      throw new ConnectionException(
                          "Cannot print network config label over "
                          + "status channel on this version of firmware");
    }
    
    if (isLinePrintOnly()) {
      throw new ConnectionException(
                          "Cannot print network config label when in line mode");
    }
  }

  private void printNetworkConfig() throws ConnectionException {
    if (supportsStatusChannel()) {
      // Written straight to the connection as bytes in the platform default charset, without going
      // through TextPrintable.
      connection.write(
              "{}{\"device.print_out_report\":\"network\"}".getBytes());
    } else {
      // Reached only on firmware without status-channel support, where the check has already
      // ensured an open, non-status-aware connection.
      PrinterControl sender = new PrinterControl(connection, printMode);
      sender.enterMode();
    }
  }
  
  public Void execute() 
      throws ConnectionException {
        
    prepareConnection();
    checkNetworkConfigSupport();  
    printNetworkConfig();
    
    return null;
  }

  @Override
  public Object call() throws ConnectionException {
    return execute();
  }

}
