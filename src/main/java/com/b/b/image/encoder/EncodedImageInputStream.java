/*
 * InputStream that serves a four-byte size header followed by the inverted one-bit dither of an
 * image. The whole body is encoded into memory during construction, so every read comes from
 * memory.
 */
package com.b.b.image.encoder;

import com.draterel.printer.util.ClassScanner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class EncodedImageInputStream extends InputStream {
    private EncodableImage image = null;
    private ByteArrayInputStream body;
    private int[] header;
    private int position = 0;

    public EncodedImageInputStream(EncodableImage image) throws IOException {
        this.image = image;
        encodeBody();
    }

    /**
     * The result of ClassScanner.loadImage is cast to EncodableImage, so any other type fails with
     * a ClassCastException.
     */
    public EncodedImageInputStream(InputStream inputStream) throws IOException {
        this((EncodableImage) ClassScanner.loadImage(inputStream));
    }

    private void encodeBody() throws IOException {
        header = ImageStreamWriter.buildHeader(image.getWidth(), image.getHeight());
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        DitherEncoder.encode(image, new BitInvertingOutputStream(outputStream));
        body = new ByteArrayInputStream(outputStream.toByteArray());
    }

    @Override
    public int read() {
        if (position < header.length) {
            // Header values are already masked to 0..255, so they are valid read results; once the
            // header is used up, body.read returns -1 at the end.
            return header[position++];
        } else {
            return body.read();
        }
    }
}
