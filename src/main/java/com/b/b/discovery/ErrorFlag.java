package com.b.b.discovery;

import java.util.EnumSet;
import java.util.Set;

/**
 * A flag is identified by a category plus a bit within that category. All current flags are in
 * category 0x02, and the masks are distinct single bits. The constructor takes category first, but
 * the fields are stored mask first.
 */
public enum ErrorFlag {
	NONE(0x00, 0x00, "None"),
	
	MEDIA_OUT(0x02, 0x01, "Paper Out"),
	RIBBON_OUT(0x02, 0x02, "Ribbon Out"),
	HEAD_OPEN(0x02, 0x04, "Head Open"),
	PRINTHEAD_SHUTDOWN(0x02, 0x10, "Printhead Shutdown"),
	MOTOR_OVERTEMP(0x02, 0x20, "Motor Overtemp"),
	INVALID_HEAD(0x02, 0x80, "Invalid Head"),
	THERMISTOR_FAULT(0x02, 0x200, "Thermistor Fault"),
	PAPER_FEED_ERROR(0x02, 0x4000, "Paper Feed"),
	PAUSED(0x02, 0x10000, "Paused"),
	BASIC_RUNTIME_ERROR(0x02, 0x100000, "Basic Runtime Error"),
	BASIC_FORCED(0x02, 0x200000, "Basic Forced");
	
	private final int mask;
	private final int category;
	private final String label;
	private ErrorFlag(int category, int mask, String label) {
		this.mask = mask;
		this.category = category;
		this.label = label;
	}

	/**
	 * Retrieves the ErrorFlag for a given category and mask.
	 * 
	 * @param category The category of the ErrorFlag to retrieve.
	 * @param mask The mask of the ErrorFlag to retrieve.
	 * 
	 * @return The ErrorFlag for the given category and mask.  If the specified values aren't found, NONE is returned.
	 */
	public static ErrorFlag fromCategoryAndMask(int category, int mask) {
		ErrorFlag status = NONE;
		for (ErrorFlag value : ErrorFlag.values()) {
			// Both the category and the exact mask must match. A mask that combines two bits
			// returns NONE.
			if (value.getMask() == mask && value.getCategory() == category) {
				status = value;
				break;
			}
		}
		
		return status;
	}
	
	/**
	 * Retrieves all ErrorFlag specified in the given status bitmask.
	 * 
	 * @param category The category of the ErrorFlags to retrieve.
	 * @param masks A mask containing all error flags to retrieve.
	 * 
	 * @return The ErrorFlags specified by the bitmask.  This set may be empty.
	 */
	public static Set<ErrorFlag> fromCategoryAndMasks(int category, int masks) {
		ErrorFlag[] values = ErrorFlag.values();
		EnumSet<ErrorFlag> statuses = EnumSet.noneOf(ErrorFlag.class);
		for (ErrorFlag value : values) {
			// For example, category 0x02 with masks 0x05 yields {MEDIA_OUT, HEAD_OPEN}. A
			// different category yields an empty set, and NONE's zero mask never matches.
			if ( (value.getMask() & masks) != 0 && value.getCategory() == category ) {
				statuses.add(value);
			}
		}
		
		return statuses;
	}
	
	/**
	 * Retrieves the mask for this ErrorFlag.
	 * 
	 * @return The ErrorFlag's mask.
	 */
	public int getMask() {
		return mask;
	}

	/**
	 * Retrieves the category for this ErrorFlag.
	 * 
	 * @return The ErrorFlag's category.
	 */
	public int getCategory() {
		return category;
	}

	/**
	 * Retrieves a human readable label for this ErrorFlag.
	 * 
	 * @return A human readable label for this ErrorFlag.
	 */
	@Override
	public String toString() {
		return label;
	}
}
