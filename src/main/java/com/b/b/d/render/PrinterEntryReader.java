/*
 * getEntries asks DeviceSettings for the connection's settings and returns that many newly built
 * PrinterSetting objects.
 */
package com.b.b.d.render;

import com.draterel.printer.core.PrinterSetting;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.model.SettingNotFoundException;
import com.printer.setting.validation.DeviceSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The printer's configuration list: one entry for each setting the printer reports.
 */
public class PrinterEntryReader {
  private PrinterEntryReader() {
  }

  public static List<PrinterSetting> getEntries(Connection connection, String name) throws ConnectionException {
    try {
      List<PrinterSetting> entries = new ArrayList<PrinterSetting>();
      // Counts down from the setting count, so zero settings gives an empty list.
      for (int i = new DeviceSettings(connection).getSettings().size(); i > 0; i--) {
        entries.add(new PrinterSetting());
      }
      return entries;
    } catch (SettingNotFoundException e) {
      // Only the message of the SettingNotFoundException carries over; its cause is dropped.
      throw new ConnectionException(e.getLocalizedMessage());
    }
  }
}
