/*
 * Lists the alert conditions a printer can report, each paired with the text label used for it in
 * alert strings. fromLabel maps a label back to its constant and toString returns the label, so
 * formatting and parsing round-trip.
 */
package com.draterel.printer.model;

import com.draterel.printer.error.ProfileException;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.ANY, setterVisibility = JsonAutoDetect.Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
public enum AlertCondition {
	NONE ("NONE"),
	PAPER_OUT ("PAPER OUT"),
	RIBBON_OUT ("RIBBON OUT"),
	HEAD_TOO_HOT ("HEAD TOO HOT"),
	HEAD_COLD ("HEAD COLD"),
	HEAD_OPEN ("HEAD OPEN"),
	POWER_SUPPLY_OVER_TEMP ("SUPPLY TOO HOT"),
	RIBBON_IN_WARNING ("RIBBON IN"),
	REWIND_FULL ("REWIND"),
	CUTTER_JAMMED ("CUTTER JAMMED"),
	PRINTER_PAUSED ("PRINTER PAUSED"),
	PQ_JOB_COMPLETED ("PQ JOB COMPLETED"),
	LABEL_READY ("LABEL READY"),
	HEAD_ELEMENT_BAD ("HEAD ELEMENT BAD"),
	ZBI_BASIC_RUNTIME_ERROR ("BASIC RUNTIME"),
	ZBI_BASIC_FORCED_ERROR ("BASIC FORCED"),
	POWER_ON ("POWER ON"),
	CLEAN_PRINTHEAD ("CLEAN PRINTHEAD"),
	MEDIA_LOW ("MEDIA LOW"),
	RIBBON_LOW ("RIBBON LOW"),
	REPLACE_HEAD ("REPLACE HEAD"),
	BATTERY_LOW ("BATTERY LOW"),
	RFID_ERROR ("RFID ERROR"),
	ALL_MESSAGES ("ALL MESSAGES"),
	COLD_START ("COLD START"),
	SGD_SET ("SGD SET"),
	MOTOR_OVERTEMP ("MOTOR OVERTEMP"),
	PRINTHEAD_SHUTDOWN ("PRINTHEAD SHUTDOWN"),
	SHUTTING_DOWN ("SHUTTING DOWN"),
	RESTARTING ("RESTARTING"),
	NO_READER_PRESENT ("NO READER PRESENT"),
	THERMISTOR_FAULT ("THERMISTOR FAULT"),
	INVALID_HEAD ("INVALID HEAD"),
	COUNTRY_CODE_ERROR ("COUNTRY CODE ERROR"),
	MCR_RESULT_READY ("MCR RESULT READY"),
	PMCU_DOWNLOAD ("PMCU DOWNLOAD");

	private String label;

	AlertCondition ()
	{
	}


	AlertCondition(final String label) {
		this.label = label;
	}

	/**
	 * Scans the constants in declaration order and returns the first whose label equals the
	 * argument exactly, case included. For example, "PAPER OUT" gives PAPER_OUT, but "PAPER_OUT"
	 * or "paper out" matches nothing and throws. A null argument also matches nothing and throws.
	 */
	public static AlertCondition fromLabel(final String alertName) throws ProfileException {
		for (AlertCondition alert : AlertCondition.values()) {
			if (alert.label.equals(alertName)) {
				return alert;
			}
		}
		throw new ProfileException("Invalid alert condition.");
	}


	/**
	 * Returns the label rather than the constant name, so HEAD_TOO_HOT prints as "HEAD TOO HOT".
	 */
	@Override public String toString() {
		return this.label;
	}

}
