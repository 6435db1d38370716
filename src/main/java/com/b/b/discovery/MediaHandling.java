package com.b.b.discovery;

/**
 * Codes are sequential from 0 to 11 rather than bit flags, so a printer reports one mode at a
 * time. Any unmatched code maps to REWIND, the code 0 constant.
 */
public enum MediaHandling {
	REWIND(0, "Rewind"),
	TEAR_OFF(1, "Tear Off"),
	PEEL_OFF(2, "Peel Off"),
	PACE(3, "Pace"),
	CUTTER(4, "Cutter"),
	DELAYED_CUT(5, "Delayed Cuts"),
	APPLICATOR(6, "Applicator"),
	LINERLESS_PEEL(7, "Linerless Peel"),
	LINERLESS_REWIND(8, "Linerless Rewind"),
	PARTIAL_CUTTER(9, "Partial Cutter"),
	RFID(10, "RFID"),
	LINERLESS_TEAR(11, "Linerless Tear");
	

	private final int code;
	private final String label;
	private MediaHandling(int code, String label) {
		this.code = code;
		this.label = label;
	}

	/**
	 * Retrieves the MediaHandling for a given code.
	 * 
	 * @param code The code of the MediaHandling to retrieve.
	 * 
	 * @return The MediaHandling for the given code.  If the specified code isn't found, REWIND is returned.
	 */
	public static MediaHandling fromCode(int code) {
		MediaHandling mediaHandling = REWIND;
		for (MediaHandling value : MediaHandling.values()) {
			if (value.getCode() == code) {
				mediaHandling = value;
				break;
			}
		}
		
		return mediaHandling;
	}
	
	/**
	 * Retrieves the code associated with this MediaHandling.
	 * 
	 * @return The MediaHandling's code.
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Retrieves a human readable label for this MediaHandling.
	 * 
	 * @return A human readable label for this MediaHandling.
	 */
	@Override
	public String toString() {
		return label;
	}
}
