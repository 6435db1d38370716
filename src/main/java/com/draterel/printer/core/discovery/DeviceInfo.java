package com.draterel.printer.core.discovery;

import com.draterel.printer.link.Connection;

import java.util.HashMap;
import java.util.Map;

/**
 * A printer that was found, with the properties it reported.
 */
public abstract class DeviceInfo {
	public String address;
	private final Map<String, String> properties;

	protected DeviceInfo(String address, Map<String, String> properties) {
		this.address = address;
		// A null map is replaced by an empty one, so getProperties never returns null.
		this.properties = properties == null ? new HashMap<String, String>() : properties;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	/**
	 * This returns the same map as getProperties, so a change made through either is seen by both.
	 */
	public Map<String, String> getDiscoveryDataMap() {
		return properties;
	}

	/**
	 * An unopened link to this printer.
	 */
	public abstract Connection getConnection();
}
