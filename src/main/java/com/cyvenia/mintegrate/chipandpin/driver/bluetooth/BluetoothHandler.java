/*
 * Finds a paired card reader among the bonded Bluetooth devices, connects to it and writes
 * commands to it. One shared instance keeps the connection, device, listener and status in static
 * fields. The usual order is getBluetoothHandler(context, listener), then iteratePairedDevice() to
 * pick the device, then connectToDevice(). The BluetoothConnection reports back through the
 * main-thread ConnectionHandler, which sends a set-mode request once the link is up. The reader's
 * reply arrives as a TransactionResult in onEvent, where an E1 tag posts the packet-confirmed
 * message that marks the status connected. shutDown() stops the connection and clears the static
 * state, so the next getBluetoothHandler(context, listener) call builds a new instance.
 */
package com.cyvenia.mintegrate.chipandpin.driver.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.cyvenia.mintegrate.chipandpin.driver.dto.ContextHolder;
import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.response.TransactionResult;
import com.cyvenia.mintegrate.chipandpin.driver.services.BaseDriverListener;
import com.cyvenia.mintegrate.chipandpin.driver.services.BaseEventService;
import com.cyvenia.mintegrate.chipandpin.driver.tlv.TlvNode;
import com.cyvenia.mintegrate.chipandpin.driver.util.DebugLog;
import com.cyvenia.mintegrate.chipandpin.driver.util.ThreadUtils;

import de.greenrobot.event.EventBus;

import java.util.Locale;
import java.util.Set;

/**
 * BluetoothHandler - Manages low-level communication with the Bluetooth device.
 */
public class BluetoothHandler extends BaseEventService {

    private static final String LOG_TAG = "BluetoothHandler";

    public static final int MUIRA_COMMAND_SEND = 1;
    public static final int MUIRA_COMMAND_READ = 2;
    public static final int MUIRA_DEVICE_CONNECTED = 3;
    public static final int MUIRA_DEVICE_CONNECT_UNSUCCESSFULL = 4;
    public static final int MUIRA_DEVICE_DISCONNECTED = 5;
    /**
     * Only ConnectionHandler handles this message, and it matches it there as the literal 6, so
     * the two values must stay equal.
     */
    private static final int MSG_PACKET_CONFIRMED = 6;

    /**
     * Package-private so ConnectionHandler can reach the live instance; shutDown sets it back to
     * null.
     */
    static BluetoothHandler instance;
    static BaseDriverListener listener;
    /**
     * Shared with ConnectionHandler, which moves it through CONNECTING, CONNECTED,
     * CONNECTION_FAILED and DISCONNECTED as messages arrive.
     */
    static ConnectionStatus connectionStatus;

    /**
     * Static, so there is at most one connection across instances; connectToDevice will not start
     * another while this is non-null.
     */
    private static BluetoothConnection connection = null;
    /**
     * Set by iteratePairedDevice and handed to the BluetoothConnection in connectToDevice.
     */
    private static BluetoothDevice device = null;
    private boolean receiverRegistered;
    private BluetoothAdapter adapter = null;
    /**
     * Bound to the main looper, so connection messages are handled on the main thread whichever
     * thread the connection posts them from.
     */
    final Handler handler = new ConnectionHandler(this, Looper.getMainLooper());
    private final BroadcastReceiver disconnectReceiver = new DisconnectReceiver(this);

    ResponseParser responseParser;

    /**
     * Resets the shared status to NONE each time a new instance is built.
     */
    private BluetoothHandler(Context context) {
        adapter = BluetoothAdapter.getDefaultAdapter();
        responseParser = new ResponseParser();
        connectionStatus = ConnectionStatus.DEVICE_STATUS_NONE;
    }

