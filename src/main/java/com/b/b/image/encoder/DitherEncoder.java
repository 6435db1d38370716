package com.b.b.image.encoder;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Dithers an image to one bit per pixel with error diffusion and writes the packed scanlines.
 */
public class DitherEncoder {

    /**
     * Weighted gray value of 30% red, 59% green and 11% blue, with alpha ignored. For example,
     * pure red (255, 0, 0) gives 76. The clamps hold the result to 0–255.
     */
    private static int toLuminance(int rgb) {
        int r = (rgb & 0xff0000) >>> 16;
        int g = (rgb & 0x00ff00) >>> 8;
        int b = (rgb & 0x0000ff);
        int gray = (r*30 + g*59 + b*11)/100;
        if (gray > 0xff) {
            gray = 0xff;
        }
        if (gray < 0) {
            gray = 0;
        }
        return gray;
    }

    /**
     * Floyd–Steinberg error diffusion gives 7/16 of the error to the right, 3/16 down-left, 5/16
     * down and 1/16 down-right. Rows hold raw RGB until their first touch converts them to gray,
     * so each pixel in nextRow is converted exactly once before error is added. Set bits mean
     * white, and the rows are packed MSB first.
     */
    protected static void ditherEncode(int width, int height, EncodableImage picture, OutputStream out) throws IOException {
        int[] thisRow = picture.getRow(0);
        int[] nextRow = picture.getRow(1);
        // Bytes per row, rounded up. A width of 10 gives 2 bytes and 6 excess bits.
        int cols = (width / 8) + ((width % 8) == 0 ? 0 : 1);
        int excess = 8 - (width % 8);
        excess = (excess == 8) ? 0 : excess;
        byte[] scanline = new byte[cols];
        // bit twiddling for x within a byte.
        byte mask = 0x00;

        for(int x=0 ; x < width ; x++) {
            int gray = toLuminance(thisRow[x]);
            thisRow[x] = gray;
        }

        for(int y=0 ; y < height ; y++) {
            for(int i=0 ; i < scanline.length ; i++) {
                scanline[i] = 0x00;
            }
            int byteIndex = 0;
            for(int x=0 ; x < width ; x++) {
                if ((x % 8) == 0) {
                    mask = (byte) 0x80;
                }
                int currentPoint = thisRow[x];
                byteIndex = x / 8;
                // Values above 127 become white (bit set). The leftover error can be negative and
                // is carried forward.
                int quantized = (currentPoint > 0x7f) ? 0xff : 0x00;
                scanline[byteIndex] |= (mask & quantized);
                currentPoint = currentPoint - (quantized & 0xff);
                // error distributed to the right one (1) pixel
                if (x < (width-1)) { // within and not on the right edge
                    thisRow[x+1] += ((7 * currentPoint)/16);
                }
                // 3/16ths distributed to the left one (1) and down one (1) pixel
                if ((x > 0) && (y < (height-1))) { // within and not on the left edge
                    // nextRow[x-1] was already converted to gray on the previous pixel's
                    // down-right step.
                    nextRow[x-1] += ((3 * currentPoint)/16);
                }

                // 5/16ths distributed to the down one (1) pixel
                if (y < (height-1)) {
                    if (x == 0) {
                        nextRow[x] = toLuminance(nextRow[x]);
                    }
                    nextRow[x] += ((5 * currentPoint)/16);
                }
                // the remaining 1/16th distributed to the right one (1) and down one (1) pixel

                if ((y < (height-1)) && (x < (width-1))) {
                    nextRow[x+1] = toLuminance(nextRow[x+1]);
                    nextRow[x+1] += ((1 * currentPoint)/16);
                }
                mask = (byte)((mask & 0xff) >>> 1);
            }
            // pad the bits out. this byteIndex is the last byteIndex in the row.
            byte padding = (byte)(0xff >>> (8-excess));
            scanline[byteIndex] |= padding;
            out.write(scanline);
            thisRow = nextRow;
            // getRow returns null past the last row. That row is never read, because diffusion
            // stops at height-1.
            nextRow = picture.getRow(y+2);
        }
    }

    public static void encode(EncodableImage picture, OutputStream out) throws IOException {
        int width = picture.getWidth();
        int height = picture.getHeight();
        ditherEncode(width, height, picture, out);
    }
}
