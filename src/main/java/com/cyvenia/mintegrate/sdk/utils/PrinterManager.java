/*
 * Manages Bluetooth receipt printers through one shared instance, which init builds and
 * getInstance returns (null before init). It lists paired printers allowed by the
 * "authorizedPrinterModels" user setting and picks a driver from the device name on connect.
 * Printer events go through a Handler to PrinterMessageHandler, which calls the PrinterCallback. A
 * status reply arrives as message 15, is checked in checkPrinterReady, and comes back as message
 * 10 or 14.
 */
package com.cyvenia.mintegrate.sdk.utils;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvenia.mintegrate.android.printer.BasePrinter;
import com.cyvenia.mintegrate.android.printer.BluetoothPrinterService;
import com.cyvenia.mintegrate.android.printer.ConnectionState;
import com.cyvenia.mintegrate.android.printer.MptPrinter;
import com.cyvenia.mintegrate.android.printer.PrinterInfo;
import com.cyvenia.mintegrate.android.printer.WoosimPrinter;
import com.cyvenia.mintegrate.android.printer.protocol.PrinterResponse;
import com.cyvenia.mintegrate.core.models.UserSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PrinterManager {
    private static PrinterManager instance;
    private List<String> authorizedModels;
    private String deviceName;
    private BluetoothPrinterService bluetoothManager;
    private Context context;
    BasePrinter printer;
    PrinterCallback callback;

    /**
     * Created without a Looper, so the Handler binds to the looper of the thread that builds the
     * manager, and printer messages are handled on that thread.
     */
    private Handler handler = new Handler(new PrinterMessageHandler(this));

    private PrinterManager(Context context, PrinterCallback callback) {
        this.context = context;
        this.callback = callback;
        // The Bluetooth service gets the same handler, so its events follow the same path.
        this.bluetoothManager = new BluetoothPrinterService(context, handler);
    }

    public static void init(Context context, PrinterCallback callback) {
        // Each call replaces the previous instance and callback.
        instance = new PrinterManager(context, callback);
    }

    void checkPrinterReady(byte[] data) {
        Message message;
        // A ready reply becomes message 10 without a "checkStatus" flag, so PrinterMessageHandler
        // passes it to the callback instead of asking for status again. Any other reply becomes
        // message 14.
        if (PrinterResponse.isReadyResponse(data)) {
            // printer present
            message = handler.obtainMessage(10);
            Bundle bundle = new Bundle();
            bundle.putString("message", "WOOSIM");
            message.setData(bundle);
        } else {
            // printer not ready
            message = handler.obtainMessage(14);
            Bundle bundle = new Bundle();
            bundle.putString("message", "Printer not ready for printing");
            message.setData(bundle);
        }

        handler.sendMessage(message);
    }

    /**
     * Returns the first setting whose property matches case-insensitively, or null when the
     * settings are null, empty or lack it.
     */
    private UserSetting findSetting(String property) {
        List<UserSetting> configSettings = SdkConfig.getUserSettings();

        if (SdkConfig.getUserSettings() == null) {
            return null;
        }

        if (configSettings == null || configSettings.size() == 0) {
            return null;
        }

        for (UserSetting setting : configSettings) {
            if (setting.getProperty().equalsIgnoreCase(property)) {
                return setting;
            }
        }

        return null;
    }


    public static PrinterManager getInstance() {
        return instance;
    }

    /**
     * Returns an empty list when the setting is missing or blank. Otherwise "a:WOOSIM,b:MPT-II",
     * for example, gives ["WOOSIM", "MPT-II"], with spaces kept as written.
     */
    private List<String> loadAuthorizedModels() {
        String authorizedModels;
        List<String> models = new ArrayList<>();
        UserSetting modelSetting = findSetting("authorizedPrinterModels");
        if (modelSetting == null || modelSetting.getValue() == null || modelSetting.getValue().toString().isEmpty()) {
            return models;
        }

        authorizedModels = modelSetting.getValue().toString();
        if (authorizedModels == null || authorizedModels.isEmpty()) {
            return null;
        }

        // comma-separated "key:model" pairs; the model is the part after the colon
        String[] models_str = authorizedModels.split(",");
        for (String m : models_str) {
            String parts[] = m.split(":");
            models.add(parts[1]);
        }
        return models;
    }

    final boolean isWoosimPrinter() {
        return this.printer instanceof WoosimPrinter;
    }


    public BasePrinter getPrinter() {
        return printer;
    }

    /**
     * Throws a RuntimeException when Bluetooth is off. The driver is chosen by lower-cased name:
     * "woosim" gives a WoosimPrinter sharing the handler, and "mpt-ii" or "sgt" gives an
     * MptPrinter. Any other name leaves the printer field as it was.
     */
    public void connect(String printerAddress) {
        if (!bluetoothManager.isBluetoothEnabled()) {
            throw new RuntimeException("Bluetooth is off, please turn on Bluetooth");
        }

        BluetoothDevice device = bluetoothManager.getDevice(printerAddress);
        String deviceName = device.getName().toLowerCase();
        if (deviceName.contains("woosim")) {
            this.printer = new WoosimPrinter(false, handler, bluetoothManager, device);
        } else if (deviceName.contains("mpt-ii") || deviceName.contains("sgt")) {
            this.printer = new MptPrinter(bluetoothManager, device);
        }

        try {
            this.deviceName = device.getName();
            // The device name is recorded before connecting, and connection errors are printed
            // rather than thrown.
            printer.connect();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reflects the Bluetooth service's connection state, not which driver is set.
     */
    public boolean isConnected() {
        return bluetoothManager != null && bluetoothManager.getState() == ConnectionState.STATE_CONNECTED;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void disconnect() {
        if (printer != null) {
            printer.disconnect();
        }
    }

    public ArrayList<PrinterInfo> getPairedPrinters() {
        ArrayList<PrinterInfo> printerlist = new ArrayList<PrinterInfo>();

        // Allowed models are reloaded from settings on every call.
        authorizedModels = loadAuthorizedModels();
        if(bluetoothManager == null){
            return printerlist;
        }

        Set<BluetoothDevice> pairedDevices = bluetoothManager.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                // Bonded devices without a name are skipped.
                if (device.getName() == null) {
                    continue;
                }
                PrinterInfo printerInfo = new PrinterInfo();
                String deviceName = device.getName().toUpperCase();
                // An exact, case-sensitive list match on the upper-cased name. A device named
                // "Woosim" matches only a model written "WOOSIM".
                if (authorizedModels.contains(deviceName)) {
                    printerInfo.setPrinterModel(deviceName);
                    printerInfo.setPrinterAddress(device.getAddress());
                    printerlist.add(printerInfo);
                }
            }
        }
        return printerlist;
    }

    public interface PrinterCallback {
        void onPrinterMessage(int type, String message);
    }
}
