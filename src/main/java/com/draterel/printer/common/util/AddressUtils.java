/*
 * Tests strings for dotted IPv4 form.
 */
package com.draterel.printer.common.util;

public class AddressUtils {
	private AddressUtils() {
	}

	/**
	 * True for a dotted IPv4 address: four numbers 0-255.
	 */
	public static boolean isIpv4(String address) {
		// Limit -1 keeps trailing empty parts, so "1.2.3." fails; null gives false.
		String[] parts = address == null ? new String[0] : address.split("\\.", -1);
		if (parts.length != 4) {
			return false;
		}
		for (String part : parts) {
			// Three digits keep parseInt in range; "256" fails.
			if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
				return false;
			}
		}
		return true;
	}
}
