package com.cyvenia.mintegrate.android.printer;

import android.bluetooth.BluetoothDevice;

/**
 * An MPT-II or SGT receipt printer.
 */
public class MptPrinter extends BasePrinter {

    public MptPrinter(BluetoothPrinterService service, BluetoothDevice device) {
        super(service, device);
    }
}
