/*
 * Reads status in line-print-only mode by sending the device.host_status command text and
 * returning whatever writeAndMatch collects. StatusQuery creates it, and only the byte source is
 * overridden, so parsing stays in StatusParser.
 */
package com.b.b.d.job;

import com.b.b.d.render.StatusParser;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.util.PrinterVars;

class HostStatusFetcher extends StatusParser {
  
  final StatusQuery owner;

  HostStatusFetcher(StatusQuery statusQuery, Connection connection) 
      throws ConnectionException {
    super(connection);
    owner = statusQuery;
  }
  
  @Override
  protected byte[] readStatusBytes() 
      throws ConnectionException {
    byte[] statusCommand = 
        PrinterVars.getVar("device.host_status")
          .getBytes();
    // The null match string is cast to String to select that overload; the packet and chunk sizes
    // come from the connection itself.
    byte[] reply = 
        connection.writeAndMatch(statusCommand, 
                                       connection.getMaxPacketSize(), 
                                       connection.getMaxChunkSize(), 
                                       (String) null);
    return reply;
  }
  
}
