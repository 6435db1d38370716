package com.draterel.printer.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

/**
 * Decodes base64 text read from the source; the first skipBytes decoded bytes are dropped.
 */
public class CompressedStream extends FilterInputStream {
	public CompressedStream(InputStream source, int skipBytes) throws IOException {
		super(Base64.getMimeDecoder().wrap(source));
		// Stops early at end of input, so a short source is not an error.
		for (long left = skipBytes; left > 0 && read() != -1; left--) {
		}
	}
}
