package com.b.b.discovery;

/**
 * Three sensor kinds with codes 0 to 2. Unlike the other enums here, the fallback is GAP rather
 * than the code 0 constant.
 */
public enum MediaSensorType {
	CONTINUOUS(0, "Continuous"),
	BLACK_MARK(1, "Black Mark"),
	GAP(2, "Gap");
	
	private final int code;
	private final String label;
	private MediaSensorType(int code, String label) {
		this.code = code;
		this.label = label;
	}

	/**
	 * Retrieves the MediaSensorType for a given code.
	 * 
	 * @param code The code of the MediaSensorType to retrieve.
	 * 
	 * @return The MediaSensorType for the given code.  If the specified code isn't found, GAP is returned.
	 */
	public static MediaSensorType fromCode(int code) {
		MediaSensorType mediaSensorType = GAP;
		for (MediaSensorType value : MediaSensorType.values()) {
			if (value.getCode() == code) {
				mediaSensorType = value;
				break;
			}
		}
		
		return mediaSensorType;
	}
	
	/**
	 * Retrieves the code associated with this MediaSensorType.
	 * 
	 * @return The MediaSensorType's code.
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Retrieves a human readable label for this MediaSensorType.
	 * 
	 * @return A human readable label for this MediaSensorType.
	 */
	@Override
	public String toString() {
		return label;
	}
}
