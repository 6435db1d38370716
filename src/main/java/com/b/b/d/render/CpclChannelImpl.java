package com.b.b.d.render;

import com.draterel.printer.core.PrinterDevice;
import com.draterel.printer.error.ContentAccess;
import com.draterel.printer.link.ConnectionException;

/**
 * Stored content of a CPCL printer: what the printer has sent and not been read yet, and its
 * files, read with the device's own "file.type" read.
 */
public class CpclChannelImpl implements ContentAccess {
  private final PrinterDevice device;

  public CpclChannelImpl(PrinterDevice device) {
    this.device = device;
  }

  @Override
  public byte[] readAll() throws ConnectionException {
    byte[] data = device.getConnection().readAll();
    // Callers always get an array; when nothing is pending they get an empty one, never null.
    return data == null ? new byte[0] : data;
  }

  @Override
  public byte[] readFile(String name) throws ConnectionException {
    return device.readFile(name);
  }

  /**
   * Drops whatever the printer has sent and not been read.
   */
  @Override
  public void clear() throws ConnectionException {
    // The result is dropped, because the read itself empties what was pending.
    device.getConnection().readAll();
  }
}
