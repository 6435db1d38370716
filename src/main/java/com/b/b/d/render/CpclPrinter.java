/*
 * Printer device for a given language that wires the four inherited helpers to one connection.
 */
package com.b.b.d.render;

import com.b.b.d.job.StatusQuery;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.core.PrinterLanguage;
import com.draterel.printer.core.PrinterStatus;

public class CpclPrinter extends AbstractPrinter {
  private PrinterLanguage printerInfo;
  
  public CpclPrinter(Connection connection, PrinterLanguage language) {
    super(connection);
    this.printerInfo = language;
    this.status = new DirectoryFileAccess(connection);
    this.config = new FormatUploader(connection);
    this.graphics = new CpclGraphicsSender(connection);
    this.commands = new PrinterCommands(connection);
  }
  
  /**
   * Rebuilds all four helpers so none keeps writing to the old connection; the language chosen at
   * construction stays.
   */
  public void setConnection(Connection connection) {
    this.connection = connection;
    this.status = new DirectoryFileAccess(this.connection);
    this.config = new FormatUploader(this.connection);
    this.graphics = new CpclGraphicsSender(this.connection);
    this.commands = new PrinterCommands(this.connection);
  }

  public PrinterLanguage getInfo() {
    return this.printerInfo;
  }

  public PrinterStatus getStatus() throws ConnectionException {
    // Each call builds a fresh StatusQuery on the current connection and runs it, so nothing is
    // cached.
    return new StatusQuery(this.connection, this.printerInfo).execute();
  }
}
