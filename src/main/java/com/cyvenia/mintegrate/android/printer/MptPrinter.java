package com.cyvenia.mintegrate.android.printer;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * An MPT-II or SGT receipt printer. It has no status request and prints the image in bands of
 * 24 dots as column bit images (ESC * 33).
 */
public class MptPrinter extends BasePrinter {

    public MptPrinter(BluetoothPrinterService service, BluetoothDevice device) {
        super(service, device);
    }

    // ESC 3 24 makes each line feed advance one band. A band is ESC * 33 nL nH, then for each
    // column three bytes of eight dots, top dot in the high bit, then LF.
    @Override
    protected void writeImage(ByteArrayOutputStream out, Bitmap image) {
        int width = image.getWidth();
        out.write(new byte[]{0x1B, '3', 24}, 0, 3);
        for (int top = 0; top < image.getHeight(); top += 24) {
            // nL nH is the width in dots, low byte first, so 384 dots gives 0x80, 0x01.
            out.write(new byte[]{0x1B, '*', 33, (byte) width, (byte) (width >> 8)}, 0, 5);
            for (int x = 0; x < width; x++) {
                // k picks the byte within the band, covering dots top+k to top+k+7.
                for (int k = 0; k < 24; k += 8) {
                    int bits = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        // Dots below the image count as white, so the last band is padded.
                        bits = bits << 1 | (dark(image, x, top + k + bit) ? 1 : 0);
                    }
                    out.write(bits);
                }
            }
            out.write(0x0A);
        }
        // ESC 2 restores the default line spacing, and then three line feeds advance the paper.
        out.write(new byte[]{0x1B, '2', 0x0A, 0x0A, 0x0A}, 0, 5);
    }
}
