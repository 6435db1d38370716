/*
 * Reports a lost connection to the driver listener as error 1007 on the main thread, posted by
 * sendCommand when no connection exists. It reads the static listener when it runs, not when it is
 * created.
 */
package com.cyvenia.mintegrate.chipandpin.driver.bluetooth;

import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.util.ThreadUtils;

/**
 * ConnectionLostCallback - reports a lost connection to the driver listener.
 */
class ConnectionLostCallback extends ThreadUtils.MainTask {

    final BluetoothHandler owner;

    ConnectionLostCallback(BluetoothHandler owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
        MIURAError miuraError = new MIURAError();
        miuraError.setErrorCode(1007);
        miuraError.setErrorMessage("Bluetooth connection lost. Please try again.");
        BluetoothHandler.listener.onError(miuraError);
    }
}
