package com.draterel.printer.core;

import com.b.b.image.Picture;
import com.draterel.printer.link.ConnectionException;

import java.util.Map;

/**
 * Fills Link-OS format fields with pictures and text, keyed by field number.
 */
public interface FormatFields {
	/**
	 * Sets fields on a Link-OS format with a map.
	 *
	 * @param fieldFile
	 *            The label format to fill.
	 * @param amountMap
	 *            The map of pictures to use.
	 * @param infoMap
	 *            The map of text values to use.
	 * @throws ConnectionException
	 *             On communications error.
	 */
    public void setFormatFields(String fieldFile, Map<Integer, Picture> amountMap,
			Map<Integer, String> infoMap) throws ConnectionException;

	/**
	 * Overload with an explicit encoding for the text values.
	 */
	public void setFormatFields(String fieldFile,
			Map<Integer, Picture> amountMap, Map<Integer, String> infoMap,
			String encoding) throws ConnectionException;

	/**
	 * Sets the variables for a given format from a map.
	 *
	 * @param formatFileName
	 *            The name of the format to receive variables
	 * @param variables
	 *            The map containing variables
	 * @throws ConnectionException
	 *             On communications errors
	 */
    public void setVariables(String formatFileName,
			Map<Integer, String> variables) throws ConnectionException;

	/**
	 * Overload with an explicit encoding.
	 */
	public void setVariables(String formatFileName,
			Map<Integer, String> variables, String encoding)
			throws ConnectionException;
}
