package com.b.b.files.transfer.stream;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * File types keyed by extension or by a "~DY_" code; UNSUPPORTED and FIRMWARE match nothing.
 */
public enum FileType implements Serializable {
	UNSUPPORTED,
	PRINTER_PNG(".PNG", "~DY_P"),
	PRINTER_GRF(".GRF", "~DY_G"),
	FONT(".TTF", ".TTE", ".FNT", "~DY_E", "~DY_T"),
	ZPL(".ZPL"),
	NRD(".NRD", "~DY_NRD"),
	PAC(".PAC", "~DY_PAC"),
	FIRMWARE,
	PCX(".PCX", "~DY_X"),
	BMP(".BMP", "~DY_B")
	;
	
	private List<String> extensions;
	
	private FileType(String...extensions) {
		this.extensions = Arrays.asList(extensions);
	}
	
	public static FileType forExtension(String s) {
		for (FileType type : FileType.values()) {
			// The argument is matched as given and with a dot prefixed, for example "grf" finds
			// ".GRF"; a null argument throws.
			if (type.extensions.contains(s.toUpperCase())) return type;
			if (type.extensions.contains("." + s.toUpperCase())) return type;
		}
		return FileType.UNSUPPORTED;
	}

	/**
	 * Looks up a type by its "~DY_" code, such as "~DY_G", or by its extension code, such as "GRF";
	 * both stand in the same list as the extensions.
	 */
	public static FileType fromCode(String code) {
		return forExtension(code);
	}
}
