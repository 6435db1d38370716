package com.b.b.d.render;

import com.draterel.printer.util.StringUtils;
import com.draterel.printer.core.ConfigReader;
import com.draterel.printer.core.FieldDescriptor;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Class for managing uploading FORMATs to the printer
 */
public class FormatUploader extends FormatUploaderBase {

	/**
	 * Creates a new format uploader for a specific connection
	 * 
	 * @param connection
	 *            the connection for sending
	 */
	public FormatUploader(Connection connection) {
		super(connection);
	}

	/**
	 * Counts the number of fields contained in a FORMAT
	 * 
	 * @param format
	 *            the FORMAT for counting fields on
	 * @return the number of fields in the FORMAT
	 */
	protected int countFields(String format) {
		// Counts literal double backslashes, since the search string is a Java literal holding two
		// backslash characters.
		return StringUtils.countOccurrences(format, "\\\\");
	}


	/**
	 * Sends a number of variables to a stored format on the connected network
	 * device with the default file encoding
	 * 
	 * @param format
	 *            the FORMAT to target
	 * @param variables
	 *            a map of attributes and values of the FORMAT
	 * @throws ConnectionException 
	 */
	@Override
	public void sendVariables(String format, Map<Integer, String> variables) throws ConnectionException {
		try {
			sendVariables(format, variables, System.getProperty("file.encoding"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a number of variables to a stored format on the connected network
	 * device
	 * 
	 * @param format
	 *            the FORMAT to target
	 * @param variables
	 *            a map of attributes and values of the FORMAT
	 * @throws ConnectionException
	 *             thrown if the connection can not be established
	 * @throws UnsupportedEncodingException
	 *             thrown if the variables cannot be set using the specified
	 *             character set
	 */
	@Override
	public void sendVariables(String format, Map<Integer, String> variables, String codePage)
			throws ConnectionException, UnsupportedEncodingException {
		StringBuffer formatCommand = new StringBuffer();

		formatCommand.append("! UF ");
		formatCommand.append(format);
		formatCommand.append("\r\n");
		// The values are written in the map's iteration order and the keys are not written, so the
		// caller must supply them in the format's field order.
		for (Object key : variables.keySet()) {
			formatCommand.append(variables.get(key));
			formatCommand.append("\r\n");
		}

		// The whole command is encoded as one string, so the format name and every value use the
		// same code page.
		connection.write(formatCommand.toString().getBytes(codePage));
	}

	@Override
	public void downloadTo(OutputStream output, String fileName)
			throws ConnectionException {
		ConfigReader.writeValueTo(output, "file.type", fileName, this.connection);
	}

	@Override
	public byte[] readFile(String fileName) throws ConnectionException {
		String file = ConfigReader.readValueWith("file.type", fileName, this.connection);
		// The reply is re-encoded with the platform default charset, whatever encoding the printer
		// used.
		return file.getBytes();
	}
	
	/**
	 * Gathers information on the number of Fields in a FORMAT
	 * 
	 * @param format
	 *            the FORMAT to retrieve information on
	 * @return an array of fields descriptors for the FORMAT
	 */
	@Override
	public FieldDescriptor[] getFieldDescriptors(String format) {
		FieldDescriptor[] fields = new FieldDescriptor[countFields(format)];

		for (int i = 0; i < fields.length; i++) {
			// Field numbers start at 1 and no name is set.
			fields[i] = new FieldDescriptor(i + 1, null);
		}

		return fields;
	}

}
