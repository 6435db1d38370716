package com.cyvenia.mintegrate.android.printer;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A Woosim receipt printer. It is asked for its status once connected (the reply comes back as
 * message 15, or 16 when it is out of paper) and prints the image as a raster bit image (GS v 0),
 * cutting the paper after it when cutPaper is set.
 */
public class WoosimPrinter extends BasePrinter {

    /** DLE EOT 1: real-time status; the printer answers with one status byte. */
    private static final byte[] STATUS_REQUEST = {0x10, 0x04, 0x01};

    /**
     * It is fixed at construction and applies to every print from this printer.
     */
    private final boolean cutPaper;

    /**
     * The handler is the one the service reports on; the printer posts nothing of its own.
     */
    public WoosimPrinter(boolean cutPaper, Handler handler, BluetoothPrinterService service, BluetoothDevice device) {
        super(service, device);
        this.cutPaper = cutPaper;
    }

    @Override
    protected boolean checkStatus() {
        // With true, message 10 carries checkStatus true once the link is open.
        return true;
    }

    @Override
    public void requestStatus() {
        try {
            // A failed request is reported as a lost link, the same as a failed print.
            service.write(STATUS_REQUEST);
        } catch (IOException e) {
            service.linkLost();
        }
    }

    // GS v 0 m xL xH yL yH: width in bytes and height in dots, then each row left to right, a set
    // bit for a dark dot.
    @Override
    protected void writeImage(ByteArrayOutputStream out, Bitmap image) {
        // Rows are padded to whole bytes, so 300 dots gives 38 bytes with the last 4 bits white.
        int rowBytes = (image.getWidth() + 7) / 8;
        int height = image.getHeight();
        // m = 0 selects normal size, and width and height go low byte first.
        out.write(new byte[]{0x1D, 'v', '0', 0, (byte) rowBytes, (byte) (rowBytes >> 8), (byte) height, (byte) (height >> 8)}, 0, 8);
        for (int y = 0; y < height; y++) {
            // x runs to the padded width, and dark treats dots past the edge as white.
            for (int x = 0; x < rowBytes * 8; x += 8) {
                int bits = 0;
                for (int bit = 0; bit < 8; bit++) {
                    bits = bits << 1 | (dark(image, x + bit, y) ? 1 : 0);
                }
                out.write(bits);
            }
        }
        // The three line feeds come after the image and before any cut.
        out.write(new byte[]{0x0A, 0x0A, 0x0A}, 0, 3);
        if (cutPaper) {
            // GS V 1 is a partial cut.
            out.write(new byte[]{0x1D, 'V', 1}, 0, 3);
        }
    }
}
