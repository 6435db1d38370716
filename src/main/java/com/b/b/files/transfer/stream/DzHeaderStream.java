/*
 * Parses a "~DZ<name>,<length>," header from the wrapped stream during construction, then picks
 * the payload encoding from the next five bytes. For ":B64:" or ":Z64:" those five bytes are
 * dropped; otherwise read() replays them before the source continues. The length stays text until
 * getLength() checks it.
 */
package com.b.b.files.transfer.stream;

import java.io.IOException;
import java.io.InputStream;

public class DzHeaderStream extends InputStream {
	InputStream source;
	String[] names = new String[] { "", "" };
	int[] probeBytes = new int[5];
	int probeIndex = 0;
	private DataFormat format = DataFormat.OTHER;
	
	public DzHeaderStream(InputStream source) throws IOException {
		int i;
		
		this.source = source;
		
		i = 0;
		int b = 0;
		
		// Splits the characters into two tokens at commas and stops after the second comma or at
		// end of stream; for example, "~DZR:LOGO.GRF,1024," gives "~DZR:LOGO.GRF" and "1024", and
		// the name becomes "R:LOGO.GRF".
		while (i != 2 && b != -1) {
			b = this.source.read();
			
			if (b == ',') {
				i++;
			} else {
				names[i] += (char) b;
			}
		}

		if (i != 2) throw new IOException("Invalid ~DZ Header");
		
		// First token contains '~DZ' header
		names[0] = names[0].replace("~DZ", "").trim();
	
		// Next bytes are probed for format
		for (i = 0; i < probeBytes.length; i++) {
			// An end of stream here is stored as -1, and a raw payload replays it as it is.
			probeBytes[i] = source.read();
		}
		
		detectFormat();
		
		if (isCompressed()) markProbeDone();
	}
	
	private boolean isCompressed() {
		return (format == DataFormat.MIME_COMPRESSED || format == DataFormat.MIME_UNCOMPRESSED);
	}

	private void markProbeDone() {
		probeIndex = probeBytes.length;
	}
	
	private void detectFormat() {
		if (isMimeUncompressed()) {
			format = DataFormat.MIME_UNCOMPRESSED;
		} else if (isMimeCompressed()) {
			format = DataFormat.MIME_COMPRESSED;
		} else {
			format = DataFormat.RAW_BINARY;
		}
	}
	
	private boolean isMimeUncompressed() {
		return probeString().equalsIgnoreCase(":B64:");
	}

	private boolean isMimeCompressed() {
		return probeString().equalsIgnoreCase(":Z64:");
	}

	private String probeString() {
		StringBuilder s = new StringBuilder();
		for (int p : probeBytes) s.append((char) p);
		return s.toString();
	}

	public InputStream getSource() {
		return source;
	}

	public String getName() {
		return names[0];
	}
	
	public int getLength() throws IOException {
		int length = -1;
		
		try {
			// An empty, non-numeric or negative token all lead to the exception below.
			if (! names[1].isEmpty()) length = Integer.parseInt(names[1]);
		} catch (NumberFormatException e) {
			// Handled below
		}
		
		if (length < 0) throw new IOException ("Invalid ~DZ Header");
		return length;
	}

	public DataFormat getFormat() {
		return format;
	}

	@Override
	public int read() throws IOException {
		if (probeIndex < probeBytes.length) {
			return probeBytes[probeIndex++];
		} else {
			return source.read();
		}
	}
}
