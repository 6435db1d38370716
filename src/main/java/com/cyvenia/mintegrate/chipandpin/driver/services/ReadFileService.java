/*
 * Reads a file from the card reader over Bluetooth as a state machine driven by TransactionResult
 * events. readFile stores the handler and callback, creates a fresh buffer, registers on the bus
 * with priority 101 and sends a select-file request. Each chained result then moves the state
 * forward. A select reply tagged SIX_F starts reading at offset 0, and each read reply is appended
 * before the next chunk is requested, until a short reply ends the file. The outcome goes to
 * ReadFileCallback, and the service unregisters when reading ends.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.bluetooth.BluetoothHandler;
import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.request.AbortRequest;
import com.cyvenia.mintegrate.chipandpin.driver.request.ReadRecordRequest;
import com.cyvenia.mintegrate.chipandpin.driver.request.RequestPacket;
import com.cyvenia.mintegrate.chipandpin.driver.request.SelectFileRequest;
import com.cyvenia.mintegrate.chipandpin.driver.response.TransactionResult;
import com.cyvenia.mintegrate.chipandpin.driver.tlv.TlvNode;
import com.cyvenia.mintegrate.chipandpin.driver.util.DebugLog;

import de.greenrobot.event.EventBus;

public class ReadFileService extends BaseEventService {

	public ReadFileService() {
	}

	public interface ReadFileCallback {
		public void onErrorReadFile(MIURAError errorMessage);

		public void onCompleteReadFile(StringBuffer data);
	}

	enum ReadFileState {
		MIURAReadFileServiceStateInitial, MIURAReadFileServiceStateSelectFile, MIURAReadFileServiceStateReadFile
	};

	private BluetoothHandler bluetooth;
	private StringBuffer buffer;
	/**
	 * Static, so this state is shared by every instance and only one read should be running at a
	 * time.
	 */
	private static ReadFileState state;
	private String fileName;
	private ReadFileCallback callback;
	/**
	 * Position of the next read, advanced by half the length of each returned data buffer.
	 */
	private int offset;
	/**
	 * Serves both as the length requested per read and as the cutoff on returned data-buffer
	 * length that marks the last chunk.
	 */
	private final int maxChunk = 128;

	private final String tag = ReadFileService.class.getSimpleName();

	/**
	 * If the link is missing or down, nothing is sent and the callback gets 1007, but the state is
	 * left as it was and the service stays registered.
	 */
	private void sendPacket(RequestPacket req) {

		if (bluetooth == null || !bluetooth.isMuiraDeviceConnected()) {
			MIURAError error = new MIURAError();
			error.setErrorCode(1007);
			error.setErrorMessage("Bluetooth connection lost. Please try again.");
			callback.onErrorReadFile(error);
			return;
		}
		bluetooth.sendCommand(req.toBytes());
	}

	private void selectFile(String fileName) {
		state = ReadFileState.MIURAReadFileServiceStateSelectFile;
		sendPacket(new SelectFileRequest(
				SelectFileRequest.SelectFileMode.MIURASelectFilePacketModeAppend,
				fileName));
	}

	private void readNextChunk() {

		ReadRecordRequest readRecord = new ReadRecordRequest();

		// When readRecord rejects this offset and length, no packet is sent and the callback gets
		// error 1006 instead.
		boolean isValid = readRecord.readRecord(offset, maxChunk);
		if (isValid) {
			sendPacket(readRecord);

		} else {
			DebugLog.log(tag, "--->> Read file . Read packet failed<<-----");
			DebugLog.log(tag, "--->> offset: <<-----: " + offset);

			MIURAError error = new MIURAError();
			error.setErrorCode(1006);
			error.setErrorMessage("Invalid response packet.");
			callback.onErrorReadFile(error);
		}

	}

	private void sendReadRequest() {
		sendPacket(new AbortRequest());
	}

	/**
	 * Only unregisters; the state, buffer and offset keep their values until the next readFile.
	 */
	public void stop() {
		unregister();
	}

	/* to read file from the MIURA device */
	public void readFile(String fileName, BluetoothHandler bluetooth,
			ReadFileCallback callback) {
		this.bluetooth = bluetooth;
		this.buffer = new StringBuffer();
		this.fileName = fileName;
		this.callback = callback;
		state = ReadFileState.MIURAReadFileServiceStateInitial;
		// Registers before the select request is sent, so the reply cannot arrive before this
		// service is listening.
		register(stateSelectCode);
		selectFile(this.fileName);
	}

	@Override
	public void onEvent(TransactionResult event) {
		DebugLog.log(tag, "onEvent: ");
		// Runs before the chained check, so even unsolicited results are kept from lower-priority
		// subscribers.
		EventBus.getDefault().cancelEventDelivery(event);
		DebugLog.log(tag, "state: " + state);

		/*
		 * Returning if not relevant to the initiated action
		 */
		if (!event.isChainedFlag()) {
			DebugLog.log(tag, "Unsolicited.. Returning");
			return;
		}

		switch (state) {
		// A chained result arriving in the initial state restarts the read by selecting the file
		// again.
		case MIURAReadFileServiceStateInitial: {
			selectFile(fileName);
		}
			break;
		case MIURAReadFileServiceStateSelectFile: {
			TlvNode node = event.getRequestInfo();

			// Any other reply leaves the state at SelectFile and the service waits for the next
			// event.
			if (node != null && node.getTagValue() == TlvNode.TagValue.SIX_F) {
				offset = 0;
				state = ReadFileState.MIURAReadFileServiceStateReadFile;
				readNextChunk();
			}
		}
			break;
		case MIURAReadFileServiceStateReadFile: {
			// An error is treated as fatal only when nothing has been buffered yet; an error after
			// data has arrived falls to the append branch.
			if (event.isError() && buffer.length() == 0) {
				DebugLog.log(tag, "Invalid data returned!!");
				state = ReadFileState.MIURAReadFileServiceStateInitial;
				unregister();
				MIURAError error = new MIURAError();
				error.setErrorCode(1006);
				error.setErrorMessage("Invalid response packet.");
				callback.onErrorReadFile(error);
			} else {
				buffer.append(event.getDataBuffer());
				// A 256-character buffer moves the offset by 128 and, being at least 128 long,
				// triggers another read; a 100-character buffer moves it by 50 and finishes the
				// file.
				offset += event.getDataBuffer().length() / 2;

				if (event.getDataBuffer().length() < maxChunk) {
					// State is reset and the service unregisters before the callback, so a
					// readFile started from inside the callback begins clean.
					state = ReadFileState.MIURAReadFileServiceStateInitial;
					unregister();
					callback.onCompleteReadFile(buffer);
				} else {
					readNextChunk();
				}
			}
		}
			break;
		default:
			break;
		}
	}

}
