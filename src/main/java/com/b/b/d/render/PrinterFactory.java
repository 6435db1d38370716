/*
 * Builds printer objects from a connection, either for a given language or after asking the device
 * for its application name. Detection gets the name through readAppName, then detectLanguage maps
 * a name matching the model codes to CPCL and anything else to ZPL, and createDevice turns the
 * language into a CpclPrinter or a ZplDriver. The createConfigurablePrinter overloads hand the
 * connection or device to a ConfigurablePrinterBuilder set up with whatever firmware and language
 * were given.
 */
package com.b.b.d.render;

import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.core.ConfigReader;
import com.draterel.printer.core.ConfigurablePrinter;
import com.draterel.printer.core.DeviceException;
import com.draterel.printer.core.FirmwareVersion;
import com.draterel.printer.core.PrinterDevice;
import com.draterel.printer.core.PrinterLanguage;
import com.draterel.printer.util.PrinterCodes;
import com.draterel.printer.util.StringUtils;

public class PrinterFactory {
  private PrinterFactory() {}

  public static PrinterDevice createPrinter(Connection connection) throws ConnectionException, DeviceException {
    return createPrinter(PrinterCodes.modelCodes, connection);
  }

  public static PrinterDevice createPrinter(PrinterLanguage language, Connection connection) {
    return createDevice(connection, language);
  }

  /**
   * Detection needs an open connection and a non-empty application name; either failure throws
   * before any device is built.
   */
  public static PrinterDevice createPrinter(String[] codes, Connection connection) throws ConnectionException, DeviceException {
    PrinterLanguage printerLanguage = detectLanguage(connection, codes);
    return createPrinter(printerLanguage, connection);
  }

  public static ConfigurablePrinter createConfigurablePrinter(Connection connection, FirmwareVersion firmware) throws ConnectionException {
    return (new ConfigurablePrinterBuilder(firmware)).create(connection);
  }

  public static ConfigurablePrinter createConfigurablePrinter(Connection connection, FirmwareVersion firmware, PrinterLanguage language) throws ConnectionException {
    return (new ConfigurablePrinterBuilder(firmware, language)).create(connection);
  }

  public static ConfigurablePrinter createConfigurablePrinter(Connection connection, PrinterLanguage language) throws ConnectionException {
    return (new ConfigurablePrinterBuilder(language)).create(connection);
  }

  public static ConfigurablePrinter createConfigurablePrinter(PrinterDevice printer) throws ConnectionException {
    ConfigurablePrinter configurablePrinter = null;
    // Returns null for any CpclPrinter, whatever its language.
    if (!(printer instanceof CpclPrinter))
      configurablePrinter = (new ConfigurablePrinterBuilder((PrinterLanguage)null)).create(printer); 
    return configurablePrinter;
  }

  public static ConfigurablePrinter createConfigurablePrinter(PrinterDevice printer, FirmwareVersion firmware) throws ConnectionException {
    return (new ConfigurablePrinterBuilder(firmware)).create(printer);
  }

  public static ConfigurablePrinter createConfigurablePrinter(PrinterDevice printer, FirmwareVersion firmware, PrinterLanguage language) throws ConnectionException {
    ConfigurablePrinter configurablePrinter = null;
    // Returns null only for a CpclPrinter whose language is CPCL; one created for LINE_PRINT still
    // gets a builder.
    if (!(printer instanceof CpclPrinter) || printer.getInfo() != PrinterLanguage.CPCL)
      configurablePrinter = (new ConfigurablePrinterBuilder(firmware, language)).create(printer); 
    return configurablePrinter;
  }

  public static ConfigurablePrinter createConfigurablePrinter(PrinterDevice printer, PrinterLanguage language) throws ConnectionException {
    return (new ConfigurablePrinterBuilder(language)).create(printer);
  }

  private static PrinterLanguage detectLanguage(Connection connection, String[] codes) throws ConnectionException, DeviceException {
    PrinterLanguage printerLanguage = PrinterLanguage.ZPL;
    // Checked first so no configuration read is sent on a closed connection.
    if (!connection.isConnected())
      throw new ConnectionException("Connection is not open."); 
    String str = readAppName(connection);
    // An empty name after all reads throws a DeviceException with an empty message.
    if (str.length() == 0)
      throw new DeviceException(""); 
    // Only CPCL or ZPL come out of detection, so LINE_PRINT is reached only through the overload
    // that takes a language.
    return StringUtils.startsWithAny(codes, str) ? PrinterLanguage.CPCL : printerLanguage;
  }

  private static PrinterDevice createDevice(Connection connection, PrinterLanguage language) {
    // CPCL and LINE_PRINT share CpclPrinter; every other language, including null, gets a
    // ZplDriver.
    return (language == PrinterLanguage.CPCL || language == PrinterLanguage.LINE_PRINT) ? new CpclPrinter(connection, language) : new ZplDriver(connection);
  }

  public static ConfigurablePrinter createConfigurablePrinter(Connection connection) throws ConnectionException {
    return (new ConfigurablePrinterBuilder((PrinterLanguage)null)).create(connection);
  }

  // Retries up to ten times while the answer is empty, then reads once more and prefers that answer if it is not empty.
  private static String readAppName(Connection connection) throws ConnectionException {
    String appName = "";
    int i;
    // The condition runs before each read: with an empty first answer and a non-empty second, the
    // loop makes two reads and stops; with all answers empty it makes ten.
    for (i = 0; appName.length() == 0 && i ++ < 10; appName = ConfigReader.readValue("appl.name", connection));
    // This extra read always happens, so a name found on the first try still costs two reads.
    String latest = ConfigReader.readValue("appl.name", connection);
    return (latest.length() > 0) ? latest : appName;
  }
}
