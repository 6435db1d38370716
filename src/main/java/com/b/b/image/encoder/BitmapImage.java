/*
 * Wraps an Android Bitmap as an EncodableImage. getRow supplies ARGB pixel rows to DitherEncoder,
 * and writeTo redraws the resulting one-bit rows as a black-and-white PNG. toBytes passes that PNG
 * through Compression.compress. resize replaces the wrapped bitmap, so later dimensions, rows and
 * encodings all use the new size.
 */
package com.b.b.image.encoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.draterel.printer.util.Compression;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapImage implements EncodableImage {
    private Bitmap bitmap;

    public BitmapImage(Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("bitmap arg cannot be null");
        }
        this.bitmap = bitmap;
    }

    /**
     * decodeStream returns null for data it cannot decode, and that null becomes an IOException;
     * this constructor does not close the stream.
     */
    public BitmapImage(InputStream stream) throws IOException {
        this.bitmap = BitmapFactory.decodeStream(stream);
        if (this.bitmap == null) {
            throw new IOException("unknown image type");
        }
    }

    public BitmapImage(String path) throws IOException {
        if (path == null) {
            throw new IllegalArgumentException("image path arg cannot be null");
        }
        this.bitmap = BitmapFactory.decodeFile(path);
        if (this.bitmap == null) {
            throw new IOException("unknown image type");
        }
    }

    private void unpackBits(int width, int height, ByteArrayOutputStream packedRows, Bitmap image, int cols) {
        byte[] bytes = packedRows.toByteArray();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Bits are read most significant first: with cols=2 and x=10, the byte is
                // bytes[y*2+1] and the mask is 1<<5.
                byte theBit = (byte) ((bytes[(y * cols) + (x / 8)] & (1 << (7 - (x % 8)))) == 0 ? 0 : 1);
                image.setPixel(x, y, (theBit == 0) ? Color.BLACK : Color.WHITE); // 1 means white in the dither
            }
        }
    }



    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        ByteArrayOutputStream unpacked = new ByteArrayOutputStream();
        DitherEncoder.encode(this, unpacked);
        // Bytes per dithered row, with the width rounded up: width 10 gives 1+1 = 2, and width 16
        // gives 2.
        int cols = (getWidth() / 8) + ((getWidth() % 8) == 0 ? 0 : 1);

        Bitmap image = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
        unpackBits(getWidth(), getHeight(), unpacked, image, cols);

        image.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
    }

    @Override
    public boolean resize(int x, int y) {
        if ((x > 0) && (y > 0)){
            bitmap = Bitmap.createScaledBitmap(this.bitmap, x, y, true);
            return true;
        }
        return false;
    }

    @Override
    public int[] getRow(int y) {
        // Returns null past the last row. DitherEncoder fetches rows beyond the bottom of the
        // image, and it never indexes those null rows.
        return (y >= bitmap.getHeight()) ? null : getPixelRow(y, bitmap);
    }

    private int[] getPixelRow(int y, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int[] pixels = new int[width];
        bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
        return pixels;
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        writeTo(byteBuffer);
        // Level 8 is passed to Compression.compress, and the returned String is converted to bytes
        // with the platform default charset.
        String imageBase64 = Compression.compress(byteBuffer.toByteArray(), 8);

        return imageBase64.getBytes();
    }
}
