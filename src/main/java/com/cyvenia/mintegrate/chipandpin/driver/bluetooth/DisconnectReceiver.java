package com.cyvenia.mintegrate.chipandpin.driver.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reports a dropped Bluetooth link (ACTION_ACL_DISCONNECTED) to its BluetoothHandler the same way
 * as a failed read.
 */
class DisconnectReceiver extends BroadcastReceiver {
    private final BluetoothHandler owner;

    DisconnectReceiver(BluetoothHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any intent received counts as a disconnect, so which actions reach this depends on how
        // it is registered.
        owner.handler.obtainMessage(BluetoothHandler.MUIRA_DEVICE_DISCONNECTED).sendToTarget();
    }
}
