/*
 * Builds image headers from PNG dimensions, or from a row byte count as a fallback. Width and
 * height are read big-endian from bytes 16 to 23, the IHDR fields of a PNG file, after the first
 * four signature bytes are checked.
 */
package com.b.b.files.transfer.stream;

import com.b.b.image.encoder.ImageStreamWriter;

public class PngDimensions {
    private static int bytesToInt(int b0, int b1, int b2, int b3) {
        return (b0 & 0xFF) << 24 | (b1 & 0xFF) << 16 | (b2 & 0xFF) << 8 | b3 & 0xFF;
    }

    /**
     * Density 10 and height 1000 give buildHeader(80, 100); a density of 0 makes the division
     * throw ArithmeticException.
     */
    public static int[] scaledDimensions(int bitDensity, int height) {
        int width = bitDensity * 8;
        return ImageStreamWriter.buildHeader(width, height / bitDensity);
    }

    public static int[] parsePngDimensions(int[] png) {
        if (!isPngHeader(png)) {
            return null;
        }
        int width = bytesToInt(png[16], png[17], png[18], png[19]);
        int height = bytesToInt(png[20], png[21], png[22], png[23]);
        return ImageStreamWriter.buildHeader(width, height);
    }

    public static int[] dimensionsOrDefault(int[] png, int defaultDensity, int defaultHeight) {
        int[] header = parsePngDimensions(png);
        if (header == null) {
            header = scaledDimensions(defaultDensity, defaultHeight);
        }
        return header;
    }

    private static boolean isPngHeader(int[] bytes) {
        return (bytes.length >= 24) && (bytes[0] == 137) && (bytes[1] == 80) && (bytes[2] == 78) && (bytes[3] == 71);
    }

}
