package com.b.b.discovery;

import java.util.EnumSet;
import java.util.Set;

/**
 * Codes are single bits from 0x01 to 0x100, so several connection types can be combined in one
 * mask. UNKNOWN is 0 and is therefore never produced by fromMask.
 */
public enum ConnectionType {
	UNKNOWN(0x00, "Unknown"),
	INTERNAL_WIRED(0x01, "Internal Wired"),
	EXTERNAL_WIRED(0x02, "External Wired"),
	WIRELESS(0x04, "Wireless"),
	BLUETOOTH(0x08, "Bluetooth"),
	PARALLEL(0x10, "Parallel"),
	SERIAL(0x20, "Serial"),
	USB(0x40, "USB"),
	SD_CARD(0x80, "SD Card"),
	BATTERY(0x100, "Battery");
	
	private final int code;
	private final String label;
	private ConnectionType(int code, String label) {
		this.code = code;
		this.label = label;
	}

	/**
	 * Retrieves the ConnectionType for a given code.
	 * 
	 * @param code The code of the ConnectionType to retrieve.
	 * 
	 * @return The ConnectionType for the given code.  If the specified code isn't found, UNKNOWN is returned.
	 */
	public static ConnectionType fromCode(int code) {
		// The exact-code lookup returns UNKNOWN both for unlisted values and for multi-bit masks
		// such as 0x41.
		ConnectionType connectionType = UNKNOWN;
		for (ConnectionType value : ConnectionType.values()) {
			if (value.getCode() == code) {
				connectionType = value;
				break;
			}
		}
		
		return connectionType;
	}
	
	/**
	 * Retrieves all ConnectionType specified in the given status bitmask.
	 * 
	 * @param mask A mask containing all connection types to retrieve.
	 * 
	 * @return The ConnectionType specified by the bitmask.  This set may be empty.
	 */
	public static Set<ConnectionType> fromMask(int mask) {
		ConnectionType[] values = ConnectionType.values();
		EnumSet<ConnectionType> connectionTypes = EnumSet.noneOf(ConnectionType.class);
		for (ConnectionType value : values) {
			// For example, 0x41 yields {INTERNAL_WIRED, USB}. Bits above 0x100 are dropped
			// silently.
			if ( (value.getCode() & mask) != 0) {
				connectionTypes.add(value);
			}
		}
		
		return connectionTypes;
	}

	/**
	 * Retrieves the code associated with this ConnectionType.
	 * 
	 * @return The ConnectionType's code.
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Retrieves a human readable label for this ConnectionType.
	 * 
	 * @return A human readable label for this ConnectionType.
	 */
	@Override
	public String toString() {
		return label;
	}
}
