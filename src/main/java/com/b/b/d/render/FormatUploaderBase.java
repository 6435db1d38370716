/*
 * Turns a positional array of field values into a numbered map and passes it to the subclass's
 * sendVariables. The overload without a code page uses the platform file.encoding and prints an
 * unsupported encoding error instead of throwing it.
 */
package com.b.b.d.render;

import com.draterel.printer.core.VariableSender;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Manages all formatting of variables(Sending variables to a FORMAT)
 */
public abstract class FormatUploaderBase implements VariableSender {
	/**
	 * Shared with subclasses, which write the built commands to it.
	 */
	protected Connection connection;

	/**
	 * Creates a new format uploader for a specific connection
	 * 
	 * @param connection
	 *            the connection for sending
	 */
	public FormatUploaderBase(Connection connection) {
		this.connection = connection;
	}

	@Override
	public void sendFields(String format, String[] variables)
			throws ConnectionException {
		try {
			sendFields(format, variables, System.getProperty("file.encoding"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void sendFields(String format, String[] variables, String codePage)
			throws ConnectionException, UnsupportedEncodingException {
		Map<Integer, String> variableMap = new HashMap<Integer, String>();
		for (int i = 0; i < variables.length; i++) {
			if (variables[i] != null) {
				// Position 0 maps to key 2. Skipping nulls keeps later keys fixed, so ["a", null,
				// "c"] gives {2:"a", 4:"c"}.
				variableMap.put(i + 2, variables[i]);
			}
		}
		sendVariables(format, variableMap, codePage);
	}
}
