package com.b.b.files.transfer.stream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Replays four replacement values, then 50 buffered bytes, then the rest of the source.
 */
public class PeekStream extends InputStream {
	
	private InputStream source;
	int probeSize = 50;
	int probeReadPos = 0;
	int probeCount   = 0;
	int[] probeBuf   = new int[probeSize];
	int[] replacement = null;
	int replayIndex = 0;

	/**
	 * Buffers the first bytes of the stream and obtains replacement header values
	 * from them, passing defaultWidth and defaultHeight along.
	 *
	 */
	public PeekStream(InputStream source, int defaultWidth, int defaultHeight) throws IOException {
		this.source = source;
		
		if (this.source == null) {
			throw new IOException("input stream is null");
		}
		
		while (this.probeCount < this.probeSize) {
			// Always buffers exactly 50 values; -1 is stored if the source ends early and is later
			// replayed as data.
			this.probeBuf[this.probeCount++] = this.source.read();
		}
		if (this.replacement == null) {
			this.replacement = PngDimensions.dimensionsOrDefault(this.probeBuf, defaultWidth, defaultHeight);
		}
	}

	/**
	 * Returns the four replacement values first, then the buffered bytes,
	 * then the rest of the source.
	 */
	@Override
	public int read() throws IOException {
		if (this.replacement != null && this.replayIndex < 4) {
			return this.replacement[this.replayIndex++];
		} else if (this.probeReadPos < this.probeCount) {
			return this.probeBuf[this.probeReadPos++];
		} else {
			return source.read();
		}
	}
	
}
