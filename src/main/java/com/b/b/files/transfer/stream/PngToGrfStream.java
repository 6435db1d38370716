/*
 * Converts image data to GRF. The first four source bytes are returned unchanged. On the fifth
 * read, the rest of the source goes in one call to a converter found by reflection, and its byte[]
 * output is then served from memory.
 */
package com.b.b.files.transfer.stream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public class PngToGrfStream extends InputStream {
	private InputStream source;
	int pos = 0;
	int header[] = new int[4];
	private ByteArrayInputStream converted;

	public PngToGrfStream(InputStream source) {
		this.source = source;
	}

	/**
	 * Convert image data stream to ZPL GRF format.
	 *
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private byte[] convertPngToGrf(InputStream imageStream) {
		Class simpleConverter = null;
		byte[] result = null;

		try {
			try {
				simpleConverter = Class
						.forName("com.zebra.sdk.graphics.internal.PngToGrfConverterDesktop");
			} catch (ClassNotFoundException e) {
				// Whichever class loads first must supply a static pngToGrf(InputStream) that
				// returns byte[].
				simpleConverter = Class.forName("com.b.b.image.encoder.PlatformReaderStub");
			}

			Method convertPngToGrf = simpleConverter.getMethod(
					"pngToGrf", new Class[] { InputStream.class });
			Object[] params = { imageStream };
			result = (byte[]) convertPngToGrf.invoke(null, params);
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a missing method or a failing converter, is printed and
			// rethrown unchecked with its cause.
			throw new IllegalStateException("Conversion to GRF failed", e);
		}
		
		return result;
	}

	@Override
	public int read() throws IOException {
		int result = -1;
		
		if (pos < 4) {
			result = source.read();
			header[pos++] = result;
		} else if (pos == 4) {
			pos++;
			// pos is advanced first so the conversion runs only once.
			byte[] convertedData = convertPngToGrf(source);
			converted = new ByteArrayInputStream(convertedData);
			
			result = converted.read();
		} else {
			result = converted.read();
		}
		return result;
	}
}
