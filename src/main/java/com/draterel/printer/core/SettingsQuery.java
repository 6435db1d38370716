/*
 * Opens a connection to the address, builds a device and then a configurable printer on it, and
 * returns the result of applySettings on the queries.
 */
package com.draterel.printer.core;

import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.link.impl.ConnectionFactory;
import com.draterel.printer.model.SettingNotFoundException;

import java.util.Map;

public class SettingsQuery {
	public static Map<String, String> querySettings(String address,
			Map<String, String> queries) throws ConnectionException,
			SettingNotFoundException {
		Connection connection = null;
		Map<String, String> results = null;

		try {
			connection = ConnectionFactory.create(address);
			connection.open();
			ConfigurablePrinter printer = PrinterFactory.create(PrinterFactory
					.create(connection));
			results = printer.applySettings(queries);
		} catch (DeviceException e) {
			// A DeviceException is only printed, so the method returns null; the connection is
			// still disconnected in finally.
			e.printStackTrace();
		} finally {
			if (connection != null)
				connection.disconnect();
		}

		return results;
	}
}
