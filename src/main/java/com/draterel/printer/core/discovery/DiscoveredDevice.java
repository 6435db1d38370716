package com.draterel.printer.core.discovery;

import com.draterel.printer.link.Connection;
import com.draterel.printer.link.TcpConnection;

import java.util.Map;

/**
 * A network printer that answered discovery; its properties are the fields of its reply.
 */
public class DiscoveredDevice extends DeviceInfo {
	public DiscoveredDevice(Map<String, String> properties) {
		// The address comes from the ADDRESS field and is null when the reply lacks it. A null map
		// fails here.
		super(properties.get("ADDRESS"), properties);
	}

	@Override
	public Connection getConnection() {
		// A missing or non-numeric PORT_NUMBER throws NumberFormatException here.
		return new TcpConnection(address, Integer.parseInt(getProperties().get("PORT_NUMBER")));
	}
}
