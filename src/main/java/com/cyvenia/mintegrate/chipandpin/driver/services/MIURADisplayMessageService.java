/*
 * Shows text on the card reader's display by sending it, split into lines, as a store-data packet
 * over the shared Bluetooth handler.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.bluetooth.BluetoothHandler;
import com.cyvenia.mintegrate.chipandpin.driver.request.StoreDataRequest;
import com.cyvenia.mintegrate.chipandpin.driver.util.TextFormatter;

public class MIURADisplayMessageService {

  public void showMessage(String message) {
    StoreDataRequest packet = new StoreDataRequest(TextFormatter.formatLines(message));
    BluetoothHandler bluetoothHandler = BluetoothHandler.getBluetoothHandler();
    // With no handler or no connected reader, the message is dropped silently and no error is
    // reported.
    if (bluetoothHandler != null && bluetoothHandler.isMuiraDeviceConnected()) {
      bluetoothHandler.sendCommand(packet.toBytes());
    }
  }
}
