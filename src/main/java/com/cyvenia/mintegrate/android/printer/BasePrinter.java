package com.cyvenia.mintegrate.android.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A receipt printer on a Bluetooth link. print sends the receipt image as a 1-bit raster
 * (GS v 0) and then reports that printing finished.
 */
public abstract class BasePrinter {

    protected final BluetoothPrinterService service;
    protected final android.bluetooth.BluetoothDevice device;

    protected BasePrinter(BluetoothPrinterService service, android.bluetooth.BluetoothDevice device) {
        this.service = service;
        this.device = device;
    }

    /**
     * Whether the printer is asked for its status once the link is open.
     */
    protected boolean checkStatus() {
        return false;
    }

    public void connect() {
        service.connect(device, checkStatus());
    }

    public void disconnect() {
        service.stop();
    }

    public void requestStatus() {
    }

    public void print(Bitmap image) {
        try {
            service.write(new byte[]{0x1B, 0x40});
            service.write(raster(image));
            service.write(new byte[]{0x0A, 0x0A, 0x0A});
        } catch (IOException e) {
            // the link was lost; printing ends all the same
        }
        service.printFinished();
    }

    // GS v 0: width in bytes and height in dots, then one bit a dot, dark dots set.
    static byte[] raster(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int rowBytes = (width + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1D);
        out.write('v');
        out.write('0');
        out.write(0);
        out.write(rowBytes & 0xFF);
        out.write(rowBytes >> 8);
        out.write(height & 0xFF);
        out.write(height >> 8);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < rowBytes * 8; x += 8) {
                int bits = 0;
                for (int bit = 0; bit < 8; bit++) {
                    bits <<= 1;
                    if (x + bit < width) {
                        int pixel = image.getPixel(x + bit, y);
                        int light = (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100;
                        if (Color.alpha(pixel) > 127 && light < 128) {
                            bits |= 1;
                        }
                    }
                }
                out.write(bits);
            }
        }
        return out.toByteArray();
    }
}
