package com.draterel.printer.util;

import com.draterel.printer.core.MemoryType;
import com.draterel.printer.core.StorageInfo;
import com.draterel.printer.error.ProfileException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import lombok.SneakyThrows;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * ZPL command texts and the parsing of the printer's storage replies.
 */
public class PrinterCodec {
	public static final String TILDE_STRING = "~";
	/** host status */
	public static final String ESCAPE_TOKEN_B = "~HS";
	/** cancel all jobs */
	public static final String ESCAPE_TOKEN_C = "~JA";
	/** end of a format */
	public static final String ESCAPE_TOKEN_D = "^XZ";
	/** start of a format */
	public static final String ESCAPE_TOKEN_E = "^XA";
	/** pause */
	public static final String ESCAPE_TOKEN_F = "~PP";
	/** reset */
	public static final String ESCAPE_TOKEN_G = "~JR";
	/** resume */
	public static final String ESCAPE_TOKEN_I = "~PS";
	/** memory status */
	public static final String ESCAPE_TOKEN_K = "~HM";

	private PrinterCodec() {
	}

	/**
	 * ZPL text for a printer that keeps the default ^ and ~ command prefixes: unchanged.
	 */
	public static String encodeAll(String zpl) {
		return zpl;
	}

	public static String encodeCaret(String zpl) {
		return zpl;
	}

	public static String decodeAll(String zpl) {
		return zpl;
	}

	/**
	 * Returns the same array, not a copy.
	 */
	public static byte[] escapeBytes(byte[] zpl) {
		return zpl;
	}

	public static void copyEscaped(OutputStream output, InputStream input) throws ProfileException {
		try {
			// Only the message of a failed copy is kept.
			StreamCopier.copy(output, input);
		} catch (IOException e) {
			throw new ProfileException(e.getMessage());
		}
	}

	/**
	 * The command that asks for a stored object ("E:NAME.EXT") as XML.
	 */
	public static String buildFileHeader(String fileName) throws ProfileException {
		// Example: "E:LABEL.GRF" passes. A name without a drive, with a dot or colon in its base,
		// or with a 4-character extension is rejected.
		if (fileName == null || !fileName.matches("^[A-Za-z]:[^.:]+\\.[^.]{1,3}$")) {
			throw new ProfileException("Incorrect file name : " + fileName);
		}
		// Wrapped in ^XA and ^XZ as one complete format.
		return "^XA^HZO," + fileName + "^XZ";
	}

	/**
	 * Drives of {"file.drive_info":{"E":{"type":"FLASH","size":n,"write_protected":false},..}}. A reply
	 * that is no JSON throws its IOException undeclared; DriveFileAccess turns it into a
	 * ConnectionException.
	 */
	@SneakyThrows
	public static List<StorageInfo> parseDriveInfo(String json) {
		List<StorageInfo> drives = new ArrayList<StorageInfo>();
		// path() never returns null. A reply without this key gives an empty list rather than an
		// error.
		JsonNode root = JsonMappers.mapper().readTree(json).path("file.drive_info");
		for (Iterator<Map.Entry<String, JsonNode>> it = root.fields(); it.hasNext();) {
			Map.Entry<String, JsonNode> drive = it.next();
			StorageInfo info = new StorageInfo();
			// Only the first character of each key is kept as the drive letter.
			info.driveLetter = drive.getKey().charAt(0);
			// Missing fields give UNKNOWN type, size 0 and not write-protected.
			info.type = memoryType(drive.getValue().path("type").asText());
			info.size = drive.getValue().path("size").asLong();
			info.writeProtected = drive.getValue().path("write_protected").asBoolean();
			drives.add(info);
		}
		return drives;
	}

	private static MemoryType memoryType(String name) {
		try {
			// Case is ignored. Any name MemoryType lacks, the empty one included, becomes UNKNOWN.
			return MemoryType.valueOf(name.toUpperCase());
		} catch (IllegalArgumentException e) {
			return MemoryType.UNKNOWN;
		}
	}

	/**
	 * The RAM drive of a ~HM reply "total KB,largest free KB,free KB".
	 */
	public static List<StorageInfo> parseMemoryList(String response) {
		List<StorageInfo> drives = new ArrayList<StorageInfo>();
		// Everything except digits and commas is removed first. Example: "1024,780,790 OK" gives
		// 1024 KB, stored as 1048576 bytes.
		String[] fields = response.replaceAll("[^0-9,]", "").split(",");
		// A reply with no leading number gives an empty list.
		if (fields.length >= 1 && fields[0].length() > 0) {
			StorageInfo info = new StorageInfo();
			info.driveLetter = 'R';
			info.type = MemoryType.RAM;
			// Only the first field, total memory in KB, is used.
			info.size = Long.parseLong(fields[0]) * 1024;
			drives.add(info);
		}
		return drives;
	}

	/**
	 * The names matching a pattern with * and ?, case ignored.
	 */
	public static String[] filterByGlob(String[] names, String glob) {
		StringBuilder regex = new StringBuilder();
		for (char c : glob.toCharArray()) {
			// Every other character is quoted, so dots and brackets match literally. Example:
			// "*.GRF" matches "label.grf".
			regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
		}
		Pattern pattern = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
		List<String> matches = new ArrayList<String>();
		for (String name : names) {
			// The whole name must fit the pattern, not just a part of it.
			if (pattern.matcher(name).matches()) {
				matches.add(name);
			}
		}
		return matches.toArray(new String[0]);
	}
}
