/*
 * Adapts a Connection to an OutputStream. A single byte goes through the array write, and flush
 * and close are not overridden, so they stay OutputStream's no-ops.
 */
package com.b.b.d.render;

import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes straight to a printer connection. Closing leaves the connection open.
 */
public class ConnectionOutputStream extends OutputStream {
  private final Connection connection;

  public ConnectionOutputStream(Connection connection) {
    this.connection = connection;
  }

  @Override
  public void write(int b) throws IOException {
    write(new byte[] {(byte) b}, 0, 1);
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    try {
      connection.write(b, off, len);
    } catch (ConnectionException e) {
      // The cause is not chained, so only the localized message of the ConnectionException
      // survives.
      throw new IOException(e.getLocalizedMessage());
    }
  }
}
