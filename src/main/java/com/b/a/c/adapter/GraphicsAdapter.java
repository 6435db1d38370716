/*
 * Draws graphics on a printer device through the GraphicsPort interface in four overloads.
 * Overloads that take an Android Bitmap wrap it in a BitmapImage before delegating, while
 * overloads that take a PCX name pass it straight through. Every overload converts
 * ConnectionException into PrinterException. The two PCX overloads also turn IOException into
 * PrinterException, and the overload that takes a filename and a bitmap turns ProfileException
 * into RuntimeDeviceException.
 */
package com.b.a.c.adapter;

import android.graphics.Bitmap;

import com.draterel.api.common.PrinterException;
import com.draterel.api.printer.GraphicsPort;
import com.draterel.api.printer.RuntimeDeviceException;
import com.b.b.image.encoder.BitmapImage;
import com.draterel.printer.core.PrinterDevice;
import com.draterel.printer.error.ProfileException;
import com.draterel.printer.link.ConnectionException;

import java.io.IOException;

// Pure delegation wrapper
public class GraphicsAdapter implements GraphicsPort {
    private PrinterDevice printer;

    public GraphicsAdapter(PrinterDevice printer) {
        this.printer = printer;
    }

    @Override
    public void drawGraphic(Bitmap bitmap, int x, int y, int erase, int compress, boolean paintBlack) throws PrinterException {
        try {
            // Each call builds a fresh BitmapImage from the bitmap. The coordinates and the erase,
            // compress and paintBlack values go to the device without any range checks here.
            BitmapImage img = new BitmapImage(bitmap);
            printer.drawGraphic(img, x, y, erase, compress, paintBlack);
        } catch (ConnectionException e) {
            throw new PrinterException(e.getLocalizedMessage());
        }
    }

    @Override
    public void drawGraphic(String pcx, int fileread, int xpos) throws PrinterException {
        try {
            printer.drawGraphic(pcx, fileread, xpos);
        } catch (ConnectionException e) {
            throw new PrinterException(e.getLocalizedMessage());
        } catch (IOException e) {
            throw new PrinterException(e.getLocalizedMessage());
        }
    }

    @Override
    public void drawGraphic(String pcx, int fileread, int xpos, int erase, int compress, boolean paintBlack) throws PrinterException {
        try {
            printer.drawGraphic(pcx, fileread, xpos, erase, compress, paintBlack);
        } catch (ConnectionException e) {
            throw new PrinterException(e.getLocalizedMessage());
        } catch (IOException e) {
            throw new PrinterException(e.getLocalizedMessage());
        }
    }

    @Override
    public void drawGraphic(String filename, Bitmap bitmap, int erase, int compress) throws PrinterException, RuntimeDeviceException {
        try {
            BitmapImage img = new BitmapImage(bitmap);
            printer.drawGraphic(filename, img, erase, compress);
        } catch (ConnectionException e) {
            throw new PrinterException(e.getLocalizedMessage());
        } catch (ProfileException e) {
            throw new RuntimeDeviceException(e.getLocalizedMessage());
        }
    }

}
