/*
 * Yields only the text between a "<![CDATA[" marker and the first following ']' in the wrapped
 * stream. After that it consumes the rest of the stream and reports end. The marker search runs on
 * the first read.
 */
package com.b.b.files.transfer.stream;

import java.io.IOException;
import java.io.InputStream;

public class CdataStream extends InputStream {
	String prefix = "";
	int count = 0;
	
	private InputStream source;
	private boolean started = false;

	public CdataStream(InputStream source) throws IOException {
		this.source = source;
		
		if (this.source == null) {
			throw new IOException("input stream is null");
		}
	}
	
	/**
	 * Appends one character at a time until the text read so far ends with the marker, so the next
	 * source byte is the first content byte; a source that ends without the marker leaves later
	 * reads at -1.
	 */
	private void skipToCdata() throws IOException {
		// Read until we see '<![CDATA['
		
		StringBuffer b = new StringBuffer();
		int c = source.read();
		if (-1 == c) {
			throw new IOException("File not found");
		}
		
		while (c != -1) {
			b.append(String.format("%c", c));
			if (b.toString().endsWith("<![CDATA[")) break;
			c = source.read();
		}
		
		started = true;
	}
	
	@Override
	public int read() throws IOException {

		if (! started) skipToCdata();
		
		int c = source.read();
		// A ']' ends the content: the rest of the source is read away and the -1 that stops the
		// loop is returned, so the ']' is never emitted.
		if (c == ']') {
			// Drain the rest of the stream
			while (-1 != c) {
				c = source.read();
			}
		}

		return c;
	}
	
}
