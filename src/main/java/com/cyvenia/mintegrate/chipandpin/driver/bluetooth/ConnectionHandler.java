/*
 * Runs on the main looper and turns the connection's message codes into changes of the shared
 * status and ConnectionEvents posted to the event bus. A connect message starts the handshake by
 * sending a set-mode request. Bytes read from the reader go to the response parser as hex, and the
 * parsed reply reaches BluetoothHandler.onEvent, which posts message 6 back here to mark the link
 * connected. A disconnect is reported as a failed connect while the handshake is running, and as a
 * lost connection once connected.
 */
package com.cyvenia.mintegrate.chipandpin.driver.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyvenia.mintegrate.chipandpin.driver.event.ConnectionEvent;
import com.cyvenia.mintegrate.chipandpin.driver.request.SetModeRequest;
import com.cyvenia.mintegrate.chipandpin.driver.util.DebugLog;
import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;
import com.cyvenia.mintegrate.chipandpin.driver.util.ThreadUtils;

/**
 * ConnectionHandler -- Handles the messages posted by the Bluetooth connection on the main thread.
 */
class ConnectionHandler extends Handler {

    final BluetoothHandler owner;

    ConnectionHandler(BluetoothHandler owner, Looper mainLooper) {
        super(mainLooper);
        this.owner = owner;
    }

    /**
     * The owner is registered before the request is written, so onEvent can see the reply. The
     * request goes through the current instance and is skipped if shutDown has cleared it.
     */
    private void sendAcknowledgement() {
        owner.register(110);
        SetModeRequest setModeRequest = new SetModeRequest(true);
        if (BluetoothHandler.instance != null) {
            BluetoothHandler.instance.sendCommand(setModeRequest.toBytes());
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case BluetoothHandler.MUIRA_COMMAND_SEND:
                DebugLog.log("BluetoothHandler", "Write message: " + (String) msg.obj);
                break;
            case BluetoothHandler.MUIRA_COMMAND_READ: {
                byte[] writeBuf = (byte[]) msg.obj;
                // arg1 is the number of bytes read, so only that prefix of the buffer is copied
                // before the hex conversion.
                byte[] response = new byte[msg.arg1];
                System.arraycopy(writeBuf, 0, response, 0, msg.arg1);
                String stringFormatted = HexUtils.toHex(response);
                owner.responseParser.feed(stringFormatted, false);

                break;
            }
            case BluetoothHandler.MUIRA_DEVICE_CONNECTED: {
                DebugLog.log("BluetoothHandler", "Device connected -- Waiting to confirm packet");
                // Stays CONNECTING, not CONNECTED, until the reader answers the set-mode request.
                BluetoothHandler.connectionStatus = BluetoothHandler.ConnectionStatus.DEVICE_CONNECTING;
                sendAcknowledgement();
                break;
            }
            case BluetoothHandler.MUIRA_DEVICE_CONNECT_UNSUCCESSFULL: {
                DebugLog.log("BluetoothHandler", "Device connection unsuccessfull");
                BluetoothHandler.connectionStatus = BluetoothHandler.ConnectionStatus.DEVICE_CONNECTION_FAILED;
                ConnectionEvent event = new ConnectionEvent();
                event.setConnected(false);
                event.setDismissible(true);
                event.setCode(1008);
                event.setMessage("Unable to connect to the paired device. Please try again.");
                ThreadUtils.postToEventBus(event);
                break;
            }
            // The literal 6 must match BluetoothHandler.MSG_PACKET_CONFIRMED, which is private and
            // posted from onEvent.
            case 6: {
                // packet confirmed by the reader
                DebugLog.log("BluetoothHandler", "Device connected and packet confirmed");
                BluetoothHandler.connectionStatus = BluetoothHandler.ConnectionStatus.DEVICE_CONNECTED;
                owner.unregister();
                ConnectionEvent event = new ConnectionEvent();
                event.setConnected(true);
                event.setDismissible(false);
                ThreadUtils.postToEventBus(event);
                break;
            }
            case BluetoothHandler.MUIRA_DEVICE_DISCONNECTED:
                DebugLog.log("BluetoothHandler", "Device disconnected");
                // For any other status, such as NONE after a shutDown, this message changes
                // nothing.
                if (BluetoothHandler.connectionStatus == BluetoothHandler.ConnectionStatus.DEVICE_CONNECTING) {
                    owner.unregister();
                    BluetoothHandler.connectionStatus = BluetoothHandler.ConnectionStatus.DEVICE_CONNECTION_FAILED;
                    ConnectionEvent event = new ConnectionEvent();
                    event.setConnected(false);
                    event.setDismissible(true);
                    event.setCode(1008);
                    event.setMessage("Unable to connect to the paired device. Please try again.");
                    ThreadUtils.postToEventBus(event);
                } else if (BluetoothHandler.connectionStatus == BluetoothHandler.ConnectionStatus.DEVICE_CONNECTED) {
                    // The status is set after shutDown because shutDown resets it to
                    // DEVICE_STATUS_NONE.
                    owner.shutDown();
                    BluetoothHandler.connectionStatus = BluetoothHandler.ConnectionStatus.DEVICE_DISCONNECTED;
                    ConnectionEvent event = new ConnectionEvent();
                    event.setConnected(false);
                    event.setDismissible(false);
                    event.setCode(1007);
                    event.setMessage("Bluetooth connection lost. Please try again.");
                    ThreadUtils.postToEventBus(event);
                }
                break;
            default:
                break;
        }
    }

}
