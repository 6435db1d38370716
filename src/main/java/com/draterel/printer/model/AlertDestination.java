/*
 * Lists the places a printer alert can be sent, each with the label used for it in alert strings.
 * fromLabel turns a label back into a constant.
 */
package com.draterel.printer.model;

import com.draterel.printer.error.ProfileException;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.ANY, setterVisibility = JsonAutoDetect.Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
public enum AlertDestination {
	SERIAL ("SERIAL"),
	PARALLEL ("PARALLEL"),
	EMAIL ("E-MAIL"),
	TCP ("TCP"),
	UDP ("UDP"),
	SNMP ("SNMP"),
	USB ("USB"),
	HTTP ("HTTP-POST"),
	BLUETOOTH("BLUETOOTH"),
	SDK("SDK");

	private String label;

	AlertDestination() {
	}

	AlertDestination(final String label) {
		this.label = label;
	}
	/**
	 * Matches labels exactly and case-sensitively, so "E-MAIL" gives EMAIL and "HTTP-POST" gives
	 * HTTP. Any unmatched or null name throws ProfileException.
	 */
	public static AlertDestination fromLabel(final String destinationName) throws ProfileException {
		for (AlertDestination destination : AlertDestination.values()) {
			if (destination.label.equals(destinationName)) {
				return destination;
			}
		}
		throw new ProfileException("Invalid alert destination.");
	}

	/**
	 * Kept out of JSON output by JsonIgnore. toString is not overridden, so it yields the constant
	 * name, not this label.
	 */
	@JsonIgnore public String upperLabel() {
		return label.toUpperCase();
	}

}