    /**
     * Check if the device is a Miura device by its Bluetooth class and its name.
     *
     * @param bluetoothDevice device to be validated
     * @return true if device is Muira, false otherwise
     */
    private boolean isMiuraDevice(BluetoothDevice bluetoothDevice) {
        // Both the class and a name match are required. A device with a null Bluetooth class or a
        // null name is not treated as a Miura device.
        if (bluetoothDevice.getBluetoothClass() == null || bluetoothDevice.getName() == null) {
            return false;
        }
        int deviceClass = bluetoothDevice.getBluetoothClass().getMajorDeviceClass();
        int deviceSubClass = bluetoothDevice.getBluetoothClass().getDeviceClass();
        String deviceName = bluetoothDevice.getName().toLowerCase(Locale.getDefault());
        // Because && binds tighter than ||, "miura" counts only when "poszle" is absent, while
        // each other substring counts on its own. For example "Miura 123" is accepted and "miura
        // poszle" is rejected.
        return deviceClass == 1280 &&
                deviceSubClass == 1304 &&
                (deviceName.contains("mint") ||
                        deviceName.contains("mintmpos") ||
                        deviceName.contains("myob") ||
                        deviceName.contains("miura") && !deviceName.contains("poszle") ||
                        deviceName.contains("paydirect") ||
                        deviceName.contains("payclip") ||
                        deviceName.contains("mobile pos") ||
                        deviceName.contains("nets"));
    }



    /**
     * Check if the device has a Bluetooth adapter.
     *
     * @return true if device has a bluetooth adapter, false otherwise
     */
    private boolean hasAdapter() {
        return adapter != null;
    }

    /**
     * Check if the bluetooth is enabled.
     *
     * @return true if bluetooth is enabled, false otherwise
     */
    private boolean isBluetoothEnabled() {
        if (!hasAdapter()) {
            return false;
        } else {
            return adapter.isEnabled();
        }
    }

    public static BluetoothHandler getBluetoothHandler() {
        return instance;
    }

    /**
     * Creates the instance only once but replaces the listener on every call, so later error
     * reports go to the most recent listener.
     */
    public static BluetoothHandler getBluetoothHandler(Context appContext, BaseDriverListener responseListener) {
        if (instance == null) {
            instance = new BluetoothHandler(appContext);
        }
        listener = responseListener;
        return instance;
    }

