package com.b.b.image.encoder;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes every byte bitwise inverted to the target stream.
 */
class BitInvertingOutputStream extends OutputStream {
    /**
     * Only the low 8 bits of ~oneByte reach the target, so 0x00 becomes 0xFF.
     */
    private OutputStream target;

    public BitInvertingOutputStream(OutputStream target) {
        this.target = target;
    }

    @Override
    public void write(int oneByte) throws IOException {
        target.write(~oneByte);
    }
}
