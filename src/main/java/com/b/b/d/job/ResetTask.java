/*
 * Sends a device reset request with an empty value. execute resolves the connection before
 * sendReset, so isLinePrintOnly sees the channel really used. That check picks ConfigReader's
 * setting write or a JSON text payload. call returns execute's null.
 */
package com.b.b.d.job;

import com.draterel.printer.core.ConfigReader;
import com.draterel.printer.core.PrinterLanguage;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.link.impl.TextPrintable;

public class ResetTask extends PrinterTask {

  private static final long serialVersionUID = -8919634753534371273L;

  public ResetTask(Connection connection, PrinterLanguage printMode) {
    super(connection, printMode);
  }

  private void sendReset() throws ConnectionException {
    if (isLinePrintOnly()) {
      ConfigReader.writeSetting("device.reset", "", connection);
    } else {
      TextPrintable printable = new TextPrintable("{}{\"device.reset\":\"\"}");
      printable.toBytesDefault(connection);
    }
  }

  public Void execute() throws ConnectionException {
    resolveConnection();
    sendReset();
    return null;
  }

  @Override
  public Object call() throws ConnectionException {
    return execute();
  }

}
