/*
 * Copies a map of terminal file names to local file paths, connects to the card reader over
 * Bluetooth if needed, and writes the files to it one at a time through MIURAWriteFileService. The
 * write callbacks drive the sequence: each finished file is removed from the pending map and the
 * next one is started. Once the map is empty, a SetModeRequest resets the reader. The
 * TransactionResult that arrives while in the hard-reset state completes the install. Progress,
 * success, write-error and connection-loss reports are run on the main thread through ThreadUtils.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.bluetooth.BluetoothHandler;
import com.cyvenia.mintegrate.chipandpin.driver.dto.ContextHolder;
import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.event.ConnectionEvent;
import com.cyvenia.mintegrate.chipandpin.driver.request.SetModeRequest;
import com.cyvenia.mintegrate.chipandpin.driver.request.StoreDataRequest;
import com.cyvenia.mintegrate.chipandpin.driver.response.TransactionResult;
import com.cyvenia.mintegrate.chipandpin.driver.util.DebugLog;
import com.cyvenia.mintegrate.chipandpin.driver.util.TextFormatter;
import com.cyvenia.mintegrate.chipandpin.driver.util.ThreadUtils;
import com.cyvenia.mintegrate.chipandpin.driver.util.TimerManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

public class MIURAInstallConfigureFilesService extends BaseEventService implements
        TimerManager.TimeoutListener, MIURAWriteFileService.WriteFileListener {

    private final String TAG = MIURAInstallConfigureFilesService.class.getSimpleName();
    /**
     * Share of totalBytes finished so far, growing from 0; onProgress adds each file's size over
     * totalBytes when that file reaches 100 percent.
     */
    float progress;
    /**
     * Sum of the on-disk sizes of the files to install, counted in startFileInstall; paths that do
     * not exist add nothing.
     */
    int totalBytes;
    MIURAInstallConfigureFilesListener listener;
    private MIURAWriteFileService fileWriter;
    private BluetoothHandler bluetoothHandler;
    /**
     * Pending files, keyed by terminal file name with the local path as value; entries are removed
     * as each write completes, so an empty map means every file has been written.
     */
    private HashMap<String, String> filesToWrite;
    /**
     * Initial while files are being written and HardReset once the reset command is sent; only in
     * HardReset does a TransactionResult finish the install.
     */
    private static ConfigFileServiceState state;

    private enum ConfigFileServiceState {
        MIURAInstallConfigFileServiceStateInitial,
        MIURAInstallConfigFilesServiceStateHardReset
    }

    public MIURAInstallConfigureFilesService(MIURAInstallConfigureFilesListener listener) {
        super();
        this.listener = listener;
    }

    private void startInstall() {
        // Resets the phase so that a TransactionResult arriving during the writes is ignored, then
        // sends the status text to the reader in a StoreDataRequest before the first write.
        state = ConfigFileServiceState.MIURAInstallConfigFileServiceStateInitial;
        sendMessage("Installing-Updates");
        writeNextFile();
    }

    /**
     * Creates a fresh writer for each file, with this service as its listener, and passes it the
     * local path stored under fileName.
     */
    void writeFile(String fileName) {
        fileWriter = new MIURAWriteFileService(fileName, bluetoothHandler, this);
        DebugLog.log(TAG, "Writing file: " + fileName);
        fileWriter.writeFile(fileName, filesToWrite.get(fileName));
    }

    private void writeNextFile() {
        if (filesToWrite.size() > 0) {
            // Only the first key in the map's iteration order is used; the loop breaks after
            // handing it to InstallFileRunnable on a separate thread, and onCompleteWriteFile
            // chooses the next file the same way.
            for (String key : filesToWrite.keySet()) {
                final String fileName = key;

                ThreadUtils.startThread(new InstallFileRunnable(MIURAInstallConfigureFilesService.this, fileName));
                break;
            }
        } else {
            // all files written: stop listening and report success on the main thread
            unregister();
            DebugLog.log(TAG, "File writing complete");

            ThreadUtils.runOnMainThread(new InstallSuccessTask(MIURAInstallConfigureFilesService.this));
        }
    }

    private void sendMessage(String message) {
        byte[] bytes = new StoreDataRequest(TextFormatter.formatLines(message)).toBytes();
        bluetoothHandler.sendCommand(bytes);
    }

    /**
     * Sends SetModeRequest(false) and enters HardReset only when the reader is still connected,
     * and the install then completes on the reader's TransactionResult; if the link is gone, a
     * connection-lost report is posted instead and the state stays as it was.
     */
    private void resetDevice() {
        SetModeRequest command = new SetModeRequest(false);
        if (bluetoothHandler != null && bluetoothHandler.isMuiraDeviceConnected()) {
            DebugLog.log(TAG, "!!!RESET DEVICE!!!");
            state = ConfigFileServiceState.MIURAInstallConfigFilesServiceStateHardReset;
            bluetoothHandler.sendCommand(command.toBytes());
        } else {

            ThreadUtils.runOnMainThread(new InstallConnectionLostTask(MIURAInstallConfigureFilesService.this));
        }
    }

    public void startFileInstall(HashMap<String, String> files) {

        // A null map is ignored without any callback to the listener.
        if (files == null) {
            return;
        }
        bluetoothHandler = BluetoothHandler.getBluetoothHandler(ContextHolder.getContext(), listener);
        // When no MIURA device is found, the listener is told on the main thread and nothing is
        // registered or written.
        if (bluetoothHandler.isMiuraDeviceFound() == false) {

            ThreadUtils.runOnMainThread(new InstallNotPairedTask(MIURAInstallConfigureFilesService.this));
            return;
        }
        // Registers for events before any connection attempt, so the ConnectionEvent from
        // connectToDevice can reach onEvent.
        register(100);
        // Works on a copy, so removing finished entries leaves the caller's map as it was.
        filesToWrite = new HashMap<>(files);

        final Iterator<String> iterator = filesToWrite.keySet().iterator();


        DebugLog.log(TAG, "Initiate Streaming:");
        // Adds up the sizes of the existing local files into totalBytes, the denominator for
        // overall progress.
        while (iterator.hasNext()) {

            final String key = iterator.next();
            final String value = filesToWrite.get(key);
            File file = new File(value);

            if (file.exists()) {
                totalBytes += (int) file.length();
                DebugLog.log(TAG, "Files: " + key);
            }
        }

        // If the reader is not yet connected, the install continues from onEvent(ConnectionEvent)
        // once the connection succeeds.
        if (bluetoothHandler.isMuiraDeviceConnected() == false) {
            bluetoothHandler.connectToDevice();
        } else {
            startInstall();
        }
    }


    /**
     * Stops the install: optionally closes the Bluetooth link, resets any writer in progress,
     * drops all pending files and unregisters from events.
     */
    public void cancel(boolean closeConnection) {
        if (closeConnection) {
            if (bluetoothHandler != null) {
                bluetoothHandler.closeBluetoothConnection();
            }
        }
        if (fileWriter != null) {
            fileWriter.reset();
        }
        if (filesToWrite != null && filesToWrite.size() > 0) {
            filesToWrite.clear();
        }
        unregister();
    }

    // ignore timer callbacks
    @Override
    public void onTimerComplete() {
    }

    // this is the finish callback from MIURAWriteFileService when it has successfully loaded a file to
    // the terminal
    @Override
    public void onCompleteWriteFile(String fileName) {

        DebugLog.log(TAG, "Finished writing: " + fileName);

        // The finished entry is removed before the next file is chosen so writeNextFile cannot
        // pick it again; the writer is reset and dropped because writeFile builds a new one each
        // time.
        if (filesToWrite != null) {
            filesToWrite.remove(fileName);
            fileWriter.reset();
            fileWriter = null;
            if (filesToWrite.size() == 0) {
                resetDevice();
            } else {
                writeNextFile();
            }
        }
    }

    // forward the error callback from MIURAWriteFileService
    @Override
    public void onErrorWriteFile(MIURAError error) {

        if (listener != null) {

            ThreadUtils.runOnMainThread(new InstallErrorTask(MIURAInstallConfigureFilesService.this, error));
        }
        cancel(false);
    }

    @Override
    public void onEvent(ConnectionEvent event) {

        // Stops the event bus from delivering this connection event to any other subscriber.
        EventBus.getDefault().cancelEventDelivery(event);
        if (event.isConnected()) {

            listener.onCardReaderConnected();
            startInstall();
        } else {
            // connection failed: stop listening, cancel the file writer and report the error
            unregister();

            if (fileWriter != null) {
                fileWriter.reset();
            }

            bluetoothHandler.closeBluetoothConnection();

            MIURAError error = new MIURAError();
            error.setErrorCode(event.getCode());
            error.setErrorMessage(event.getMessage());
            listener.onError(error);
        }
    }

    @Override
    public void onProgress(float progressPercent) {
        // Reports the size of the file being written and its percent on the main thread; the size
        // comes from the first key in iteration order, which is the key writeNextFile chose while
        // the map is unchanged. At 100 percent the file's share is added to progress, so a 400
        // byte file out of 1000 total adds 0.4.
        int total_size = 0;
        String value;
        File file;
        Iterator<String> iterator = filesToWrite.keySet().iterator();
        if (iterator.hasNext()) {
            final String key = iterator.next();
            value = filesToWrite.get(key);
            file = new File(value);
            if (file.exists()) {
                total_size = (int) file.length();
            }
        }

        ThreadUtils.runOnMainThread(new InstallProgressTask(MIURAInstallConfigureFilesService.this, total_size, progressPercent));

        if (progressPercent == 1) {
            progress += ((progressPercent * total_size) / totalBytes);
        }
    }

    // after the hard reset, let the listener know that the configure files has completed
    @Override
    public void onEvent(TransactionResult event) {
        DebugLog.log(TAG, "onEvent");
        EventBus.getDefault().cancelEventDelivery(event);

        // Only the result that follows the reset command counts; in the Initial state the event is
        // consumed and ignored.
        if (state == ConfigFileServiceState.MIURAInstallConfigFilesServiceStateHardReset) {
            unregister();

            ThreadUtils.runOnMainThread(new InstallCompleteTask(MIURAInstallConfigureFilesService.this));
        }
    }

    public interface MIURAInstallConfigureFilesListener extends BaseDriverListener {
        void onProgress(float progress);

        void onComplete();
    }
}
