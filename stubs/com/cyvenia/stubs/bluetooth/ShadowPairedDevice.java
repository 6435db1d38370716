// Robolectric shadow of BluetoothDevice for the device stand-ins of stubs/ (card reader, receipt printer).
// Robolectric's own shadow hands the same socket to every device, so two stand-ins paired at once would
// share one link; this one keeps a socket for each device address. Registered in robolectric.properties.
package com.cyvenia.stubs.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

@Implements(BluetoothDevice.class)
public class ShadowPairedDevice extends ShadowBluetoothDevice {

    private static final Map<String, BluetoothSocket> SOCKETS = new ConcurrentHashMap<>();

    @RealObject
    private BluetoothDevice device;

    /**
     * Ignores uuid and hands back the same socket for an address until newLink; Android makes a
     * new socket for the given service UUID on every call.
     */
    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
        return SOCKETS.computeIfAbsent(device.getAddress(), address -> Shadow.newInstanceOf(BluetoothSocket.class));
    }

    /**
     * Makes Bluetooth on and pairs the device beside those paired already (one of the same address is
     * replaced); its next socket is a new one.
     */
    public static void pair(BluetoothDevice device) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Set<BluetoothDevice> bonded = new HashSet<>();
        if (adapter.getBondedDevices() != null) {
            bonded.addAll(adapter.getBondedDevices());
        }
        bonded.remove(device);
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        newLink(device.getAddress());
    }

    /** The next socket made for the device at this address is a new one: the device takes a new link. */
    public static void newLink(String address) {
        SOCKETS.remove(address);
    }
}
