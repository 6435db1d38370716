/*
 * Runs remote key injection on a MIURA card reader as a state machine driven by EventBus replies.
 * Starting it connects to the reader or checks its P2PE status. Unless both status bits are
 * already set, it sends a read-log request, reads four files from the reader one at a time, and
 * posts a response task on the main thread. The caller then passes server key material to
 * onServerResponse, which writes seven files one at a time and ends with a key read whose reply
 * completes the run. A timer aborts a step that gets no reply, and failures reach the listener
 * through onError.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.bluetooth.BluetoothHandler;
import com.cyvenia.mintegrate.chipandpin.driver.dto.ContextHolder;
import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.event.ConnectionEvent;
import com.cyvenia.mintegrate.chipandpin.driver.request.AbortRequest;
import com.cyvenia.mintegrate.chipandpin.driver.request.ReadKeysRequest;
import com.cyvenia.mintegrate.chipandpin.driver.request.ReadLogRequest;
import com.cyvenia.mintegrate.chipandpin.driver.request.ReadStatusRequest;
import com.cyvenia.mintegrate.chipandpin.driver.request.RequestPacket;
import com.cyvenia.mintegrate.chipandpin.driver.request.StoreDataRequest;
import com.cyvenia.mintegrate.chipandpin.driver.response.ErrorStatusParser;
import com.cyvenia.mintegrate.chipandpin.driver.response.TransactionResult;
import com.cyvenia.mintegrate.chipandpin.driver.tlv.TlvNode;
import com.cyvenia.mintegrate.chipandpin.driver.util.DebugLog;
import com.cyvenia.mintegrate.chipandpin.driver.util.TextFormatter;
import com.cyvenia.mintegrate.chipandpin.driver.util.ThreadUtils;
import com.cyvenia.mintegrate.chipandpin.driver.util.TimerManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Acts as its own timer, file-write and file-read callback, so each reader or writer completion
 * comes back into this object and moves the flow to the next file.
 */
