/*
 * Lets only Addressable links through and returns a new SessionConfig with default values.
 */
package com.draterel.printer.link.impl;

import com.draterel.printer.error.ProfileException;
import com.draterel.printer.link.Addressable;
import com.draterel.printer.link.Connection;

/**
 * Default SNMP settings for a network link.
 */
public class SessionBuilder {
	public SessionConfig build(Connection connection) throws ProfileException {
		if (!(connection instanceof Addressable)) {
			throw new ProfileException("SNMP needs a network printer");
		}
		return new SessionConfig();
	}
}
