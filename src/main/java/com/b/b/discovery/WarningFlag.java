package com.b.b.discovery;

import java.util.EnumSet;
import java.util.Set;

/**
 * These flags share category 0x02 with ErrorFlag but use bits 0x1000 to 0x8000. ErrorFlag's
 * PAPER_FEED_ERROR also uses 0x4000, so the category and bit alone do not say whether it is an
 * error or a warning.
 */
public enum WarningFlag {
	NONE(0x00, 0x00, "None"),
	
	HEAD_UNDER_TEMP(0x02, 0x1000, "Head Cold"),
	RIBBON_IN(0x02, 0x2000, "Ribbon In"),
	BATTERY_LOW(0x02, 0x4000, "Battery Low"),
	RFID_ERROR(0x02, 0x8000, "RFID Error");
	
	private final int mask;
	private final int category;
	private final String label;
	private WarningFlag(int category, int mask, String label) {
		this.mask = mask;
		this.category = category;
		this.label = label;
	}

	/**
	 * Retrieves the WarningFlag for a given category and mask.
	 * 
	 * @param category The category of the WarningFlag to retrieve.
	 * @param mask The mask of the WarningFlag to retrieve.
	 * 
	 * @return The WarningFlag for the given category and mask.  If the specified values aren't found, NONE is returned.
	 */
	public static WarningFlag fromCategoryAndMask(int category, int mask) {
		WarningFlag status = NONE;
		for (WarningFlag value : WarningFlag.values()) {
			// Both the category and the exact single-bit mask must match. Anything else yields
			// NONE.
			if (value.getMask() == mask && value.getCategory() == category) {
				status = value;
				break;
			}
		}
		
		return status;
	}
	
	/**
	 * Retrieves all WarningFlag specified in the given status bitmask.
	 * 
	 * @param category The category of the WarningFlags to retrieve.
	 * @param masks A mask containing all warning flags to retrieve.
	 * 
	 * @return The WarningFlags specified by the bitmask.  This set may be empty.
	 */
	public static Set<WarningFlag> fromCategoryAndMasks(int category, int masks) {
		WarningFlag[] values = WarningFlag.values();
		EnumSet<WarningFlag> statuses = EnumSet.noneOf(WarningFlag.class);
		for (WarningFlag value : values) {
			// For example, category 0x02 with masks 0x3000 yields {HEAD_UNDER_TEMP, RIBBON_IN}.
			// Bits outside these four are ignored.
			if ( (value.getMask() & masks) != 0  && value.getCategory() == category) {
				statuses.add(value);
			}
		}
		
		return statuses;
	}
	
	/**
	 * Retrieves the mask for this WarningFlag.
	 * 
	 * @return The WarningFlag's mask.
	 */
	public int getMask() {
		return mask;
	}

	/**
	 * Retrieves the category for this WarningFlag.
	 * 
	 * @return The WarningFlag's category.
	 */
	public int getCategory() {
		return category;
	}

	/**
	 * Retrieves a human readable label for this WarningFlag.
	 * 
	 * @return A human readable label for this WarningFlag.
	 */
	@Override
	public String toString() {
		return label;
	}
}
