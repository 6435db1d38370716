/*
 * Static factory whose every method returns a BitmapImage as a Picture, built from an existing
 * Bitmap, a stream or a file path; the private constructor prevents instantiation.
 */
package com.b.b.image;

import android.graphics.Bitmap;

import com.b.b.image.encoder.BitmapImage;

import java.io.IOException;
import java.io.InputStream;

public class ImageFactory {
    private ImageFactory () { }

    public static Picture fromBitmap(Bitmap bitmap) {
        return new BitmapImage(bitmap);
    }

    public static Picture fromStream(InputStream inputStream) throws IOException {
        return new BitmapImage(inputStream);
    }

    public static Picture fromPath(String path) throws IOException {
        return new BitmapImage(path);
    }
}
