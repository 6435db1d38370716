package com.cyvenia.mintegrate.android.printer;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import java.io.IOException;

/**
 * A Woosim receipt printer. With checkStatus it is asked for its status once connected; the
 * reply comes back as message 15 on the printer handler.
 */
public class WoosimPrinter extends BasePrinter {

    private static final byte[] STATUS_REQUEST = {0x10, 0x04, 0x01};

    private final boolean checkStatus;
    private final Handler handler;

    public WoosimPrinter(boolean checkStatus, Handler handler, BluetoothPrinterService service, BluetoothDevice device) {
        super(service, device);
        this.checkStatus = checkStatus;
        this.handler = handler;
    }

    @Override
    protected boolean checkStatus() {
        return checkStatus;
    }

    @Override
    public void requestStatus() {
        try {
            service.write(STATUS_REQUEST);
        } catch (IOException e) {
            handler.obtainMessage(14).sendToTarget();
        }
    }
}
