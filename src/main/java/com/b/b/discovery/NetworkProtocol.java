package com.b.b.discovery;

import java.util.EnumSet;
import java.util.Set;

/**
 * Each code is a distinct power of two, so a protocol set can be packed into one int mask. NONE is
 * 0, so fromMask never includes it.
 */
public enum NetworkProtocol {
	NONE(0, "None"),
	FTP(1, "FTP"),
	LPD(2, "LPD"),
	TCP_RAW(4, "TCP"),
	UDP_RAW(8, "UDP"),
	HTTP(16, "HTTP"),
	SMTP(32, "SMTP"),
	POP3(64, "POP3"),
	SNMP(128, "SNMP"),
	TELNET(256, "Telnet");

	private final int code;
	private final String label;
	private NetworkProtocol(int code, String label) {
		this.code = code;
		this.label = label;
	}
	
	/**
	 * Retrieves the NetworkProtocol for the given code.
	 * 
	 * @param code The code of the NetworkProtocol to retrieve.
	 * 
	 * @return The NetworkProtocol associated with the given code.  If the code cannot be found, or isn't specified, NONE is returned.
	 */
	public static NetworkProtocol fromCode(int code) {
		// fromCode matches only one exact bit value. A combined mask such as 6 returns NONE, so
		// use fromMask to read combined bits.
		NetworkProtocol networkProtocol = NONE;
		for (NetworkProtocol value : NetworkProtocol.values()) {
			if (value.getCode() == code) {
				networkProtocol = value;
				break;
			}
		}
		
		return networkProtocol;
	}
	
	/**
	 * Retrieves all NetworkProtocols specified in the given network protocol bitmask.
	 * 
	 * @param mask A mask containing all network protocols to retrieve.
	 * 
	 * @return The NetworkProtocols specified by the bitmask.  This set may be empty.
	 */
	public static Set<NetworkProtocol> fromMask(int mask) {
		NetworkProtocol[] values = NetworkProtocol.values();
		EnumSet<NetworkProtocol> protocols = EnumSet.noneOf(NetworkProtocol.class);
		for (NetworkProtocol value : values) {
			// For example, mask 6 (2|4) yields {LPD, TCP_RAW}. Bits above 256 are ignored, and 0
			// gives an empty set.
			if ((value.getCode() & mask) != 0) {
				protocols.add(value);
			}
		}
		
		return protocols;
	}
	
	
	/**
	 * Retrieves the code associated with this NetworkProtocol.
	 * 
	 * @return The NetworkProtocol's code.
	 */
	public int getCode() {
		return code;
	}
	
	/**
	 * Retrieves a human readable label for this NetworkProtocol.
	 * 
	 * @return A human readable label for this NetworkProtocol.
	 */
	@Override
	public String toString() {
		return label;
	}
	
}
