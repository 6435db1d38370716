package com.b.b.discovery;

/**
 * Sequential status codes from 0 to 8. An unmatched code maps to UNKNOWN, not to NONE.
 */
public enum PrinterStatus {
	NONE(0, "None"),
	ONLINE(1, "Online"),
	OFFLINE(2, "Offline"),
	TONER_LOW(3, "Toner Low"),
	PAPER_OUT(4, "Paper Out"),
	PAPER_JAMMED(5, "Paper Jammed"),
	DOOR_OPEN(6, "Door Open"),
	PRINTER_ERROR(7, "Printer Error"),
	UNKNOWN(8, "Unknown");
	
	private final int code;
	private final String label;
	private PrinterStatus(int code, String label) {
		this.code = code;
		this.label = label;
	}


	/**
	 * Retrieves the PrinterStatus for a given code.
	 * 
	 * @param code The code of the PrinterStatus to retrieve.
	 * 
	 * @return The PrinterStatus for the given code.  If the specified code isn't found, UNKNOWN is returned.
	 */
	public static PrinterStatus fromCode(int code) {
		PrinterStatus printerStatus = UNKNOWN;
		for (PrinterStatus value : PrinterStatus.values()) {
			if (value.getCode() == code) {
				printerStatus = value;
				break;
			}
		}
		
		return printerStatus;
	}
	
	/**
	 * Retrieves the code associated with this PrinterStatus.
	 * 
	 * @return The PrinterStatus' code.
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Retrieves a human readable label for this PrinterStatus.
	 * 
	 * @return A human readable label for this PrinterStatus.
	 */
	@Override
	public String toString() {
		return label;
	}
}
