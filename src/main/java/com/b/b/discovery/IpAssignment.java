package com.b.b.discovery;

/**
 * Codes run from 0 to 6 and each code maps to exactly one constant, so fromCode is a plain lookup.
 * Any unrecognised code, negative or out of range, falls back to ALL.
 */
public enum IpAssignment {
	ALL(0, "All"),
	GLEAN(1, "Glean"),
	RARP(2,"RARP"),
	BOOTP(3, "Bootp"),
	DHCP(4, "DHCP"),
	DHCP_AND_BOOTP(5, "DHCP and Bootp"),
	STATIC(6, "Static");
	
	private final int code;
	private final String label;
	private IpAssignment(int code, String label) {
		this.code = code;
		this.label = label;
	}

	/**
	 * Retrieves the IpAssignment for a given code.
	 * 
	 * @param code The code of the IpAssignment to retrieve.
	 * 
	 * @return The IpAssignment for the given code.  If the specified code isn't found, ALL is returned.
	 */
	public static IpAssignment fromCode(int code) {
		IpAssignment ipAssignment = ALL;
		// The linear scan over values() is cheap at seven constants. The break keeps the first
		// match if a code is ever duplicated.
		for (IpAssignment value : IpAssignment.values()) {
			if (value.getCode() == code) {
				ipAssignment = value;
				break;
			}
		}
		
		return ipAssignment;
	}
	
	/**
	 * Retrieves the code associated with this IpAssignment.
	 * 
	 * @return The IpAssignment's code.
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Retrieves a human readable label for this IpAssignment.
	 * 
	 * @return A human readable label for this IpAssignment.
	 */
	@Override
	public String toString() {
		return label;
	}
}
