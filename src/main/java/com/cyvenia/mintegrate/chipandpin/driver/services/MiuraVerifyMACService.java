package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.bluetooth.BluetoothHandler;
import com.cyvenia.mintegrate.chipandpin.driver.dto.ContextHolder;
import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.event.ConnectionEvent;
import com.cyvenia.mintegrate.chipandpin.driver.parser.TransactionResponseParser;
import com.cyvenia.mintegrate.chipandpin.driver.request.AbortRequest;
import com.cyvenia.mintegrate.chipandpin.driver.request.ConfigRequest;
import com.cyvenia.mintegrate.chipandpin.driver.request.KeyRequest;
import com.cyvenia.mintegrate.chipandpin.driver.request.RequestPacket;
import com.cyvenia.mintegrate.chipandpin.driver.request.SetTagsRequest;
import com.cyvenia.mintegrate.chipandpin.driver.request.StoreDataRequest;
import com.cyvenia.mintegrate.chipandpin.driver.response.TransactionResult;
import com.cyvenia.mintegrate.chipandpin.driver.tlv.TlvNode;
import com.cyvenia.mintegrate.chipandpin.driver.util.DebugLog;
import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;
import com.cyvenia.mintegrate.chipandpin.driver.util.TextFormatter;
import com.cyvenia.mintegrate.chipandpin.driver.util.ThreadUtils;
import com.cyvenia.mintegrate.chipandpin.driver.util.TimerManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Sends MAC data to the reader as a tag request and waits for an EE reply, whose response flag
 * decides success or failure.
 */
