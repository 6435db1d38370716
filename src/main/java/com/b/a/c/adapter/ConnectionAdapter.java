/*
 * Receives discovery callbacks and forwards each one to the connection manager. Every discovered
 * device becomes either a Bluetooth or a network connection target and is connected at once.
 * Completion ends discovery, and error text is reported unchanged.
 */
package com.b.a.c.adapter;

import com.draterel.api.connection.BluetoothTarget;
import com.draterel.api.connection.ConnectionManager;
import com.draterel.api.connection.ConnectionTarget;
import com.draterel.api.connection.NetworkTarget;
import com.draterel.printer.core.discovery.BluetoothDiscovered;
import com.draterel.printer.core.discovery.DeviceInfo;
import com.draterel.printer.core.discovery.DiscoveredDevice;
import com.draterel.printer.core.discovery.DiscoveryHandler;

/**
 * Adapter implementing DiscoveryHandler, bridging discovery events to ConnectionManager.
 */
public class ConnectionAdapter implements DiscoveryHandler {
    private ConnectionManager connection;

    public ConnectionAdapter(ConnectionManager connection) {
        this.connection = connection;
    }

    @Override
    public void onComplete() {
        connection.finishDiscovery();
    }

    @Override
    public void onResponse(DeviceInfo device) {
        ConnectionTarget link;
        // Bluetooth results keep their address and name; every other result is treated as a
        // network device.
        if (device instanceof BluetoothDiscovered) {
            BluetoothDiscovered btDevice = (BluetoothDiscovered) device;
            link = new BluetoothTarget(btDevice.address, btDevice.name);
        } else {
            DiscoveredDevice netDevice = (DiscoveredDevice) device;
            // The port comes from the PORT_NUMBER property, so "9100" connects on port 9100. A
            // missing or non-decimal value makes Integer.parseInt throw NumberFormatException,
            // which is not caught here.
            link = new NetworkTarget(netDevice.address, Integer.parseInt(netDevice.getProperties().get("PORT_NUMBER")));
        }
        connection.connect(link);
    }

    @Override
    public void onError(String error) {
        connection.reportError(error);
    }

}
