/*
 * Static entry points that build printer objects from a connection or from an existing device,
 * each forwarding unchanged to the render package's PrinterFactory. Overloads taking a connection
 * alone, a language then a connection, or result tokens then a connection return a PrinterDevice.
 * Those adding a firmware version or language after the connection, or starting from a device,
 * return a ConfigurablePrinter.
 */
package com.draterel.printer.core;

import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;

public class PrinterFactory {
	private PrinterFactory() {
	}

	public static PrinterDevice create(Connection connection)
			throws ConnectionException, DeviceException {
		return com.b.b.d.render.PrinterFactory.createPrinter(connection);
	}

	/**
	 * Argument order decides the result type: language first gives a PrinterDevice, while
	 * create(connection, language) gives a ConfigurablePrinter.
	 */
	public static PrinterDevice create(PrinterLanguage language,
			Connection connection) {
		return com.b.b.d.render.PrinterFactory.createPrinter(language, connection);
	}

	public static PrinterDevice create(String[] resultTokens,
			Connection connection) throws ConnectionException, DeviceException {
		return com.b.b.d.render.PrinterFactory.createPrinter(resultTokens, connection);
	}

	public static ConfigurablePrinter create(Connection connection,
			FirmwareVersion version) throws ConnectionException {
		return com.b.b.d.render.PrinterFactory.createConfigurablePrinter(connection, version);
	}

	public static ConfigurablePrinter create(Connection connection,
			FirmwareVersion version, PrinterLanguage language)
			throws ConnectionException {
		return com.b.b.d.render.PrinterFactory.createConfigurablePrinter(connection, version,
				language);
	}

	public static ConfigurablePrinter create(Connection connection,
			PrinterLanguage language) throws ConnectionException {
		return com.b.b.d.render.PrinterFactory.createConfigurablePrinter(connection, language);
	}

	/**
	 * Builds a ConfigurablePrinter around an existing device.
	 */
	public static ConfigurablePrinter create(PrinterDevice device)
			throws ConnectionException {
		return com.b.b.d.render.PrinterFactory.createConfigurablePrinter(device);
	}

	public static ConfigurablePrinter create(PrinterDevice device,
			FirmwareVersion version) throws ConnectionException {
		return com.b.b.d.render.PrinterFactory.createConfigurablePrinter(device, version);
	}

	public static ConfigurablePrinter create(PrinterDevice device,
			FirmwareVersion version, PrinterLanguage language)
			throws ConnectionException {
		return com.b.b.d.render.PrinterFactory.createConfigurablePrinter(device, version, language);
	}

	public static ConfigurablePrinter create(PrinterDevice device,
			PrinterLanguage language) throws ConnectionException {
		return com.b.b.d.render.PrinterFactory.createConfigurablePrinter(device, language);
	}

	/**
	 * Connection-only route to a ConfigurablePrinter; the name create(Connection) is already taken
	 * by the PrinterDevice overload.
	 */
	public static ConfigurablePrinter createLegacy(Connection connection)
			throws ConnectionException {
		return com.b.b.d.render.PrinterFactory.createConfigurablePrinter(connection);
	}
}
