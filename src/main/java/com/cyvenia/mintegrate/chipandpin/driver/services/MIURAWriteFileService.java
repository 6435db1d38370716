/*
 * Writes a named file onto the device over the Bluetooth handler, either from a local file's bytes
 * (writeFile) or from a string (writeString). Both start by registering for events and sending a
 * truncating select-file request. The reader's chained responses then arrive through onEvent,
 * which steps a small state machine: once the select is acknowledged, each response sends the next
 * chunk of at most 262144 units as a terminal-config request followed by the data. When the offset
 * passes the end, the listener is told the write is complete. Failures reset the service and
 * report a MIURAError to the listener.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.bluetooth.BluetoothHandler;
import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.request.RequestPacket;
import com.cyvenia.mintegrate.chipandpin.driver.request.SelectFileRequest;
import com.cyvenia.mintegrate.chipandpin.driver.request.TerminalConfigRequest;
import com.cyvenia.mintegrate.chipandpin.driver.response.TransactionResult;
import com.cyvenia.mintegrate.chipandpin.driver.tlv.TlvNode;
import com.cyvenia.mintegrate.chipandpin.driver.util.DebugLog;
import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class MIURAWriteFileService extends BaseEventService {

    /**
     * Listeners receive errors, progress fractions between 0 and 1, and the file name on
     * completion.
     */
    public interface WriteFileListener {
        public void onErrorWriteFile(MIURAError error);
        public void onCompleteWriteFile(String fileName);
        public void onProgress(float progress);
    }

    /**
     * Only SelectFile and WriteFile lead to work in onEvent; with Initial the response falls into
     * the default case and is ignored.
     */
    static enum WriteFileState {
        MIURAWriteFileServiceStateInitial,
        MIURAWriteFileServiceStateSelectFile,
        MIURAWriteFileServiceStateWriteFile;
    }

    private WriteFileListener listener;
    private String fileName;
    /**
     * Position of the next chunk, in bytes for a file and in characters for a string. It is
     * advanced by a full chunk each time, so after the last chunk it lands past the end, which is
     * how the next response is recognised as completion.
     */
    private int offset;
    private final int chunkSize = 262144;
    private StringBuffer content;
    /**
     * Static, so the current step is shared by every instance of this service rather than kept per
     * writer.
     */
    private static WriteFileState state;
    /**
     * True selects the binary path in onEvent and false the string path. It also decides which of
     * sendBytes and sendStringChunk actually transmits data.
     */
    private boolean fromString;
    private BluetoothHandler bluetoothHandler;
    /**
     * Holds the whole file read by readFile. writeBinaryChunk takes from it with relative gets, so
     * its position moves forward in step with offset.
     */
    private ByteBuffer buffer;
    private final String tag = MIURAWriteFileService.class.getSimpleName();

    public MIURAWriteFileService(String readerType, BluetoothHandler bluetoothHandler, WriteFileListener listener) {
        this.listener = listener;
        this.bluetoothHandler = bluetoothHandler;
    }

    private ByteBuffer readFile(String fileName) {
        ByteBuffer bytes = null;

        try {
            File file = new File(fileName);
            // Sized from file.length(), so the file must fit in an int-sized buffer; it is read
            // with one call into the buffer's backing array.
            this.buffer = ByteBuffer.allocate((int)file.length());
            FileInputStream stream = new FileInputStream(file);
            stream.read(this.buffer.array());
            stream.close();
            bytes = this.buffer;
        } catch (IOException e) {
            e.printStackTrace();
            this.reset();
            MIURAError error = new MIURAError();
            error.setErrorCode(10002);
            error.setErrorMessage("File not found to read");
            this.listener.onErrorWriteFile(error);
        }

        return bytes;
    }

    /**
     * Sends only while the handler reports a connected device; otherwise it resets and reports
     * code 1007 to the listener.
     */
    private void sendRequest(RequestPacket request) {
        if(this.bluetoothHandler != null && this.bluetoothHandler.isMuiraDeviceConnected()) {
            this.bluetoothHandler.sendCommand(request.toBytes());
        } else {
            this.reset();
            MIURAError error = new MIURAError();
            error.setErrorCode(1007);
            error.setErrorMessage("Bluetooth connection lost. Please try again.");
            this.listener.onErrorWriteFile(error);
        }
    }

    private void setState(WriteFileState newState) {
        state = newState;
    }

    /**
     * Sends raw chunk bytes only in file mode (fromString true). In string mode it does nothing
     * unless the connection is gone, in which case it reports 1007.
     */
    private void sendBytes(byte[] bytes) {
        if(this.bluetoothHandler != null && this.bluetoothHandler.isMuiraDeviceConnected()) {
            if(this.fromString) {
                this.bluetoothHandler.sendCommand(bytes);
            }
        } else {
            this.reset();
            MIURAError error = new MIURAError();
            error.setErrorCode(1007);
            error.setErrorMessage("Bluetooth connection lost. Please try again.");
            this.listener.onErrorWriteFile(error);
        }
    }

    /**
     * Called once after the select is acknowledged and again on each chained response. Example
     * with a 600000-byte file: offset 0 sends 262144 bytes; offset 262144 reports progress 0.437
     * and sends 262144 more; offset 524288 reports 0.874 and, since 786432 is not below 600000,
     * sends the last 75712 bytes flagged as last. The next response finds offset 786432 past the
     * end and completes.
     */
    private void writeBinaryChunk() {
        int totalBuffer = this.buffer.capacity();
        if(offset < totalBuffer) {
            int writeSize;
            boolean lastPacket;
            byte[] chunk;
            if(offset > 0) {
                this.listener.onProgress((float)offset / (float)totalBuffer);
            }

            // The comparison is strict, so when exactly one full chunk remains, as with a
            // 262144-byte file, it goes out as the last packet.
            if(offset + 262144 < totalBuffer) {
                chunk = new byte[262144];
                this.buffer.get(chunk, 0, 262144);
                writeSize = 262144;
                lastPacket = false;
            } else {
                chunk = new byte[totalBuffer - offset];
                this.buffer.get(chunk, 0, totalBuffer - offset);
                writeSize = totalBuffer - offset;
                lastPacket = true;
            }

            TerminalConfigRequest request = new TerminalConfigRequest();
            request.build(offset, writeSize * 2, lastPacket);
            // The request describing the chunk is sent before the chunk's data.
            this.sendRequest(request);
            // Advanced by a full chunk even after the last one, leaving offset past the end.
            offset = offset + 262144;
            this.sendBytes(chunk);
        } else {
            // reset runs before the completion callbacks, so offset and mode are cleared and
            // events unregistered by the time the listener hears of it.
            this.reset();
            this.listener.onProgress(1.0F);
            this.listener.onCompleteWriteFile(this.fileName);
        }

    }

    /**
     * Mirrors sendBytes for string mode: it converts the chunk through HexUtils.stringToBytes and
     * sends only when fromString is false.
     */
    private void sendStringChunk(String chunk) {
        if(this.bluetoothHandler != null && this.bluetoothHandler.isMuiraDeviceConnected()) {
            if(!this.fromString) {
                this.bluetoothHandler.sendCommand(HexUtils.stringToBytes(chunk));
            }
        } else {
            this.reset();
            MIURAError error = new MIURAError();
            error.setErrorCode(1007);
            error.setErrorMessage("Bluetooth connection lost. Please try again.");
            this.listener.onErrorWriteFile(error);
        }
    }

    /**
     * Steps the same way as writeBinaryChunk but over the characters of content, and the request's
     * size is the chunk's character count. For example, a 10-character content goes as one last
     * packet of size 10 at offset 0.
     */
    private void writeStringChunk() {
        int totalBuffer = this.content.length();
        if(this.offset < totalBuffer) {
            int writeSize;
            boolean lastPacket;
            if(offset > 0) {
                this.listener.onProgress((float)this.offset / (float)totalBuffer);
            }

            StringBuffer buffer = new StringBuffer();
            if(offset + 262144 < totalBuffer) {
                buffer.append(this.content.substring(this.offset, this.offset + 262144));
                writeSize = 262144;
                lastPacket = false;
            } else {
                lastPacket = true;
                buffer.append(this.content.substring(this.offset, totalBuffer));
                writeSize = totalBuffer - this.offset;
            }

            TerminalConfigRequest request = new TerminalConfigRequest();
            request.build(this.offset, writeSize, lastPacket);
            this.sendRequest(request);
            this.offset = this.offset + 262144;
            this.sendStringChunk(buffer.toString());
        } else {
            this.reset();
            this.listener.onProgress(1.0F);
            this.listener.onCompleteWriteFile(this.fileName);
        }

    }

    private void selectFile() {
        // The named file is opened in truncate mode before any chunk is written.
        SelectFileRequest request = new SelectFileRequest(SelectFileRequest.SelectFileMode.MIURASelectFilePacketModeTruncate, this.fileName);
        this.sendRequest(request);
    }

    /**
     * Also called from every failure path and on completion; unregistering stops further responses
     * from reaching onEvent.
     */
    public void reset() {
        this.offset = 0;
        this.fromString = false;
        super.unregister();
    }

    /**
     * readFile's null result on failure ends the call, so no select-file request is sent after
     * the error is reported.
     */
    public void writeFile(String fileName, String path) {
        // Setting fromString to true routes the writes through writeBinaryChunk and sendBytes.
        this.fromString = true;
        this.content = new StringBuffer();
        this.fileName = fileName;
        if(this.readFile(path) == null) {
            return;
        }
        super.register(101);
        this.setState(WriteFileState.MIURAWriteFileServiceStateSelectFile);
        this.selectFile();
    }

    /**
     * fromString is left as it is. After construction or reset it is false, which sends the
     * content through writeStringChunk.
     */
    public void writeString(String fileName, String ksnContent) {
        this.content = new StringBuffer();
        this.content.append(ksnContent);
        this.fileName = fileName;
        // Registration and state are set before the select is sent, so that its response is
        // handled by onEvent in the right state.
        super.register(101);
        this.setState(WriteFileState.MIURAWriteFileServiceStateSelectFile);
        this.selectFile();
    }

    @Override
    public void onEvent(TransactionResult result) {
        DebugLog.log(this.tag, "onEvent: ");
        DebugLog.log(this.tag, "state: " + state);
        // Results without the chained flag are only logged and are left for other subscribers.
        if(!result.isChainedFlag()) {
            DebugLog.log(this.tag, "Unsolicited.. Returning");
        } else {
            // Chained results are consumed here, so EventBus delivers them to no further
            // subscribers.
            EventBus.getDefault().cancelEventDelivery(result);
            if(!result.isError()) {
                switch(state) {
                    case MIURAWriteFileServiceStateSelectFile:
                        TlvNode error = result.getRequestInfo();
                        // Only request info tagged SIX_F moves on to writing. Any other reply to
                        // the select leaves the state unchanged and sends nothing.
                        if(error != null && error.getTagValue() == TlvNode.TagValue.SIX_F) {
                            this.setState(WriteFileState.MIURAWriteFileServiceStateWriteFile);
                            if(!this.fromString) {
                                this.writeStringChunk();
                            } else {
                                this.writeBinaryChunk();
                            }
                        }
                        break;
                    // Each later chained success answers the previous chunk and triggers either
                    // the next chunk or completion.
                    case MIURAWriteFileServiceStateWriteFile:
                        if(!this.fromString) {
                            this.writeStringChunk();
                        } else {
                            this.writeBinaryChunk();
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // A failed command resets the service and reports code 2000 to the listener.
                this.reset();
                this.fromString = false;
                MIURAError error1 = new MIURAError();
                error1.setErrorCode(2000);
                error1.setErrorMessage("MIURA Command Fail");
                this.listener.onErrorWriteFile(error1);
            }
        }

    }
}