public class MIURARemoteKeyInjectionService extends BaseEventService implements TimerManager.TimerListener,
		MIURAWriteFileService.WriteFileListener, ReadFileService.ReadFileCallback {

	/**
	 * Only the P2PE-status, initialise and complete states change how onEvent handles a reply;
	 * results in any other state fall to the default case and are ignored.
	 */
	enum State {
		MIURARemoteKeyInjectionServiceStateInitial,
		MIURARemoteKeyInjectionServiceStateWaitingForP2PEStatusResponse,
		MIURARemoteKeyInjectionServiceStateWaitingForInitialise,
		MIURARemoteKeyInjectionServiceStateWaitingForFileToRead,
		MIURARemoteKeyInjectionServiceStateWaitingForFileToStream,
		MIURARemoteKeyInjectionServiceStateComplete
	}
	
	MIURARemoteKeyInjectionListener listener;
	/**
	 * Static, so every instance of this service shares one current state, and another instance
	 * changing it changes which branch this one's onEvent takes.
	 */
	private static State currentState;
	private BluetoothHandler bluetoothHandler;
	// files to read
	private ArrayList<String> filesToRead = new ArrayList<>();

	/**
	 * One buffer is appended per completed read, in the order of filesToRead.
	 */
	ArrayList<StringBuffer> fileContents = new ArrayList<>();
	
	//file to write
	private HashMap<String, String> filesToWrite = new HashMap<>();
	
	private ReadFileService fileReader;
	private MIURAWriteFileService fileWriter;
	
	private int progressCount;
	/**
	 * Progress is progressCount/totalSteps: four reads, one server response, seven writes and the
	 * final key read make 13 steps, so the first read reports 1/13 ≈ 0.077 and the last write
	 * completion reports 13/13 = 1.0.
	 */
	private final float totalSteps = 13;
	private final String tag = MIURARemoteKeyInjectionService.class.getSimpleName();

	public interface MIURARemoteKeyInjectionListener extends BaseDriverListener {
		void onKeyInjectionStart();
		void onDeviceResponse(StringBuffer suggestedIKSN, StringBuffer prodSign, StringBuffer terminalSign, StringBuffer keyloadCerts);
		void onProgress(float progress);
	    void onComplete();
	}

	@Override
	public void onTimerComplete() {
		DebugLog.log(tag, "Timeout occured");
		sendCommand(new AbortRequest());
		TimerManager.cancelAll();
		unregister();
		MIURAError error = new MIURAError();
		error.setErrorCode(1005);
		error.setErrorMessage("Transaction cancelled due to timeout.");
		this.listener.onError(error);
	}
	
	/**
	 * When the reader is paired but not connected, the flow resumes in onEvent(ConnectionEvent)
	 * once the connect event arrives; when it is already connected, the status check starts at
	 * once.
	 */
	public void startWithOnTerminalResponse(MIURARemoteKeyInjectionListener listener) {
		this.listener = listener;
		DebugLog.log(tag, "------ Starting RKI ------");
		initFileList();
		bluetoothHandler = BluetoothHandler.getBluetoothHandler(ContextHolder.getContext(), this.listener);
		if(!bluetoothHandler.isMiuraDeviceFound()) {
			MIURAError error = new MIURAError();
			error.setErrorCode(10009);
			error.setErrorMessage("Card reader not paired.");
			this.listener.onError(error);
		} else {
			register(100);
			progressCount=0;

			if (!bluetoothHandler.isMuiraDeviceConnected()) {
				bluetoothHandler.connectToDevice();
			} else {
				checkP2PEStatus();
			}
		}
	}

    /**
     * The timer listener is set before the timeout is scheduled, so a reader that never answers
     * reaches onTimerComplete. The state is set before sending so the reply lands in the P2PE
     * status branch of onEvent.
     */
    private void checkP2PEStatus() {
    	TimerManager.setListener(this);
    	
    	ThreadUtils.runOnMainThread(new KeyInjectionStartTask(this));
    	
    	MIURADisplayMessageService mds = new MIURADisplayMessageService();
    	mds.showMessage("Checking-Security Updates");
    	setState(State.MIURARemoteKeyInjectionServiceStateWaitingForP2PEStatusResponse);
		sendCommand(new ReadStatusRequest());
		TimerManager.scheduleDefault();
	}

    /**
     * readNextFile always takes the head of this list, so files are read in exactly this order.
     */
    private void initFileList(){
    	filesToRead.add("suggested-iksn.txt");
    	filesToRead.add("prod-sign.crt");
    	filesToRead.add("terminal.crt");
    	filesToRead.add("temp-keyload.crt");
    }
    
    /**
     * Tears down without calling the listener; the Bluetooth link is closed only when
     * closeConnection is true.
     */
    public void closeRemoteKeyInjectionService(boolean closeConnection) {
    	
	    	unregister();
	    	TimerManager.cancelAll();
	    	
	    	filesToRead.clear();
	    	if(fileReader != null) {
	    		fileReader.stop();
	    	}
	    	if(fileWriter != null) {
	    		fileWriter.reset();
	    	}
	    	
	    	if(bluetoothHandler != null && closeConnection){
	    		bluetoothHandler.closeBluetoothConnection();
				bluetoothHandler = null;
	    	}
    }
    
	// Reads the first pending file; the next one is read once it completes
	private void readNextFile() {

		fileReader = new ReadFileService();

		// With an empty list nothing is read and no callback follows, so the flow stops here with
		// only a log line.
		if (filesToRead.size() > 0) {
			progressCount++;
			DebugLog.log(tag, " Reading..file number: " + progressCount);
			
			notifyProgress((float)progressCount/totalSteps);
			// Always reads the head; onCompleteReadFile removes it, and that removal is what moves
			// the loop on to the next file.
			fileReader.readFile(filesToRead.get(0), bluetoothHandler, this);
		} else {
			DebugLog.log(tag, "No files to read");
		}
	}
    
    private void notifyProgress(float progressValue) {
    	if(listener != null) {
    		// must be called on main thread
    		ThreadUtils.runOnMainThread(new KeyInjectionProgressTask(this, progressValue));
    	}
    }

	/**
	 * Shared failure path: stops event delivery and timers, releases any reader or writer, then
	 * reports the error on the calling thread.
	 */
	void handleError(MIURAError error) {
		unregister();
		TimerManager.cancelAll();

		if (fileReader != null) {
			fileReader.stop();
			fileReader = null;
		}
		if (fileWriter != null) {
			fileWriter.reset();
			fileWriter = null;
		}
		listener.onError(error);
	}

    @Override
	public void onCompleteReadFile(StringBuffer contentBuffer) {

		// The head of filesToRead is the file just read, so it is logged and removed before the
		// next read begins.
		DebugLog.log(tag, "File name: " + filesToRead.get(0));
		DebugLog.log(tag, "Contents: " + contentBuffer.toString());
		filesToRead.remove(0);
		
		fileContents.add(contentBuffer);
		
		// release the file reader
		fileReader.stop();
		fileReader = null;
		
		if (filesToRead.size() == 0) {
			// all files were read; hand the contents over on the main thread
			ThreadUtils.runOnMainThread(new KeyInjectionResponseTask(this));
		} else {
			// read the next one
			readNextFile();
		}

	}

	/**
	 * Bytes go out only over a live connection; otherwise nothing is sent and error 1007 is
	 * reported, while any state change the caller made stays in place.
	 */
	private void sendCommand(RequestPacket request) {
		
		if(bluetoothHandler != null && bluetoothHandler.isMuiraDeviceConnected()) {
			bluetoothHandler.sendCommand(request.toBytes());
		}
		else{
			MIURAError error = new MIURAError();
			error.setErrorCode(1007);
			error.setErrorMessage("Bluetooth connection lost. Please try again.");
			listener.onError(error);
		}
		
	}

	private void setState(State state) {
		currentState = state;
	}

	@Override
	public void onErrorReadFile(MIURAError error) {
		// The remaining files are not read; the error goes to KeyInjectionErrorTask on the main
		// thread.
		DebugLog.log(tag, "File read error!!");
		
		// release the file reader
		fileReader.stop();
		fileReader = null;
		
		// this must be called on main
		ThreadUtils.runOnMainThread(new KeyInjectionErrorTask(this, error));
	}

	/**
	 * A non-null error skips all writes: timers and event delivery stop, the state returns to
	 * initial, and the reader is sent an "RKI Error" text through StoreDataRequest. The listener
	 * is not called on this path.
	 */
	public void onServerResponse(String HSMCert, String KBPK, String KBPKSig,
			String DUKPTKeyTR31, String DUKPTKeyIKSN, String DUKPTSREDKey,
			String DUKPTSREDKeyIKSN, MIURAError error) {
		
		if(error == null) {
			//write the file to miura
			DebugLog.log(tag, "------ Received Server Response ------");
			progressCount++;
			
			DebugLog.log(tag, " Received server response " + progressCount);
			
			
			notifyProgress((float)progressCount/totalSteps);
			
			setState(State.MIURARemoteKeyInjectionServiceStateWaitingForFileToStream);
			
			// These seven entries match the seven write steps counted in totalSteps.
			filesToWrite.put("HSM.crt", HSMCert);
			filesToWrite.put("kbpk-0001.rsa", KBPK);
			filesToWrite.put("kbpk-0001.rsa.sig", KBPKSig);
			filesToWrite.put("dukpt-pin-0001.tr31", DUKPTKeyTR31);
			filesToWrite.put("dukpt-pin-iksn-0001.txt", DUKPTKeyIKSN);
			filesToWrite.put("dukpt-sred-0001.tr31", DUKPTSREDKey);
			filesToWrite.put("dukpt-sred-iksn-0001.txt", DUKPTSREDKeyIKSN);
			
			writeNextFile();

		}
		else {
			
			if(fileReader != null){
				fileReader.stop();
			}
			
			setState(State.MIURARemoteKeyInjectionServiceStateInitial);
			TimerManager.cancelAll();
			
			//store data
			unregister();
			sendCommand(new StoreDataRequest(TextFormatter.formatLines("RKI Error")));
		}
		
	}
    
	// Writes one pending file; the next one is written once it completes
	private void writeNextFile() {

		if (filesToWrite.size() > 0) {
			
			// Only the iterator's first key is used; onCompleteWriteFile removes that key, so each
			// call picks a different file until the map is empty.
			Iterator<String> keySet = filesToWrite.keySet().iterator();
			if (keySet.hasNext()) {
				progressCount++;
				
				DebugLog.log(tag, " Start writing file,  progress: " + progressCount);
				notifyProgress((float)progressCount/totalSteps);
				String key = keySet.next();
				// A new writer is made for each file, with this object as its listener, so its
				// completion calls onCompleteWriteFile with this name.
				fileWriter = new MIURAWriteFileService(key, bluetoothHandler, this);
				fileWriter.writeString(key, filesToWrite.get(key));
			}
		}
	}

	// After the last file is written, wait for the MIURA response
	@Override
	public void onCompleteWriteFile(String filename) {

		if (filesToWrite != null) {
			filesToWrite.remove(filename);
			
			fileWriter.reset();
			fileWriter = null;


			if (filesToWrite.size() == 0) {
				progressCount++;
				notifyProgress((float)progressCount/totalSteps);
				setState(State.MIURARemoteKeyInjectionServiceStateComplete);
				// The ReadKeysRequest reply is handled by the complete branch of onEvent; the
				// default timer covers a reader that does not answer.
				sendCommand(new ReadKeysRequest());
				TimerManager.scheduleDefault();

			} else {
				writeNextFile();
			}
		} 
		
	}

	@Override
	public void onProgress(float progress) {
	}

	@Override
	public void onErrorWriteFile(MIURAError error) {
		// The writer is cleared here, so handleError finds it null and does not reset it a second
		// time.
		fileWriter.reset();
		fileWriter = null;
		handleError(error);
	}

	@Override
	public void onEvent(ConnectionEvent event) {

		// Stops EventBus from passing this connection event on to further subscribers.
		EventBus.getDefault().cancelEventDelivery(event);

		// A connect after start continues into the status check, the same step taken when the
		// reader was already connected.
		if (event.isConnected()) {
			listener.onCardReaderConnected();
			checkP2PEStatus();
		} else {
			// On a lost connection the reader and writer are stopped but not cleared, the state
			// returns to initial, and the event's own code and message go to the listener.
			unregister();

			if (fileReader != null) {
				fileReader.stop();
			}
			if (fileWriter != null) {
				fileWriter.reset();
			}
			setState(State.MIURARemoteKeyInjectionServiceStateInitial);
			bluetoothHandler.closeBluetoothConnection();

			MIURAError error = new MIURAError();
			error.setErrorCode(event.getCode());
			error.setErrorMessage(event.getMessage());

			listener.onError(error);
		}
	}

	@Override
	public void onEvent(TransactionResult result) {
		DebugLog.log(tag, "onEvent: ");
		EventBus.getDefault().cancelEventDelivery(result);

		if (result != null) {
			DebugLog.log(tag, "DataField: " + result.getDataBuffer());
		}
		
		switch (currentState) {
		case MIURARemoteKeyInjectionServiceStateWaitingForP2PEStatusResponse:
												
				// Replies without children, or tagged other than E1, are ignored, so the state and
				// its timer stay until an E1 reply arrives or the timeout fires.
				if(result.getRequestInfo() != null && result.getRequestInfo().getChildren()!= null) {
					

					ArrayList<String> tagsAndValues = result.getRequestInfo().getChildren();
					
					if(result.getRequestInfo().getTagValue() == TlvNode.TagValue.E1) {
						
						TimerManager.cancelLatest();
						
						ErrorStatusParser parser = new ErrorStatusParser();
						// DFAE01 is parsed from the reply's tag and value list; a parse failure
						// and a parsed error both end in the same "Check P2PE Status Error"
						// report.
						if(parser.parseTagDFAE01(tagsAndValues)) {
							if(!parser.isHasError()) {
								
								if(parser.isBit1() && parser.isBit2()) {
									// both status bits set: finish without injecting
									unregister();
									ThreadUtils.runOnMainThread(new KeyInjectionCompleteTask(this));
								} 
								else {
									// Otherwise the read-log reply drives the next step through
									// the initialise branch.
									setState(State.MIURARemoteKeyInjectionServiceStateWaitingForInitialise);
									sendCommand(new ReadLogRequest());
								}
							}
							else {
								DebugLog.log(tag, "error message: " + parser.getErrorMessage());
								
								MIURAError error = new MIURAError();
								error.setErrorCode(0);
								error.setErrorMessage("Check P2PE Status Error");
								
								this.handleError(error);
							}
						}
						else {
							MIURAError error = new MIURAError();
							error.setErrorCode(0);
							error.setErrorMessage("Check P2PE Status Error");
							this.handleError(error);
						}
					}
				}
			
			break;
		case MIURARemoteKeyInjectionServiceStateWaitingForInitialise:
			// Any non-error reply starts the file reads; its contents are not inspected.
			if(!result.isError()) {
				MIURADisplayMessageService mds = new MIURADisplayMessageService();
				mds.showMessage("Updating-Security Settings");
				// next, read the files from the reader
				setState(State.MIURARemoteKeyInjectionServiceStateWaitingForFileToRead);
				readNextFile();
			}
			else {
				
				MIURAError error = new MIURAError();
				error.setErrorCode(0);
				error.setErrorMessage("P2PEInitialise Fail");
				this.handleError(error);
			}
			
			break;
		case MIURARemoteKeyInjectionServiceStateComplete:
			// With no listener the reply is ignored and the timers stay active.
			if (listener != null) {
				if (!result.isError()) {
					
					TimerManager.cancelAll();
					unregister();
					
					DebugLog.log(tag, " Key injection State Completed");
					// Progress is forced to 1.0 whatever progressCount holds, before onComplete is
					// called.
					notifyProgress(1.0f);
					listener.onComplete();
				} else {
					
					MIURAError error = new MIURAError();
					error.setErrorCode(0);
					error.setErrorMessage("P2PEImport Fail");
					this.handleError(error);
				}
			} 
			
			break;

		default:
			break;
		}
		
	}

}
