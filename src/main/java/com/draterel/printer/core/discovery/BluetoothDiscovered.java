package com.draterel.printer.core.discovery;

import java.util.Map;

/**
 * A printer found over Bluetooth: its MAC address and name.
 */
public abstract class BluetoothDiscovered extends DeviceInfo {
	/**
	 * The name is public and not final, unlike BluetoothTarget.name.
	 */
	public String name;

	protected BluetoothDiscovered(String address, String name, Map<String, String> properties) {
		super(address, properties);
		this.name = name;
	}
}
