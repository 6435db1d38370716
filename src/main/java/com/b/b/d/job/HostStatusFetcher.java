package com.b.b.d.job;

import com.draterel.printer.core.render.StatusReader;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.util.PrinterVars;

class HostStatusFetcher extends StatusReader {
  
  final StatusQuery owner;

  HostStatusFetcher(StatusQuery statusQuery, Connection connection) 
      throws ConnectionException {
    super(connection);
    owner = statusQuery;
  }
  
  @Override
  protected byte[] hostStatusPayload() 
      throws ConnectionException {
    // Sends the host-status variable command and returns whatever the connection matched in reply;
    // a null terminator string is passed.
    byte[] statusCommand = 
        PrinterVars.getVar("device.host_status")
          .getBytes();
    byte[] reply = 
        owner.connection.writeAndMatch(statusCommand, 
                                       owner.connection.getMaxPacketSize(), 
                                       owner.connection.getMaxChunkSize(), 
                                       (String) null);
    return reply;
  }
  
}
