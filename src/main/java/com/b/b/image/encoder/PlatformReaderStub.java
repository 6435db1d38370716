package com.b.b.image.encoder;

import java.io.InputStream;

/**
 * Always throws on this platform.
 */
public class PlatformReaderStub {
    public static byte[] read(InputStream is) {
        throw new IllegalArgumentException("Not supported on this platform");
    }
}
