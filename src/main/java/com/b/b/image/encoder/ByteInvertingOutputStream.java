/*
 * ChunkedOutputStream that buffers the bitwise complement of each byte given to write(byte[]) and
 * forwards the result downstream in chunks of 1024 bytes.
 */
package com.b.b.image.encoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ByteInvertingOutputStream extends ChunkedOutputStream {
    public ByteInvertingOutputStream(OutputStream out) {
        this.out = out;
        buffer = new ByteArrayOutputStream();
    }

    @Override
    public void write(byte[] b) throws IOException {
        for (int i=0 ; i<b.length ; i++) {
            char c = (char) ~b[i];
            bufferByte(c);
        }
    }
}