    private void openBluetoothSettings() {
        if (adapter == null) {
            throw new UnsupportedOperationException("This device does not support bluetooth");
        }
        if (!isBluetoothEnabled()) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
            ContextHolder.getContext().startActivity(intent);
        }
    }

    private Set<BluetoothDevice> getBondedDevices() {
        if (adapter != null) {
            return adapter.getBondedDevices();
        } else {
            return null;
        }
    }

    /**
     * Returns the first bonded device, in the set's iteration order, that passes isMiuraDevice.
     * Devices with no Bluetooth class are skipped, and null comes back when none match or there is
     * no adapter.
     */
    private BluetoothDevice findMiuraDevice() {
        BluetoothDevice miuraDevice = null;
        Set<BluetoothDevice> bondedDevices = getBondedDevices();
        if (bondedDevices != null && bondedDevices.size() != 0) {
            if (bondedDevices.size() > 0) {
                for (BluetoothDevice bondedDevice : bondedDevices) {
                    if (bondedDevice.getBluetoothClass() == null) {
                        continue;
                    }
                    int deviceClass = bondedDevice.getBluetoothClass().getMajorDeviceClass();
                    int deviceSubClass = bondedDevice.getBluetoothClass().getDeviceClass();

                    DebugLog.log(LOG_TAG, "-------------------------\n");
                    DebugLog.log(LOG_TAG, "Address: " + bondedDevice.getAddress());
                    DebugLog.log(LOG_TAG, "bt class " + bondedDevice.getBluetoothClass().toString());
                    DebugLog.log(LOG_TAG, "major device class: " + deviceClass);
                    DebugLog.log(LOG_TAG, "device class: " + deviceSubClass);
                    DebugLog.log(LOG_TAG, "Name: " + bondedDevice.getName());
                    if (isMiuraDevice(bondedDevice)) {
                        // Muira device found
                        return bondedDevice;
                    }
                    DebugLog.log(LOG_TAG, "-------------------------\n");
                }
            }
        }
        return miuraDevice;
    }

    /**
     * The disconnect receiver is removed only if connectToDevice registered it, because
     * unregistering a receiver that was never registered throws. After this, getBluetoothHandler()
     * with no arguments returns null.
     */
    final void shutDown() {
        DebugLog.log(LOG_TAG, "shutDownBT");
        unregister();
        if (connection != null) {
            connection.stop();
            connection = null;
        }
        instance = null;
        device = null;
        connectionStatus = ConnectionStatus.DEVICE_STATUS_NONE;
        if (receiverRegistered) {
            ContextHolder.getContext().unregisterReceiver(disconnectReceiver);
        }
        receiverRegistered = false;

        responseParser.stop();
    }

    public void closeBluetoothConnection() {
        DebugLog.log(LOG_TAG, "closeBluetoothConnection");
        shutDown();
    }

    /**
     * Returns false and does nothing if a connection already exists, so shutDown must run before
     * reconnecting. The ACL-disconnect receiver is registered before connecting, so a drop during
     * the handshake is caught. The device comes from an earlier iteratePairedDevice call.
     */
    public boolean connectToDevice() {
        if (connection != null) {
            return false;
        } else {
            connectionStatus = ConnectionStatus.DEVICE_CONNECTING;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            receiverRegistered = true;
            ContextHolder.getContext().registerReceiver(disconnectReceiver, intentFilter);
            connection = new BluetoothConnection(handler, device);
            connection.connect();
            return true;
        }
    }

    public String getDeviceName() {
        if (device != null) {
            return device.getName();
        }
        return null;
    }

    public boolean isMiuraDeviceFound() {
        return device != null;
    }

    /**
     * Counts CONNECTING as connected too, so this is true from connectToDevice until the link
     * fails or is lost.
     */
    public boolean isMuiraDeviceConnected() {
        if (connectionStatus == null) {
            return false;
        }
        if (connectionStatus == ConnectionStatus.DEVICE_CONNECTED || connectionStatus == ConnectionStatus.DEVICE_CONNECTING) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true only when a matching bonded device was found; every failure goes to
     * listener.onError, so a listener must have been set through getBluetoothHandler(context,
     * listener). If there are bonded devices but none match, device is reset to null. If there are
     * none, the earlier device is kept but false is still returned.
     */
    public boolean iteratePairedDevice() {
        boolean isErrorOccurred = true;
        if (!hasAdapter()) {
            MIURAError miuraError = new MIURAError();
            miuraError.setErrorCode(10009);
            miuraError.setErrorMessage("This device does not support bluetooth");
            listener.onError(miuraError);
        } else if (!isBluetoothEnabled()) {
            MIURAError miuraError = new MIURAError();
            miuraError.setErrorCode(1002);
            miuraError.setErrorMessage("Please turn on bluetooth.");
            listener.onError(miuraError);
        } else {
            boolean isDeviceNotFound = true;
            Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
            if (bondedDevices != null && bondedDevices.size() != 0) {
                device = findMiuraDevice();
                if (device != null) {
                    isDeviceNotFound = false;
                }
            } else {
                DebugLog.log(LOG_TAG, "No bonded devices - Please pair first.");
            }
            if (isDeviceNotFound) {
                MIURAError miuraError = new MIURAError();
                miuraError.setErrorCode(10009);
                miuraError.setErrorMessage("Card reader not paired.");
                listener.onError(miuraError);
            } else {
                isErrorOccurred = false;
            }
        }
        return !isErrorOccurred;
    }

    /**
     * Until the status is CONNECTED, each TransactionResult counts as part of the handshake. Its
     * delivery is cancelled so later subscribers don't see it, and an E1 reply unregisters this
     * service and posts MSG_PACKET_CONFIRMED to the handler. Once connected, the next event only
     * unregisters it.
     */
    @Override
    public void onEvent(final TransactionResult event) {
        DebugLog.log(LOG_TAG, "onEvent: ");
        if (connectionStatus == ConnectionStatus.DEVICE_CONNECTED) {
            unregister();
        } else {
            EventBus.getDefault().cancelEventDelivery(event);
            TlvNode metaInfo = event.getRequestInfo();
            if (metaInfo != null) {
                TlvNode.TagValue tagValue = metaInfo.getTagValue();
                switch (tagValue) {
                    case E1:
                        unregister();
                        handler.obtainMessage(MSG_PACKET_CONFIRMED).sendToTarget();
                        break;
                }
            }
        }
    }

    /**
     * With no connection the command is dropped and, if a listener is set, a connection-lost error
     * is reported on the main thread.
     */
    public void sendCommand(byte[] command) {
        if (connection == null) {
            if (listener != null) {
                ThreadUtils.runOnMainThread(new ConnectionLostCallback(this));
            }
        } else {
            connection.write(command);
        }
    }

    enum ConnectionStatus {
        DEVICE_STATUS_NONE,
        DEVICE_CONNECTED,
        DEVICE_DISCONNECTED,
        DEVICE_CONNECTING,
        DEVICE_CONNECTION_FAILED
    }

}
