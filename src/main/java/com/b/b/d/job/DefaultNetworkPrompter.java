/*
 * Marks the printer's default-network prompt as already shown by setting
 * device.prompted_default_network to "y". execute resolves the connection first, then picks the
 * write path from the print mode.
 */
package com.b.b.d.job;

import com.draterel.printer.core.ConfigReader;
import com.draterel.printer.core.PrinterLanguage;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.link.impl.TextPrintable;

public class DefaultNetworkPrompter extends PrinterTask {

  private static final long serialVersionUID = -3553465374920412924L;

  public DefaultNetworkPrompter(Connection connection, 
                                PrinterLanguage printMode) {
    super(connection, printMode);
  }

  private void sendDefaultNetworkPrompt() throws ConnectionException {
    // In line-print-only mode the value goes through ConfigReader.setValue; otherwise a JSON-style
    // setting command is written as text.
    if (isLinePrintOnly()) {
      ConfigReader.setValue("device.prompted_default_network", "y", connection);
    } else {
      new TextPrintable("{}{\"device.prompted_default_network\":\"y\"}")
          .toBytesDefault(connection);
    }
  }

  public Void execute() throws ConnectionException {
    resolveConnection();
    sendDefaultNetworkPrompt();
    return null;
  }

  @Override
  public Object call() throws ConnectionException {
    return execute();
  }

}
