package com.b.b.discovery;

import java.util.EnumSet;
import java.util.Set;

/**
 * The codes 1 and 2 are distinct bits, so both can appear in one mask. UNKNOWN is 0 and never
 * comes back from fromMask.
 */
public enum ControlProtocol {
	UNKNOWN(0, "Unknown"),
	SGD(1, "SGD"),
	SNMP(2, "SNMP");

	private final int code;
	private final String label;
	private ControlProtocol(int code, String label) {
		this.code = code;
		this.label = label;
	}
			
	/**
	 * Retrieves the ControlProtocol for a given code.
	 * 
	 * @param code The code of the ControlProtocol to retrieve.
	 * 
	 * @return The ControlProtocol for the given code.  If the specified code isn't found, UNKNOWN is returned.
	 */
	public static ControlProtocol fromCode(int code) {
		ControlProtocol controlProtocol = UNKNOWN;
		for (ControlProtocol value : ControlProtocol.values()) {
			if (value.getCode() == code) {
				controlProtocol = value;
				break;
			}
		}
		
		return controlProtocol;
	}
	
	/**
	 * Retrieves all ControlProtocols specified in the given control protocol bitmask.
	 * 
	 * @param mask A mask containing all control protocols to retrieve.
	 * 
	 * @return The ControlProtocols specified by the bitmask.  This set may be empty.
	 */
	public static Set<ControlProtocol> fromMask(int mask) {
		ControlProtocol[] values = ControlProtocol.values();
		EnumSet<ControlProtocol> protocols = EnumSet.noneOf(ControlProtocol.class);
		for (ControlProtocol value : values) {
			// For example, mask 3 yields {SGD, SNMP}. fromCode(3), by contrast, returns UNKNOWN.
			if ( (value.getCode() & mask) != 0) {
				protocols.add(value);
			}
		}
		
		return protocols;
	}
	
	/**
	 * Retrieves the code associated with this ControlProtocol.
	 * 
	 * @return The ControlProtocol's code.
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Retrieves a human readable label for this ControlProtocol.
	 * 
	 * @return A human readable label for this ControlProtocol.
	 */
	@Override
	public String toString() {
		return label;
	}
}
