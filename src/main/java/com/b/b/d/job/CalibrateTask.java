/*
 * Sends a calibrate request to the printer. execute resolves the connection first, then
 * sendCalibrate chooses how to deliver the request, and call just delegates to execute and returns
 * null.
 */
package com.b.b.d.job;

import com.draterel.printer.core.ConfigReader;
import com.draterel.printer.core.PrinterLanguage;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.link.impl.TextPrintable;

public class CalibrateTask extends PrinterTask {

  private static final long serialVersionUID = 1167328077849083227L;

  public CalibrateTask(Connection connection, PrinterLanguage printMode) {
    super(connection, printMode);
  }

  private void sendCalibrate() throws ConnectionException {
    // In line-print-only mode the calibrate setting is written through ConfigReader with an empty
    // value. Otherwise the same key is sent as a JSON text payload with an empty value.
    if (isLinePrintOnly()) {
      ConfigReader.writeSetting("zpl.calibrate", "", connection);
    } else {
      TextPrintable printable = new TextPrintable("{}{\"zpl.calibrate\":\"\"}");
      printable.toBytesDefault(connection);
    }
  }

  public Void execute() throws ConnectionException {
    resolveConnection();
    sendCalibrate();
    return null;
  }

  @Override
  public Object call() throws ConnectionException {
    return execute();
  }

}
