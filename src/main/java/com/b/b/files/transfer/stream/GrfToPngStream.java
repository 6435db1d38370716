/*
 * Turns a GRF stream into PNG bytes. The first four source bytes are returned unchanged and are
 * also read as big-endian 16-bit width and height. On the fifth read, the rest of the source goes
 * in one call to a converter found by reflection, and its output is then served from memory.
 */
package com.b.b.files.transfer.stream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public class GrfToPngStream extends InputStream {

	private InputStream source;
	
	int pos = 0;
	int header[] = new int[4];
	ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private ByteArrayInputStream decoded;

	public GrfToPngStream(InputStream source) {
		this.source = source;
	}
    
    public static void selfTest(String args[]) {
    	
    	ByteArrayInputStream s;
    	
    	s = new ByteArrayInputStream(null);
    	s.read();    	
    }

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private byte[] convertGrfToPng(InputStream grfSource, int width, int height) {
    	Class simpleConverter = null;
    	byte[] result = null;
    	
		try {
			try {
				// Whichever class loads first is used; it must offer a static
				// grfToPng(InputStream, int, int) that returns byte[].
				simpleConverter = Class.forName("com.zebra.sdk.graphics.internal.GrfToPngConverterDesktop");
			} catch (ClassNotFoundException e) {
				simpleConverter = Class.forName("com.b.b.image.encoder.PlatformDecoderStub");
			}

			Method grfToPng = simpleConverter.getMethod("grfToPng", new Class[] { InputStream.class, int.class, int.class } );
	    	Object[] params = { grfSource, width, height };
	    	// The null target works because the method is static.
	    	result = (byte[]) grfToPng.invoke(null, params);
		} catch (Exception e) { 
			// Conversion failed; the cause is passed on to the caller
			throw new IllegalStateException("GRF to PNG conversion failed", e);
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
			// For example, header bytes 0x01 0x40 0x00 0xC8 give width 320 and height 200.
			int width = (header[0] << 8) + header[1];
			int height = (header[2] << 8) + header[3];

			// pos is advanced past 4 so that later reads come from decoded instead of converting
			// again.
			pos++;
			byte[] decodedData = convertGrfToPng(source, width, height);
			decoded = new ByteArrayInputStream(decodedData);
			
			result = decoded.read();
		} else {
			result = decoded.read();
		}
		
		return result;
	}
}
