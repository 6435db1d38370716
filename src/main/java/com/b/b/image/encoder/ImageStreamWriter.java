/*
 * Writes an image as a four-byte size header followed by its inverted one-bit dither, which is the
 * same layout EncodedImageInputStream builds in memory.
 */
package com.b.b.image.encoder;

import com.draterel.printer.util.ClassScanner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageStreamWriter {
    public static int padToByte(int x) {
        // Rounds up to the next multiple of 8.
        return ((x + 7) / 8) * 8;
    }

    public static void writeImage(InputStream is, OutputStream out) throws IOException {
        EncodableImage picture = (EncodableImage) ClassScanner.loadImage(is);
        int[] head = buildHeader(picture.getWidth(), picture.getHeight());

        for (int h : head) {
            out.write(h);
        }

        DitherEncoder.encode(picture, new BitInvertingOutputStream(out));
    }

    public static int[] buildHeader(int width, int height) {
        width = padToByte(width);
        // Big-endian 16-bit width (padded) then height (unpadded): width 100 pads to 104 and
        // height 50, giving 0, 104, 0, 50.
        int[] head = {(width >> 8) & 0xff, width & 0xff, (height >> 8) & 0xff, height & 0xff};
        return head;
    }
}
