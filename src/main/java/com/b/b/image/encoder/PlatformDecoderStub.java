package com.b.b.image.encoder;

import java.io.InputStream;

/**
 * Always throws on this platform.
 */
public class PlatformDecoderStub {
    public static byte[] decode(InputStream stream, int width, int height) {
        throw new IllegalArgumentException("Not supported on this platform");
    }
}
