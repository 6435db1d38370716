package com.b.b.image.encoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Turns an image (PNG) into GRF bytes: ImageStreamWriter's header and inverted dither rows.
 */
public class PlatformReaderStub {
    public static byte[] pngToGrf(InputStream is) throws IOException {
        ByteArrayOutputStream grf = new ByteArrayOutputStream();
        ImageStreamWriter.writeImage(is, grf);
        return grf.toByteArray();
    }
}
