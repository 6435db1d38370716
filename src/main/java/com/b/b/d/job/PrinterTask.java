package com.b.b.d.job;

import com.draterel.printer.core.PrinterLanguage;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.DelegatingConnection;
import com.draterel.printer.link.StatusAwareConnection;

/**
 * This class decide the connection used for query tasks
 * 
 */
public abstract class PrinterTask<T> implements Command<T> {

  protected Connection connection;
  protected PrinterLanguage printMode;

  public PrinterTask(Connection connection, PrinterLanguage printMode) {
    this.connection = connection;
    this.printMode = printMode;
  }

  /**
   * @return whether all communication must take place over the printing channel
   */
  protected boolean isLinePrintOnly() {
    // True only for line-print mode on a connection without a status channel, where JSON commands
    // cannot be used.
    return !(connection instanceof StatusAwareConnection) && printMode == PrinterLanguage.LINE_PRINT;
  }
  
  /**
   * for a delegating connection, uses its status channel if that is
   * connected, otherwise its data channel.
   * 
   */
  protected void resolveConnection() {
    if (connection instanceof DelegatingConnection) {
      DelegatingConnection dConn = (DelegatingConnection) connection;
      // Replaces the field, so from here on the task works on the chosen single channel and not on
      // the delegating wrapper.
      connection = dConn.getStatusChannel().isConnected() ? dConn.getStatusChannel() : dConn.getDataChannel();
    }
  }

}
