/*
 * Returns a status reader for the printer after resolving the connection. In line-print-only mode
 * it is a HostStatusFetcher, which gets its bytes with the host-status command; otherwise it is a
 * plain StatusParser on the same connection.
 */
package com.b.b.d.job;

import com.b.b.d.render.StatusParser;
import com.draterel.printer.core.PrinterLanguage;
import com.draterel.printer.core.PrinterStatus;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;

public class StatusQuery extends PrinterTask {

  private static final long serialVersionUID = -2144445242818129134L;

  public StatusQuery(Connection connection, PrinterLanguage printMode) {
    super(connection, printMode);
  }

  public PrinterStatus execute() 
      throws ConnectionException {

    resolveConnection();
    
    StatusParser statusReader;
    if (isLinePrintOnly()){
      statusReader = new HostStatusFetcher(this, connection);
    } else {
      statusReader = new StatusParser(connection);
    }

    // The reader itself is returned as the PrinterStatus result.
    return statusReader;
  }

  @Override
  public Object call() throws ConnectionException {
    return execute();
  }

}
