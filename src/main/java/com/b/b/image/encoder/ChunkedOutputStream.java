/*
 * Base for streams that collect bytes in memory and pass them to out in blocks of BUFFER_SIZE
 * bytes. Subclasses must set out and buffer in their constructor and feed bytes through
 * bufferByte. flush sends any partial block.
 */
package com.b.b.image.encoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class ChunkedOutputStream extends OutputStream {
    private static final int BUFFER_SIZE = 1024;

    protected OutputStream out;
    protected ByteArrayOutputStream buffer;

    /**
     * The buffer is sent as soon as it reaches exactly 1024 bytes and is then reset, so it never
     * grows larger.
     */
    protected void bufferByte(char c) throws IOException {
        if (buffer.size() < BUFFER_SIZE) {
            buffer.write((byte)c);
        }
        if (buffer.size() == BUFFER_SIZE) {
            out.write(buffer.toByteArray());
            buffer.reset();
        }
    }

    /**
     * close only drains the buffer and leaves out open.
     */
    @Override
    public void close() throws IOException {
        flush();
    }

    @Override
    public void flush() throws IOException {
        if (buffer.size() != 0) {
            out.write(buffer.toByteArray());
            buffer.reset();
        }
    }

    @Override
    public void write(int b) throws IOException {
        throw new IOException("This method is not implemented.");
    }
}
