package com.draterel.printer.core;

import com.draterel.printer.link.ConnectionException;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Sends field data for stored formats; maps are keyed by field number.
 */
public interface VariableSender {

	/**
	 * Sets the variables for a given format from a Map.
	 * 
	 * @param formatName
	 *            The name of the format to receive variables
	 * @param variables
	 *            The Map containing variables
	 * @throws ConnectionException
	 *             On communications errors
	 */
	void sendVariables(String formatName, Map<Integer, String> variables)
			throws ConnectionException;

	/**
	 * Overload that encodes values with the named charset; an unknown name throws
	 * UnsupportedEncodingException.
	 */
	void sendVariables(String formatFileName, Map<Integer, String> variables,
			String encoding) throws ConnectionException,
			UnsupportedEncodingException;

	/**
	 * Sets the fields for a given format.
	 * 
	 * @param formatName
	 *            The name of the format to receive fields
	 * @param values
	 *            The field values to send
	 * @throws ConnectionException
	 *             On communications errors
	 */
	void sendFields(String formatName, String[] values)
			throws ConnectionException;

	/**
	 * Overload with an explicit charset for the field values.
	 */
	void sendFields(String formatFileName, String[] fieldValues,
			String encoding) throws ConnectionException,
			UnsupportedEncodingException;

	/**
	 * Makes a copy of the file to the output stream.
	 * 
	 * @param fw
	 *            The destination to copy the file.
	 * @param formatFile
	 *            The format to read.
	 * @throws ConnectionException
	 */
	void downloadTo(OutputStream fw, String formatFile)
			throws ConnectionException;

	/**
	 * Queries the printer for the contents of a format.
	 * 
	 * @param formatFile
	 *            The file to read from.
	 * @return The contents of the format.
	 * @throws ConnectionException
	 *             On communications errors.
	 */
	byte[] readFile(String formatFile) throws ConnectionException;

	/**
	 * Declares no exceptions, so lookup failures must surface unchecked.
	 */
	FieldDescriptor[] getFieldDescriptors(String formatFile);
}
