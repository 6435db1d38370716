/*
 * Copies the input to the output in 8 KB chunks until the input ends. Neither stream is flushed or
 * closed.
 */
package com.draterel.printer.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamCopier {
	private StreamCopier() {
	}

	public static void copy(OutputStream output, InputStream input) throws IOException {
		byte[] buffer = new byte[8192];
		for (int n = input.read(buffer); n != -1; n = input.read(buffer)) {
			output.write(buffer, 0, n);
		}
	}
}
