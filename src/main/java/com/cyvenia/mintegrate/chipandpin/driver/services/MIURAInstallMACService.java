/*
 * Installs MAC data on the card reader over Bluetooth, driven by events. start connects if needed
 * and asks the reader for its configuration, and the KSN found in the reply is passed to the
 * listener. setMacConfig, called with the MAC config data and an smac file path, writes them as
 * two terminal files one after the other through MIURAWriteFileService. A SetModeRequest then
 * resets the reader, and the next successful TransactionResult completes the service. The state
 * field ties these steps together, since every reply arrives in the same
 * onEvent(TransactionResult) handler.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.bluetooth.BluetoothHandler;
import com.cyvenia.mintegrate.chipandpin.driver.dto.ContextHolder;
import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.event.ConnectionEvent;
import com.cyvenia.mintegrate.chipandpin.driver.request.ReadConfigRequest;
import com.cyvenia.mintegrate.chipandpin.driver.request.RequestPacket;
import com.cyvenia.mintegrate.chipandpin.driver.request.SetModeRequest;
import com.cyvenia.mintegrate.chipandpin.driver.request.StoreDataRequest;
import com.cyvenia.mintegrate.chipandpin.driver.response.TransactionResult;
import com.cyvenia.mintegrate.chipandpin.driver.tlv.TlvNode;
import com.cyvenia.mintegrate.chipandpin.driver.util.DebugLog;
import com.cyvenia.mintegrate.chipandpin.driver.util.TextFormatter;
import com.cyvenia.mintegrate.chipandpin.driver.util.ThreadUtils;
import com.cyvenia.mintegrate.chipandpin.driver.util.TimerManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MIURAInstallMACService extends BaseEventService implements
        TimerManager.TimeoutListener, MIURAWriteFileService.WriteFileListener {

    private final String TAG = MIURAInstallMACService.class.getSimpleName();
    private MIURAWriteFileService fileWriter;
    private BluetoothHandler bluetoothHandler;
    /**
     * Pending writes keyed by terminal file name; the value for mac.cfg is the data itself, while
     * for any other name it is a local file path that writeNextFile reads.
     */
    private HashMap<String, String> filesToWrite = new HashMap<>();
    onEventListener listener;
    /**
     * Tells onEvent(TransactionResult) which request a reply answers: GET_KSN for the config read
     * and HARD_RESET for the reset; COMPLETE marks a service that has ended through an error or a
     * lost connection.
     */
    private MacServiceState state;

    enum MacServiceState {
        MAC_EVENT_NONE,
        MAC_EVENT_GET_KSN,
        MAC_EVENT_STREAM_FILES,
        MAC_EVENT_HARD_RESET,
        MAC_EVENT_COMPLETE
    }

    public MIURAInstallMACService(onEventListener listener) {
        super();
        this.listener = listener;
        state = MacServiceState.MAC_EVENT_NONE;
    }

    // read the contents of the file into a byte[] buffer
    private String readFile(String fileName) {

        File file = null;
        try {
            file = new File(fileName);
            ByteBuffer contents = ByteBuffer.allocate((int) file.length());
            FileInputStream inputStream = new FileInputStream(file);
            inputStream.read(contents.array());
            inputStream.close();
            return new String(contents.array());
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        MIURAError error = new MIURAError();
        error.setErrorCode(10002);
        error.setErrorMessage("File not found to read");
        listener.onError(error);

        return null;
    }

    /**
     * Fetches the shared handler again rather than using the field and sends the packet; a timer
     * is started only when waitForResponse is set, the default one for 0 seconds and otherwise one
     * of timeoutSec. Every call in this class passes false.
     */
    private void sendRequest(RequestPacket request, boolean waitForResponse, int timeoutSec) {

        BluetoothHandler bluetoothHandler = BluetoothHandler.getBluetoothHandler(ContextHolder.getContext(), listener);
        bluetoothHandler.sendCommand(request.toBytes());

        if (waitForResponse) {
            DebugLog.log(TAG, "Add timer - send command");
            if (timeoutSec == 0) {
                TimerManager.scheduleDefault();
            } else {
                TimerManager.scheduleWithTimeout(timeoutSec);
            }
        }
    }

    private void requestKsn() {

        // The state is set before sending so that the reply, handled in
        // onEvent(TransactionResult), is read as the KSN answer.
        state = MacServiceState.MAC_EVENT_GET_KSN;
        sendRequest(new ReadConfigRequest(), false, 0);
    }

    // write the next pending MAC file onto the terminal
    private void writeNextFile() {
        // Takes only the first pending name in iteration order and breaks after it;
        // onCompleteWriteFile calls back here for the next one, and an empty map does nothing.
        if (filesToWrite.size() > 0) {

            for (String key : filesToWrite.keySet()) {
                final String fileName = key;
                DebugLog.log(TAG, " Start writing file,  progress: " + fileName);

                fileWriter = new MIURAWriteFileService(fileName, bluetoothHandler, this);
                String charsToMatch = "mac.cfg";
                String result = new String(fileName);

                // mac.cfg, matched case-insensitively, is passed on with its stored data through
                // writeFile; any other name has its value read from disk and sent as text with
                // writeString.
                if (result.compareToIgnoreCase(charsToMatch) == 0) {
                    fileWriter.writeFile(fileName, filesToWrite.get(fileName));
                } else {
                    // If readFile fails it has already reported 10002, and the service ends
                    // without writing.
                    String value = readFile(filesToWrite.get(fileName));
                    if (value == null) {
                        state = MacServiceState.MAC_EVENT_COMPLETE;
                        TimerManager.cancelAll();
                        unregister();
                        break;
                    }
                    fileWriter.writeString(fileName, value);
                }
                break;
            }
        }
    }

    private void resetDevice() {
        SetModeRequest command = new SetModeRequest(false);
        // Enters HARD_RESET only when the reset is actually sent to a connected reader; otherwise
        // the connection loss is reported on the main thread.
        if (bluetoothHandler != null && bluetoothHandler.isMuiraDeviceConnected()) {
            DebugLog.log(TAG, "!!!RESET DEVICE!!!");
            state = MacServiceState.MAC_EVENT_HARD_RESET;
            bluetoothHandler.sendCommand(command.toBytes());
        } else {
            ThreadUtils.runOnMainThread(new MacConnectionLostTask(MIURAInstallMACService.this));
        }
    }

    public void start() {

        bluetoothHandler = BluetoothHandler.getBluetoothHandler(ContextHolder.getContext(), listener);

        // If iteratePairedDevice returns false, start does nothing and makes no callback.
        if (bluetoothHandler.iteratePairedDevice()) {
            if (bluetoothHandler.isMiuraDeviceFound() == false) {

                if (listener != null) {
                    MIURAError error = new MIURAError();
                    error.setErrorCode(10009);
                    error.setErrorMessage("Card reader not paired.");
                    listener.onError(error);
                }
            } else {
                // Registers for events before connecting, so the ConnectionEvent from
                // connectToDevice can reach onEvent.
                register(100);
                if (bluetoothHandler.isMuiraDeviceConnected() == false) {
                    bluetoothHandler.connectToDevice();
                } else {
                    requestKsn();
                }
            }
        }
    }

    /**
     * With a null error, both files are queued and writing begins; any other error ends the
     * service instead.
     */
    public void setMacConfig(String macConfig, String smac, MIURAError argError) {

        if (argError == null) {
            state = MacServiceState.MAC_EVENT_STREAM_FILES;

            // Write MAC files to the terminal.
            filesToWrite.put("mac.cfg", macConfig);
            // Both entries are in place before the first write, and a repeated call replaces the
            // values of any entries still pending.
            filesToWrite.put("mac.cfg.smac", smac);

            writeNextFile();
        } else {
            state = MacServiceState.MAC_EVENT_COMPLETE;
            TimerManager.cancelAll();
            unregister();

            // Ends the service first, then sends a MAC Error text to the reader and passes the
            // given error on to the listener.
            StoreDataRequest command = new StoreDataRequest(TextFormatter.formatLines("MAC Error"));
            sendRequest(command, false, 0);

            listener.onError(argError);
        }
    }

    /**
     * Unregisters and cancels timers, and closes the Bluetooth link only when asked; the state
     * field is left unchanged.
     */
    public void stop(boolean closeConnection) {
        super.unregister();
        TimerManager.cancelAll();
        if (bluetoothHandler != null) {
            if (closeConnection) {
                bluetoothHandler.closeBluetoothConnection();
            }
        }
    }

    // ignore timer callbacks
    @Override
    public void onTimerComplete() {
    }

    // this is the finish callback from MIURAWriteFileService when it has successfully loaded a file to
    // the terminal
    @Override
    public void onCompleteWriteFile(String fileName) {

        // Removes the finished file so writeNextFile moves on; once both files are gone the reader
        // is reset, and its reply completes the service.
        if (filesToWrite != null) {
            filesToWrite.remove(fileName);
            fileWriter.reset();
            fileWriter = null;
        }

        if (!filesToWrite.isEmpty()) {
            writeNextFile();
        } else {
            resetDevice();
        }
    }

    // a write error ends the service and is passed on to the listener
    @Override
    public void onErrorWriteFile(MIURAError error) {
        state = MacServiceState.MAC_EVENT_COMPLETE;
        TimerManager.cancelAll();
        unregister();
        if (listener != null) {
            listener.onError(error);
        }
    }

    // write progress is not reported by this service
    @Override
    public void onProgress(float progress) {
    }

    @Override
    public void onEvent(ConnectionEvent event) {
        EventBus.getDefault().cancelEventDelivery(event);
        // On connect, the KSN request is sent only when a listener is set; on failure the service
        // ends and the link is closed before the connection error is passed on.
        if (event.isConnected()) {

            if (listener != null) {
                listener.onCardReaderConnected();
                requestKsn();
            }
        } else {

            super.unregister();
            TimerManager.cancelAll();

            state = MacServiceState.MAC_EVENT_COMPLETE;

            bluetoothHandler.closeBluetoothConnection();
            if (listener != null) {

                MIURAError error = new MIURAError();
                error.setErrorCode(event.getCode());
                error.setErrorMessage(event.getMessage());
                listener.onError(error);
            }

        }
    }

    @Override
    public void onEvent(TransactionResult event) {
        DebugLog.log(TAG, "onEvent: ");
        EventBus.getDefault().cancelEventDelivery(event);

        // Results flagged as errors are consumed with no action in any state.
        if (event.isError() == false) {

            TlvNode requestInfo;

            switch (state) {
                case MAC_EVENT_GET_KSN:

                    requestInfo = event.getRequestInfo();
                    if (requestInfo != null) {

                        // Only replies with the EE tag are read; their children form a flat list
                        // in which the KSN follows the DFAE03 entry, so a list [.., DFAE03, x, ..]
                        // reports x.
                        switch (requestInfo.getTagValue()) {
                            case EE:
                                ArrayList<String> responseValue = requestInfo.getChildren();

                                try {
                                    if (responseValue != null) {
                                        if (responseValue.contains("DFAE03")) {
                                            // If DFAE03 is the last child, get throws
                                            // IndexOutOfBoundsException, which the catch below
                                            // absorbs.
                                            String ksn = responseValue.get(responseValue.indexOf("DFAE03") + 1);
                                            listener.onGetKSN(ksn);
                                        }
                                    }
                                } catch (RuntimeException e) {
                                    // malformed response: no KSN is reported
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case MAC_EVENT_HARD_RESET:

                    // In HARD_RESET any successful result counts as the reply to the reset and
                    // completes the service.
                    listener.onCompleteMacService();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Callbacks for the MAC install: the KSN read from the reader, and the end of the service
     * after the reset.
     */
    public interface onEventListener extends BaseDriverListener {

        void onGetKSN(String ksn);
        void onCompleteMacService();

    }
}
