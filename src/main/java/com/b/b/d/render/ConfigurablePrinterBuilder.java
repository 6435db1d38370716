/*
 * Both create overloads first settle the firmware version through firmwareOf, which returns the
 * constructor's version when one was given and otherwise asks the connection. A null version ends
 * the build before any language lookup. The language is then the constructor's, or else the
 * printer's (connection path) or the device info (device path). The result wraps the connection or
 * the device in a PrinterFacade. Every field is final, so one builder can build for any number of
 * connections.
 */
package com.b.b.d.render;

import com.draterel.printer.core.ConfigReader;
import com.draterel.printer.core.ConfigurablePrinter;
import com.draterel.printer.core.DeviceException;
import com.draterel.printer.core.FirmwareVersion;
import com.draterel.printer.core.PrinterDevice;
import com.draterel.printer.core.PrinterLanguage;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;

/**
 * Builds the full printer object. What is not given is asked of the printer: the language from
 * "device.languages", the firmware version from "appl.link_os_version". A printer that reports no
 * such version has no JSON-capable firmware, and then no printer is built (null).
 */
public class ConfigurablePrinterBuilder {
  private final FirmwareVersion firmware;
  private final PrinterLanguage language;

  public ConfigurablePrinterBuilder(FirmwareVersion firmware) {
    this(firmware, null);
  }

  public ConfigurablePrinterBuilder(PrinterLanguage language) {
    this(null, language);
  }

  public ConfigurablePrinterBuilder(FirmwareVersion firmware, PrinterLanguage language) {
    this.firmware = firmware;
    this.language = language;
  }

  public ConfigurablePrinter create(Connection connection) throws ConnectionException {
    FirmwareVersion version = firmwareOf(connection);
    if (version == null) {
      return null;
    }
    PrinterLanguage printerLanguage = language;
    if (printerLanguage == null) {
      try {
        printerLanguage = PrinterLanguage.fromString(ConfigReader.readValue("device.languages", connection));
      } catch (DeviceException e) {
        // A DeviceException while reading or parsing the language falls back to ZPL instead of
        // failing the build, but a ConnectionException still propagates to the caller.
        printerLanguage = PrinterLanguage.ZPL;
      }
    }
    return new PrinterFacade(connection, version, printerLanguage);
  }

  public ConfigurablePrinter create(PrinterDevice device) throws ConnectionException {
    FirmwareVersion version = firmwareOf(device.getConnection());
    if (version == null) {
      return null;
    }
    // Without a given language, the device path takes device.getInfo() and sends no language query
    // over the connection.
    return new PrinterFacade(device, version, language != null ? language : device.getInfo());
  }

  private FirmwareVersion firmwareOf(Connection connection) throws ConnectionException {
    if (firmware != null) {
      return firmware;
    }
    String version = ConfigReader.readValue("appl.link_os_version", connection);
    // A null and an empty reply are treated alike: for example, "" gives null here, and create
    // then returns null.
    return (version == null || version.length() == 0) ? null : new FirmwareVersion(version);
  }
}
