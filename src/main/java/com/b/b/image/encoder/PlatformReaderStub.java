package com.b.b.image.encoder;

import com.b.b.image.ImageFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Turns an image (PNG) into GRF bitmap rows: the inverted dither, set bits black. The GRF size
 * header is the caller's.
 */
public class PlatformReaderStub {
    public static byte[] pngToGrf(InputStream is) throws IOException {
        ByteArrayOutputStream grf = new ByteArrayOutputStream();
        DitherEncoder.encode((EncodableImage) ImageFactory.fromStream(is), new BitInvertingOutputStream(grf));
        return grf.toByteArray();
    }
}
