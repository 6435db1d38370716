package com.cyvenia.mintegrate.android.printer;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A receipt printer on a Bluetooth link. print sends the receipt image as a 1-bit raster in the
 * printer's command language and then reports that printing finished.
 */
public abstract class BasePrinter {

    /** First byte of a status reply: ready (as PrinterResponse reads it), not ready, out of paper. */
    public static final byte STATUS_READY = '0';
    public static final byte STATUS_NOT_READY = '1';
    public static final byte STATUS_PAPER_OUT = '2';

    protected final BluetoothPrinterService service;
    protected final BluetoothDevice device;

    protected BasePrinter(BluetoothPrinterService service, BluetoothDevice device) {
        this.service = service;
        this.device = device;
    }

    /**
     * Whether the printer is asked for its status once the link is open.
     */
    protected boolean checkStatus() {
        // Subclasses that can answer a status request return true.
        return false;
    }

    /**
     * The commands that print the image, from the printer's reset to the paper feed after it.
     */
    protected abstract void writeImage(ByteArrayOutputStream out, Bitmap image);

    public void connect() {
        service.connect(device, checkStatus());
    }

    public void disconnect() {
        service.stop();
    }

    /**
     * Does nothing by default, which suits printers that have no status request.
     */
    public void requestStatus() {
    }

    public void print(Bitmap image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ESC @ resets the printer first, so settings left by an earlier job do not carry into
        // this one.
        out.write(0x1B);
        out.write('@');
        writeImage(out, image);
        try {
            service.write(out.toByteArray());
        } catch (IOException e) {
            service.linkLost();
            return;
        }
        service.printFinished();
    }

    /**
     * A dot is printed where the pixel is opaque and darker than mid grey.
     */
    protected static boolean dark(Bitmap image, int x, int y) {
        // Pixels past the edge count as white, so bands and byte rows may run beyond the image.
        if (x >= image.getWidth() || y >= image.getHeight()) {
            return false;
        }
        int pixel = image.getPixel(x, y);
        // This is luminance with 30/59/11 percent weights. Pure red (255,0,0) gives 76, which is
        // dark; pure green gives 150, which is light.
        int light = (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100;
        // A pixel with alpha 127 or less is white whatever its colour.
        return Color.alpha(pixel) > 127 && light < 128;
    }
}
