/*
 * Decides whether a firmware file is for the same program the printer runs. readProgramName joins
 * at most the first five lines of the file without separators. It then takes the text between "!
 * PROGRAM" and "~DC", and returns an empty string when nothing matches or reading fails.
 * sameProgram trims and lowercases both names and treats them as equal either directly or after
 * every 'z' is removed.
 */
package com.b.b.d.render;

import com.draterel.printer.common.util.RegexUtils;
import com.draterel.printer.core.ConfigReader;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class FirmwareInfo {

	public static String getAppName(Connection printer) throws ConnectionException {
		return ConfigReader.readValue("appl.name", printer);
	}

	// Reads the program name from the first five lines of a firmware file.
	public static String readProgramName(InputStream firmware) {

		BufferedReader reader = new BufferedReader(new InputStreamReader(firmware));

		String firmwareSection = "";
		try {

			StringBuffer nvmSection = new StringBuffer();
			String line;
			
			int linesInspected = 0; 
			
			while ((line = reader.readLine()) != null) {
				
				// Lines are joined without line breaks, so the pattern can span what were separate
				// lines.
				nvmSection.append(line);
				
				if(++linesInspected >= 5){
					break;
				}
			}
			
			List<String> groups = RegexUtils.findGroups("^\\s*! PROGRAM\\s*(.*)\\s*~DC", nvmSection.toString());
			// Any group count other than two gives an empty program name.
			firmwareSection = groups.size() == 2 ? groups.get(1) : "";

		} catch (IOException e) {
			// do nothing - will simply not match.
		}

		return firmwareSection;

	}

	public static boolean doesNotMatchAppName(InputStream firmwareStream, Connection printer)
			throws ConnectionException {
		// The name is trimmed and lowercased here and again inside sameProgram.
		String appName = getAppName(printer).trim().toLowerCase();
		return doesNotMatch(firmwareStream, appName);
	}

	public static boolean doesNotMatch(InputStream firmwareStream, String appName) {
		String firmware = readProgramName(firmwareStream).trim();
		return !sameProgram(firmware, appName);
	}

	public static boolean sameProgram(String firmware, String appName) {
		firmware = firmware.trim().toLowerCase();
		appName = appName.trim().toLowerCase();
		return appName.equals(firmware) || sameIgnoringZ(firmware, appName);
	}

	// Compares both names with every 'z' removed.
	private static boolean sameIgnoringZ(String firmware, String appName) {
		// Example: "abcz" and "abc" both become "abc", so they count as the same program.
		return appName.replaceAll("z", "").equals(firmware.replaceAll("z", ""));
	}
}