public class MiuraVerifyMACService extends BaseEventService implements
		MIURAWriteFileService.WriteFileListener {

	public interface MiuraVerifyMacServiceListener extends BaseDriverListener {
		void onComplete();
	}

	enum State {
		VERIFY_MAC_SERVICE_NONE, VERIFY_MAC_SERVICE_INITIAL, VERIFY_KERNAL, VERIFY_MAC_READ_FILE, VERIFY_MAC_SERVICE_CONVERT_FILE, VERIFY_MAC_SERVICE_INSTALL_MAC, VERIFY_MAC_SERVICE_VERIFY_MAC, VERIFY_MAC_SERVICE_COMPLETE
	}
	
	MiuraVerifyMacServiceListener listener;
	private BluetoothHandler bluetoothHandler;
	private MIURAWriteFileService fileWriter;
	private State state;
	/**
	 * Package-visible so MacFileReadCallback can log under the same tag.
	 */
	final String tag = MiuraVerifyMACService.class.getSimpleName();

	private String macData;
	boolean retryEnabled;
	/**
	 * The KSN is stored here but only logged; the local variable in handleKsnResponse shadows this
	 * field.
	 */
	String ksn;

	public MiuraVerifyMACService(MiuraVerifyMacServiceListener listener) {

		this.state = State.VERIFY_MAC_SERVICE_NONE;
		this.listener = listener;
	}

	final void handleError(MIURAError error, boolean reset) {
		if (reset) {
			TimerManager.cancelAll();
			unregister();
		}
		
		if (listener != null) {
			listener.onError(error);
		}
	}

	private void sendCommand(RequestPacket request, boolean addTimer,
			int timerType) {
		DebugLog.log("SendCommand: ", request.getClass().getSimpleName());
		// Sends through the shared handler without checking the connection, unlike the direct
		// bluetoothHandler calls elsewhere.
		BluetoothHandler.getBluetoothHandler(
				ContextHolder.getContext(), listener).sendCommand(request.toBytes());
		if (addTimer) {
			DebugLog.log(tag, "Add timer - send command");
			// A timerType of 0 selects the default timeout; any other value is passed on as the
			// timeout, as with the 60000 used after SetTags.
			if (timerType == 0) {
				TimerManager.scheduleDefault();
			} else {
				TimerManager.scheduleWithTimeout(timerType);
			}
		}
	}

	private void handleVerifyMacResponse(TransactionResult result) {
		TlvNode tlvNode = result.getRequestInfo();
		if (tlvNode != null) {
			TlvNode.TagValue tlvTagValue = tlvNode.getTagValue();
			// Replies whose tag is not EE are ignored and the timer keeps running. A null tlvNode,
			// however, falls through and is parsed.
			if (tlvTagValue == null || tlvTagValue != TlvNode.TagValue.EE) {
				return;
			}
		}

		TimerManager.cancelAll();

		TransactionResponseParser parser = new TransactionResponseParser();
		parser.setResponse(result);

		if (!result.isError() && parser.checkResponseFlag(result)) {

			DebugLog.log(tag, "handleVerifyMACResponse: SUCCESS");
			if (listener != null) {
				ThreadUtils.runOnMainThread(new VerifyMacCompleteTask(this));
			}

		} else {

			DebugLog.log(tag, "handleVerifyMACResponse: FAILED");
			
			// Sends an abort and an error message to the reader and unregisters. handleError then
			// cancels timers and unregisters a second time.
			failWithMessage("Transaction-Error");
			setState(State.VERIFY_MAC_SERVICE_COMPLETE);
			
			if (listener != null) {
				
				MIURAError error = new MIURAError();
				error.setErrorCode(2011);
				error.setErrorMessage("Message Authentication failed.");
				
				handleError(error, true);
			}
			
		}

	}

	void setState(State state) {
		this.state = state;
	}

	void sendKsn(byte[] data) {
		writeMacFile(HexUtils.bytesToHex(data));
	}

	// write data to external memory
	private void writeMacFile(String data) {

		setState(State.VERIFY_MAC_SERVICE_INSTALL_MAC);

		fileWriter = new MIURAWriteFileService("MAC.data", bluetoothHandler,
				this);
		DebugLog.log(tag, "Contents written to MAC.data");
		DebugLog.log(tag, data);
		fileWriter.writeString("MAC.data", data);
	}

	private void requestKernel() {
		
		state = State.VERIFY_KERNAL;
		ConfigRequest request = new ConfigRequest();
		bluetoothHandler.sendCommand(request.toBytes());
	}

	private void handleKsnResponse(TransactionResult result) {

		TlvNode tlvNode = result.getRequestInfo();

		if (tlvNode != null) {

			TlvNode.TagValue tlvTagValue = tlvNode.getTagValue();

			// Switching on a null tag value throws a NullPointerException.
			switch (tlvTagValue) {
			case EE:
				TimerManager.cancelLatest();

				ArrayList<String> tagsAndValues = tlvNode.getChildren();
				try {
					if (tagsAndValues != null) {
						if (tagsAndValues.contains("DFAE03")) {

							int ksnIndex = tagsAndValues.indexOf("DFAE03");
							// Assumes the value follows its tag in the flat child list. If the tag
							// is the last entry, get throws, and the catch then skips
							// completeVerification.
							String ksn = tagsAndValues.get(ksnIndex + 1);
							DebugLog.log(tag, "KSN Data: " + ksn);
						}
					}

					completeVerification();
				} catch (RuntimeException ex) {
					// a failure here is ignored and verification is not completed
				}

				break;

			default:
				break;
			}
		}
	}

	private void notifyError(String message) {
		if (message != null && !message.isEmpty()) {
			StoreDataRequest request = new StoreDataRequest(
					TextFormatter.formatLines(message));
			sendCommand(request, false, 0);
		}
	}

	private void requestVersion() {
		
		// Reuses the VERIFY_KERNAL state, so the reply is reported as "Card reader not paired".
		state = State.VERIFY_KERNAL;
		KeyRequest request = new KeyRequest();
		bluetoothHandler.sendCommand(request.toBytes());
	}

	private void handleFailure(String message) {

		TimerManager.cancelAll();

		
		sendCommand(new AbortRequest(), false, 0);
		if (message != null) {
			notifyError(message);
		}
	}

	private void startVerification() {
		completeVerification();
	}

	final void failWithMessage(String message) {
		handleFailure(message);
		unregister();
	}

	private void completeVerification() {
		setState(State.VERIFY_MAC_SERVICE_COMPLETE);
		ThreadUtils.runInBackground(new VerifyMacFileReader(this));
	}

	private void cleanup() {
		TimerManager.cancelAll();
		unregister();
	}

	private void readMacFile() {
		ReadFileService service = new ReadFileService();
		service.readFile("MAC.data", bluetoothHandler, new MacFileReadCallback(this));

	}

	public void closeService() {

		if (fileWriter != null) {
			fileWriter.reset();
			fileWriter = null;
		}

		cleanup();
	}

	public void start(String macPayload, String ksn, boolean retryEnabled) {

		bluetoothHandler = BluetoothHandler.getBluetoothHandler(
				ContextHolder.getContext(), listener);
		
		// If iteratePairedDevice returns false, start does nothing and the listener is never
		// called.
		if (bluetoothHandler.iteratePairedDevice()) {
			if (!bluetoothHandler.isMiuraDeviceFound()) {
				if (listener != null) {
					MIURAError error = new MIURAError();
					error.setErrorCode(10009);
					error.setErrorMessage("Card reader not paired.");
					handleError(error, false);
				}
			} else {
				this.ksn = ksn;
				this.macData = macPayload;
				this.retryEnabled = retryEnabled;

				// Registered before connecting, so the ConnectionEvent that calls
				// startVerification is received.
				register(100);

				setState(State.VERIFY_MAC_SERVICE_INITIAL);

				if (!bluetoothHandler.isMuiraDeviceConnected()) {
					bluetoothHandler.connectToDevice();
				} else {
					startVerification();
				}
			}
		}
	}

	@Override
	public void onCompleteWriteFile(String filename) {

		setState(State.VERIFY_MAC_SERVICE_VERIFY_MAC);

		SetTagsRequest request = new SetTagsRequest();
		request.buildDataObject("MAC.data", macData);
		// 60000 is passed as a custom timeout; the reply is handled in the VERIFY_MAC state.
		sendCommand(request, true, 60000);
	}

	@Override
	public void onErrorWriteFile(MIURAError error) {
		handleError(error, false);
		closeService();
	}

	@Override
	public void onEvent(ConnectionEvent event) {

		EventBus.getDefault().cancelEventDelivery(event);

		if (event.isConnected()) {
			if(this.listener != null) {
				this.listener.onCardReaderConnected();
				// Verification starts only if a listener is set; without one, the service stays
				// registered and idle.
				startVerification();
			}
		} else {
			unregister();
			TimerManager.cancelAll();
			state = State.VERIFY_MAC_SERVICE_INITIAL;
			bluetoothHandler.closeBluetoothConnection();
			
			if(this.listener != null) {
				
				MIURAError error = new MIURAError();
				error.setErrorCode(event.getCode());
				error.setErrorMessage(event.getMessage());

				listener.onError(error);
			}
		}

	}

	@Override
	public void onEvent(TransactionResult result) {
		// Both the base handling and this switch see every result; states outside the two cases
		// ignore it.
		super.onEvent(result);

		switch (state) {
		case VERIFY_MAC_SERVICE_VERIFY_MAC:
			handleVerifyMacResponse(result);
			break;
		case VERIFY_KERNAL:
			DebugLog.logResponse(tag, result);
			
			MIURAError error = new MIURAError();
			error.setErrorCode(10009);
			error.setErrorMessage("Card reader not paired.");
			handleError(error, false);
			
			break;

		default:
			break;
		}
	}

	@Override
	public void onProgress(float progress) {
		
	}

}
