/*
 * Asks the printer to restore its defaults by setting the restore_defaults key to the value reload
 * printer. execute resolves the connection, then sendRestoreDefaults writes the setting through
 * ConfigReader when only line print is possible, or sends it as a JSON text payload otherwise.
 * call delegates and returns null.
 */
package com.b.b.d.job;

import com.draterel.printer.core.ConfigReader;
import com.draterel.printer.core.PrinterLanguage;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.link.impl.TextPrintable;

public class RestoreDefaultsTask extends PrinterTask {

  private static final long serialVersionUID = -1651137607285743834L;

  public RestoreDefaultsTask(Connection connection, PrinterLanguage printMode) {
    super(connection, printMode);
  }

  private void sendRestoreDefaults() throws ConnectionException {
    if (isLinePrintOnly()) {
      ConfigReader.writeSetting("ezpl.restore_defaults", "reload printer", connection);
    } else {
      TextPrintable printable = new TextPrintable("{}{\"ezpl.restore_defaults\":\"reload printer\"}");
      printable.toBytesDefault(connection);
    }
  }

  public Void execute() throws ConnectionException {
    resolveConnection();
    sendRestoreDefaults();
    return null;
  }

  @Override
  public Object call() throws ConnectionException {
    return execute();
  }

}
