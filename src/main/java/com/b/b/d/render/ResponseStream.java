package com.b.b.d.render;

import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The printer's reply to a request already written on the connection, read in full on the first
 * read and then served from memory.
 */
public abstract class ResponseStream extends InputStream {
  protected final Connection connection;
  /**
   * Subclasses narrow this to an int, so it must fit in one.
   */
  protected final long timeout;
  private ByteArrayInputStream reply;

  protected ResponseStream(Connection connection, long timeout) {
    this.connection = connection;
    this.timeout = timeout;
  }

  protected abstract byte[] readReply() throws ConnectionException;

  @Override
  public int read() throws IOException {
    // The reply is read only on the first read. Later reads, including those past the end, are
    // served from memory and never touch the connection.
    if (reply == null) {
      try {
        byte[] bytes = readReply();
        // A null reply is served as an empty stream, so the first read returns -1.
        reply = new ByteArrayInputStream(bytes == null ? new byte[0] : bytes);
      } catch (ConnectionException e) {
        throw new IOException(e.getLocalizedMessage());
      }
    }
    return reply.read();
  }
}
