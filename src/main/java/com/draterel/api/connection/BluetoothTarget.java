package com.draterel.api.connection;

/**
 * A Bluetooth printer: its MAC address and its name.
 */
public class BluetoothTarget extends ConnectionTarget {
    /**
     * The name is stored next to the inherited MAC address. Neither is checked.
     */
    public final String name;

    public BluetoothTarget(String address, String name) {
        super(address);
        this.name = name;
    }
}
