package com.b.b.d.render;

import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;

/**
 * A reply read until the given terminator text arrives or the timeout passes.
 */
public class TerminatedResponseStream extends ResponseStream {
  private final String terminator;

  public TerminatedResponseStream(Connection connection, long timeout, String terminator) {
    super(connection, timeout);
    this.terminator = terminator;
  }

  @Override
  protected byte[] readReply() throws ConnectionException {
    // This is an empty write, so only the reply to the earlier request is collected. The timeout
    // is narrowed to an int.
    return connection.writeAndMatch(new byte[0], (int) timeout, connection.getMaxChunkSize(), terminator);
  }
}
