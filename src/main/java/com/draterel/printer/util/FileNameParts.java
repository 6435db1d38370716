package com.draterel.printer.util;

/**
 * A printer file name split into drive, base name and extension (the extension keeps its dot).
 */
public class FileNameParts {
	private final String drive;
	private final String baseName;
	private final String extension;

	public FileNameParts(String drive, String baseName, String extension) {
		this.drive = drive;
		this.baseName = baseName;
		this.extension = extension;
	}

	public String getDrive() {
		return drive;
	}

	/**
	 * The drive with its colon, e.g. "E:".
	 */
	public String getFolder() {
		return drive == null ? "" : drive + ":";
	}

	public String getBaseName() {
		return baseName;
	}

	public String getExtension() {
		return extension;
	}

	/**
	 * The extension without its dot, e.g. "GRF".
	 */
	public String getTypeCode() {
		// Example: ".grf" gives "GRF". A null extension gives an empty string.
		return extension == null ? "" : extension.substring(1).toUpperCase();
	}

	@Override
	public String toString() {
		// Example: drive "E", "LABEL" and ".GRF" give "E:LABEL.GRF".
		return getFolder() + baseName + (extension == null ? "" : extension);
	}
}
