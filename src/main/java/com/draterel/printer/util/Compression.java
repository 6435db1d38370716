package com.draterel.printer.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Base64 (":B64:") and deflated base64 (":Z64:") payloads of printer files.
 */
public class Compression {
	private Compression() {
	}

	/**
	 * The data deflated at the given level (0-9), as base64.
	 */
	public static String compress(byte[] data, int level) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Deflater deflater = new Deflater(level);
		// Closing the stream finishes the deflate data before out is read.
		try (DeflaterOutputStream zip = new DeflaterOutputStream(out, deflater)) {
			zip.write(data);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} finally {
			// A DeflaterOutputStream given its own Deflater does not end it, so it is ended here.
			deflater.end();
		}
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	/**
	 * The data as base64; B64 payloads are not deflated, so the level is not used.
	 */
	public static String encodeBase64(byte[] data, int level) {
		return Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decodeBase64(String text, boolean deflated) {
		// The MIME decoder skips line breaks in the text.
		byte[] data = Base64.getMimeDecoder().decode(text);
		if (!deflated) {
			return data;
		}
		try (InputStream in = new GzipInputStream(new java.io.ByteArrayInputStream(data))) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			StreamCopier.copy(out, in);
			return out.toByteArray();
		} catch (IOException e) {
			// Undecodable data gives null, not an exception.
			return null;
		}
	}

	public static class CompressedStream extends com.draterel.printer.util.CompressedStream {
		public CompressedStream(InputStream source, int skipBytes) throws IOException {
			super(source, skipBytes);
		}
	}
}
