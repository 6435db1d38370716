package com.cyvenia.mintegrate.android.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;

/**
 * One serial (SPP) Bluetooth link to a printer. It reports on the given handler: 10 connected
 * ("message": the printer's name, "checkStatus"), 11 connection failed ("message"), 13 printing
 * finished, 15 bytes read from the printer ("data").
 */
public class BluetoothPrinterService {

    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    private final BluetoothAdapter adapter;
    private final Handler handler;
    private volatile ConnectionState state = ConnectionState.STATE_NONE;
    private BluetoothSocket socket;
    private OutputStream output;

    public BluetoothPrinterService(Context context, Handler handler) {
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.handler = handler;
    }

    public boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    public BluetoothDevice getDevice(String address) {
        return adapter.getRemoteDevice(address);
    }

    public Set<BluetoothDevice> getBondedDevices() {
        return adapter == null ? Collections.<BluetoothDevice>emptySet() : adapter.getBondedDevices();
    }

    public ConnectionState getState() {
        return state;
    }

    /**
     * Opens the link on a thread of its own, then keeps reading what the printer sends.
     */
    public synchronized void connect(final BluetoothDevice device, final boolean checkStatus) {
        stop();
        state = ConnectionState.STATE_CONNECTING;
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream input;
                try {
                    BluetoothSocket link = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
                    link.connect();
                    synchronized (BluetoothPrinterService.this) {
                        socket = link;
                        output = link.getOutputStream();
                        state = ConnectionState.STATE_CONNECTED;
                    }
                    input = link.getInputStream();
                } catch (IOException e) {
                    state = ConnectionState.STATE_NONE;
                    post(11, "message", "Unable to connect to " + device.getName());
                    return;
                }
                Message connected = handler.obtainMessage(10);
                connected.getData().putString("message", device.getName());
                connected.getData().putBoolean("checkStatus", checkStatus);
                handler.sendMessage(connected);
                read(input);
            }
        }).start();
    }

    private void read(InputStream input) {
        byte[] buffer = new byte[256];
        try {
            int count;
            while ((count = input.read(buffer)) > 0) {
                Message message = handler.obtainMessage(15);
                message.getData().putByteArray("data", Arrays.copyOf(buffer, count));
                handler.sendMessage(message);
            }
        } catch (IOException e) {
            // the link was closed
        }
        state = ConnectionState.STATE_NONE;
    }

    public synchronized void write(byte[] data) throws IOException {
        if (output == null) {
            throw new IOException("Printer not connected");
        }
        output.write(data);
        output.flush();
    }

    /**
     * Tells the handler that the printer has been sent the whole receipt.
     */
    public void printFinished() {
        handler.sendEmptyMessage(13);
    }

    public synchronized void stop() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
        socket = null;
        output = null;
        state = ConnectionState.STATE_NONE;
    }

    private void post(int what, String key, String value) {
        Message message = handler.obtainMessage(what);
        Bundle data = new Bundle();
        data.putString(key, value);
        message.setData(data);
        handler.sendMessage(message);
    }
}
