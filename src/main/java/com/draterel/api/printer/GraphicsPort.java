/*
 * Draws an image at x, y from a Bitmap or a file path, optionally sized to width and height, or
 * stores a named Bitmap; each call can throw PrinterException.
 */
package com.draterel.api.printer;

import android.graphics.Bitmap;

import com.draterel.api.common.PrinterException;

/**
 * Print an image, or store one on the printer.
 */
public interface GraphicsPort {
    void drawGraphic(Bitmap bitmap, int x, int y, int width, int height, boolean raw) throws PrinterException;

    void drawGraphic(String path, int x, int y) throws PrinterException;

    void drawGraphic(String path, int x, int y, int width, int height, boolean raw) throws PrinterException;

    void drawGraphic(String name, Bitmap bitmap, int width, int height) throws PrinterException;
}
