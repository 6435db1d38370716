package com.b.b.discovery;

/**
 * The two print methods with codes 0 and 1. Unknown codes fall back to DIRECT_THERMAL, so a bad
 * value cannot be told apart from a real 0.
 */
public enum PrintMethod {
	DIRECT_THERMAL(0, "Direct Thermal"),
	THERMAL_TRANSFER(1, "Thermal Transfer");

	private final int code;
	private final String label;
	private PrintMethod(int code, String label) {
		this.code = code;
		this.label = label;
	}
	
	/**
	 * Retrieves the PrintMethod for a given code.
	 * 
	 * @param code The code of the PrintMethod to retrieve.
	 * 
	 * @return The PrintMethod for the given code.  If the specified code isn't found, DIRECT_THERMAL is returned.
	 */
	public static PrintMethod fromCode(int code) {
		PrintMethod printMethod = DIRECT_THERMAL;
		for (PrintMethod value : PrintMethod.values()) {
			if (value.getCode() == code) {
				printMethod = value;
				break;
			}
		}
		
		return printMethod;
	}
	
	/**
	 * Retrieves the code associated with this PrintMethod.
	 * 
	 * @return The PrintMethod's code.
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Retrieves a human readable label for this PrintMethod.
	 * 
	 * @return A human readable label for this PrintMethod.
	 */
	@Override
	public String toString() {
		return label;
	}
}
