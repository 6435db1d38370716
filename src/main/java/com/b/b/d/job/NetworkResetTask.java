/*
 * Asks the printer for a prompted network reset by setting device.prompted_network_reset to y.
 * execute resolves the connection first. The setting then goes through ConfigReader in
 * line-print-only mode, or as a JSON text payload otherwise. call delegates to execute and returns
 * null.
 */
package com.b.b.d.job;

import com.draterel.printer.core.ConfigReader;
import com.draterel.printer.core.PrinterLanguage;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.link.impl.TextPrintable;

public class NetworkResetTask extends PrinterTask {

  private static final long serialVersionUID = 528595430131941491L;

  public NetworkResetTask(Connection connection, PrinterLanguage printMode) {
    super(connection, printMode);
  }

  private void promptNetworkReset() throws ConnectionException {
    // Tested after resolveConnection, so the mode is judged on the connection actually used.
    if (isLinePrintOnly()) {
      ConfigReader.writeSetting("device.prompted_network_reset", "y", connection);
    } else {
      TextPrintable printable = new TextPrintable("{}{\"device.prompted_network_reset\":\"y\"}");
      printable.toBytesDefault(connection);
    }
  }

  public Void execute() throws ConnectionException{
    resolveConnection();
    promptNetworkReset();
    return null;
  }

  @Override
  public Object call() throws ConnectionException {
    return execute();
  }
}
