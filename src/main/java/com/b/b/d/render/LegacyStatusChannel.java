/*
 * listNames asks the device for its file entries and copies the first full names into an array. A
 * ProfileException is rethrown as a ConnectionException that carries only its message.
 */
package com.b.b.d.render;

import com.draterel.printer.core.FileEntry;
import com.draterel.printer.core.PrinterDevice;
import com.draterel.printer.error.NameQuery;
import com.draterel.printer.error.ProfileException;
import com.draterel.printer.link.ConnectionException;

import java.util.List;

/**
 * Names of the files stored on a CPCL printer, at most the given count (0 or less: all).
 */
public class LegacyStatusChannel implements NameQuery {
  private final PrinterDevice device;

  public LegacyStatusChannel(PrinterDevice device) {
    this.device = device;
  }

  @Override
  public String[] listNames(int count) throws ConnectionException {
    try {
      List<FileEntry> entries = device.listFileEntries();
      // The count caps the size only when it is positive and smaller: with 3 entries, count 2
      // gives 2, while count 5 or 0 gives 3.
      int size = (count > 0 && count < entries.size()) ? count : entries.size();
      String[] names = new String[size];
      for (int i = 0; i < size; i++) {
        names[i] = entries.get(i).getFullName();
      }
      return names;
    } catch (ProfileException e) {
      throw new ConnectionException(e.getLocalizedMessage());
    }
  }
}
