/*
 * A Picture that can also supply pixel rows for dithering, be resized, and serialize itself to a
 * stream or to a byte array.
 */
package com.b.b.image.encoder;

import com.b.b.image.Picture;

import java.io.IOException;
import java.io.OutputStream;

public interface EncodableImage extends Picture {
    void writeTo(OutputStream outputStream) throws IOException;
    boolean resize(int x, int y);
    int[] getRow(int y);
    byte[] toBytes() throws IOException;
}
