/*
 * Gives summarizing streams a bulk read built on their single-byte read(), so every byte passes
 * through the subclass's counting.
 */
package com.b.b.files.transfer.stream;

import java.io.IOException;
import java.io.InputStream;

public abstract class SummarizingStream extends InputStream implements Describable {
	
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (b == null) {
			throw new NullPointerException();
		} else if (off < 0 || len < 0 || len > b.length - off) {
			throw new IndexOutOfBoundsException();
		} else if (len == 0) {
			return 0;
		}

		// An end on the first byte returns -1. Later, a short count is returned, such as 2 of a
		// requested 4, while an IOException propagates with the bytes already stored.
		int c = this.read();
		if (c == -1) {
			return -1;
		}
		b[off] = (byte) c;

		int i = 1;
		for (; i < len; i++) {
			c = this.read();
			if (c == -1) {
				break;
			}
			b[off + i] = (byte) c;
		}
		return i;
	}
}
