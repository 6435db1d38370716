package com.b.b.image.encoder;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Turns GRF bitmap rows (one bit a pixel, set bits black, rows padded to whole bytes) into a PNG.
 * The GRF size header is the caller's.
 */
public class PlatformDecoderStub {
    public static byte[] grfToPng(InputStream stream, int width, int height) throws IOException {
        int cols = (width + 7) / 8;
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        for (int y = 0; y < height; y++) {
            for (int col = 0; col < cols; col++) {
                int bits = stream.read();
                for (int bit = 0; bit < 8 && col * 8 + bit < width; bit++) {
                    boolean black = bits != -1 && (bits & (0x80 >> bit)) != 0;
                    image.setPixel(col * 8 + bit, y, black ? Color.BLACK : Color.WHITE);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }
}
