/*
 * Runs one card payment on a paired reader as a state machine. startTranscationWithAmount checks
 * pairing, registers for events and shows the first prompt. After that, each reader reply arrives
 * in onEvent as a TransactionResult, and the shared static currentState picks the handler that
 * sends the next command and moves the state on. Commands go through sendCommand, which can also
 * arm a TimerManager timeout that ends in onTimerComplete. Host authorisation, application choice
 * and account choice leave the loop through main-thread tasks and listener callbacks, and the loop
 * resumes through the public onFinish methods and updateTransactionStatus. The TransactionContext,
 * the MIURATransactionResponse, tlvBuffer and tagMap carry card data, flags and the outcome from
 * step to step.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.bluetooth.BluetoothHandler;
import com.cyvenia.mintegrate.chipandpin.driver.dto.AccountSelectionConfig.AccountItem;
import com.cyvenia.mintegrate.chipandpin.driver.dto.AccountSelectionConfig.NameValue;
import com.cyvenia.mintegrate.chipandpin.driver.dto.ContextHolder;
import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.dto.TransactionContext;
import com.cyvenia.mintegrate.chipandpin.driver.event.ConnectionEvent;
import com.cyvenia.mintegrate.chipandpin.driver.parser.TransactionResponseParser;
import com.cyvenia.mintegrate.chipandpin.driver.request.AbortRequest;
import com.cyvenia.mintegrate.chipandpin.driver.request.ApplicationRequest;
import com.cyvenia.mintegrate.chipandpin.driver.request.DisplayRequest;
import com.cyvenia.mintegrate.chipandpin.driver.request.MIURAPaymentRequest;
import com.cyvenia.mintegrate.chipandpin.driver.request.MIURAPaymentRequest.PaymentMode;
import com.cyvenia.mintegrate.chipandpin.driver.request.RequestPacket;
import com.cyvenia.mintegrate.chipandpin.driver.request.SetLimitsRequest;
import com.cyvenia.mintegrate.chipandpin.driver.request.SetTagsRequest;
import com.cyvenia.mintegrate.chipandpin.driver.request.StartTransactionRequest;
import com.cyvenia.mintegrate.chipandpin.driver.request.StoreDataRequest;
import com.cyvenia.mintegrate.chipandpin.driver.request.TransactionDataRequest;
import com.cyvenia.mintegrate.chipandpin.driver.request.TransactionOptionsRequest;
import com.cyvenia.mintegrate.chipandpin.driver.response.MIURAApplicationSummary;
import com.cyvenia.mintegrate.chipandpin.driver.response.MIURATransactionResponse;
import com.cyvenia.mintegrate.chipandpin.driver.response.MIURATransactionResponse.AccountType;
import com.cyvenia.mintegrate.chipandpin.driver.response.MIURATransactionResponse.MIURATransactionStatus;
import com.cyvenia.mintegrate.chipandpin.driver.response.MIURATransactionResponse.ReversalReason;
import com.cyvenia.mintegrate.chipandpin.driver.response.MiuraServerResponse;
import com.cyvenia.mintegrate.chipandpin.driver.response.Tag48Flags;
import com.cyvenia.mintegrate.chipandpin.driver.response.TransactionResult;
import com.cyvenia.mintegrate.chipandpin.driver.tlv.TlvElement;
import com.cyvenia.mintegrate.chipandpin.driver.tlv.TlvNode;
import com.cyvenia.mintegrate.chipandpin.driver.tlv.TlvNode.TagValue;
import com.cyvenia.mintegrate.chipandpin.driver.tlv.TlvParser;
import com.cyvenia.mintegrate.chipandpin.driver.util.AccountSelector;
import com.cyvenia.mintegrate.chipandpin.driver.util.CountryRules;
import com.cyvenia.mintegrate.chipandpin.driver.util.DateUtils;
import com.cyvenia.mintegrate.chipandpin.driver.util.DebugLog;
import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;
import com.cyvenia.mintegrate.chipandpin.driver.util.TextFormatter;
import com.cyvenia.mintegrate.chipandpin.driver.util.ThreadUtils;
import com.cyvenia.mintegrate.chipandpin.driver.util.TimerManager;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements the selector, timer and file-write callbacks itself, so account selection results,
 * timeouts and MAC file writes all re-enter this same object and read its fields. Reader events
 * come in through the two onEvent methods.
 */
public class MIURATransactionService extends BaseEventService implements
		AccountSelector.SelectionCallback, TimerManager.TimeoutListener,
		MIURAWriteFileService.WriteFileListener {

	/**
	 * Counts failed chip reads in the current run. beginTransaction resets it to 0 and
	 * handleFallback raises it; it is compared with maxFallbackAttempts to switch the prompt from
	 * insert to swipe.
	 */
	private int fallbackCount;
	private MIURAWriteFileService macWriter;
	/**
	 * With 3, the first and second failed chip reads ask for the card again. From the third
	 * failure, fallbackCount is 3 and no longer below the limit, so a swipe is asked for and
	 * handleMagStripeRead accepts it.
	 */
	private final int maxFallbackAttempts = 3;
	/**
	 * Account chosen for the card. prepareTransaction sets it to CREDIT, and
	 * handlePaymentSelection or onAccountSelProcessCompleted replace it; isEftposAccount and
	 * promptPin decide from it.
	 */
	private AccountType accountType;
	/**
	 * Label and name passed to onUserSelectionRequired. They are kept so handlePaymentSelection
	 * can ask again with the same values when the reader returns an UNKNOWN account.
	 */
	String appLabel;
	String appName;
	private String amount;
	private String serviceCode;
	private String cardData;
	/**
	 * Saved together with applicationEntries by onUserSelectionRequired and re-read by
	 * handlePaymentSelection.
	 */
	private ArrayList<NameValue> selectionOptions;
	private ArrayList<AccountItem> applicationEntries;
	/**
	 * MAC cut out of the host data by startMacVerification. onCompleteWriteFile sends it to the
	 * reader once the remaining data has been written.
	 */
	private String macValue;
	/**
	 * Upper-cased host reply set in onFinishOnlineAuthorisation and read by continueTransaction,
	 * processOfflineResult and startMacVerification. When it is non-empty, handleCancelTransaction
	 * reports a reversal (1009) instead of 1004.
	 */
	private String authorisationData;
	MIURATransactionServiceListener callback;
	TransactionContext context;
	/**
	 * True once checkAuthorisationCode accepted the host's 8A code. While it is true, a timeout or
	 * a card decline in handleTemplateE5 is reported as 1009, needing reversal.
	 */
	private boolean approved;
	private CountryRules flowRules;
	/**
	 * Both states are static, so every instance of the service shares one current state and one
	 * wait state.
	 */
	private static TransactionState currentState;
	private static WaitState waitState;
	/**
	 * Outcome handed to the listener; it is rebuilt only when prepareTransaction starts a new
	 * session.
	 */
	MIURATransactionResponse response;
	/**
	 * Holds the encoded DFA208 element from buildSelectionTlv. Its text is appended to host data
	 * that lacks DFA208, and sendTagsOnline uses its last two characters as the DFA208 value.
	 */
	private StringBuffer tlvBuffer;
	private BluetoothHandler bluetoothHandler;
	private MIURAPaymentRequest paymentRequest;
	private TransactionResponseParser tlvParser;
	private AccountSelector accountSelector;

	private String logTag = MIURATransactionService.class.getSimpleName();

	/**
	 * Set by sendPromptOnce and not cleared anywhere here, so that prompt is sent at most once per
	 * service object.
	 */
	private boolean promptSent;
	/**
	 * Whether this run may use contactless. It is set by beginTransaction before
	 * prepareTransaction reads it.
	 */
	private boolean contactless;
	/**
	 * Tag-to-value pairs gathered from online PIN replies and mag stripe tracks. beginTransaction
	 * clears it and sendTagsOnline encodes it for the host.
	 */
	private HashMap<String, String> tagMap;

	/**
	 * Starts in the Initial state with events unregistered. Registration happens later, with
	 * register(100) in beginTransaction.
	 */
	public MIURATransactionService(MIURATransactionServiceListener callback) {
		this.fallbackCount = 0;
		this.tlvBuffer = new StringBuffer();
		this.tagMap = new HashMap<String, String>();

		this.callback = callback;
		setTransactionState(TransactionState.Initial);
		unregisterEvents();
	}

	/**
	 * Builds a fresh response, parser, context, rules and account selector only when there is no
	 * context or the requested payment mode differs from the context's. beginTransaction clears
	 * the context first, so its first call always resets. Later calls from beginTransaction or a
	 * connected ConnectionEvent leave a running transaction alone while the mode still matches.
	 * paymentRequest must already be set.
	 */
	private void prepareTransaction() {

		boolean isNewSession = true;

		if (context != null) {
			isNewSession = paymentRequest.getPaymentMode() != context
					.getPaymentMode();
			if (isNewSession) {
				DebugLog.log(logTag,
						"Current Mode :" + context.getPaymentMode());
				DebugLog.log(logTag,
						"New Mode :" + paymentRequest.getPaymentMode());
			}
		}

		if (isNewSession) {
			this.response = new MIURATransactionResponse();
			this.tlvParser = new TransactionResponseParser();
			this.context = new TransactionContext();

			// Timeouts armed by sendCommand now reach onTimerComplete on this object; timers left
			// from an earlier run are dropped first.
			TimerManager.setListener(this);
			TimerManager.cancelAll();

			// Each session starts as a credit account until account selection says otherwise.
			this.accountType = AccountType.CREDIT;
			this.flowRules = new CountryRules(this.paymentRequest,
					this.context);
			// intialize the account selector
			this.accountSelector = new AccountSelector(this);
			this.accountSelector.setConfig(this.paymentRequest
					.getAccountSelectionConfig());

			this.response.setAccountType(AccountType.CREDIT);

			// Drops any selection element left over from an earlier transaction.
			this.tlvBuffer.delete(0, this.tlvBuffer.length());

			context.setPaymentMode(this.paymentRequest.getPaymentMode());

			// A contactless run outside ALL mode turns the chip flag off. Verified host replies
			// then go to processOfflineResult instead of continueTransaction.
			this.response.isChipnPin(true);
			if (this.contactless) {
				this.response.setContactlessTransaction(true);
				if (paymentRequest.getPaymentMode() != PaymentMode.MIURA_PAYMENT_MODE_ALL) {
					this.response.isChipnPin(false);
				}
			}

			setTransactionState(TransactionState.Initial);
			// Contactless runs start the reader transaction directly, showing a one-off display
			// prompt first in ALL mode. Contact runs show the insert-or-swipe prompt with the
			// amount.
			if (response.isContactlessTransaction()) {
				if (this.paymentRequest.getPaymentMode() == PaymentMode.MIURA_PAYMENT_MODE_ALL) {
					sendPromptOnce();
				}
				sendStartRequest();

			} else {
				promptForCard(true);
			}
			// On either path, replies now go to handleCardInserted.
			setTransactionState(TransactionState.WaitingFor_CardStatusChange_CardInserted);

			// signal client
			if (this.callback != null) {
				this.callback.onPrepareWaitForCard();
			}
		}

	}

	/**
	 * With notify true, timers and events also stop, so the run ends. With false, the error only
	 * goes to the listener and the flow carries on, as with fallback, retry and fall-forward
	 * messages.
	 */
	void reportError(MIURAError error, boolean notify) {
		if (notify) {
			TimerManager.cancelAll();
			unregisterEvents();
		}
		if (this.callback != null) {
			this.callback.onError(error);
		}
	}

	/**
	 * Sends the packet bytes over the shared Bluetooth handler. A timeout of 0 uses TimerManager's
	 * default; any other value is passed through, for example 60000 from promptForCard. When the
	 * timer fires, onTimerComplete aborts the run.
	 */
	private void sendCommand(RequestPacket request, boolean startTimer,
			int timeout) {
		BluetoothHandler bt = BluetoothHandler.getBluetoothHandler(
				ContextHolder.getContext(), this.callback);
		bt.sendCommand(request.toBytes());

		if (startTimer) {
			DebugLog.log(logTag, "Add timer - send command");
			if (timeout == 0) {
				TimerManager.scheduleDefault();
			} else {
				TimerManager.scheduleWithTimeout(timeout);
			}
		}
	}

	/**
	 * Handles the reader's answer to the MAC sent by onCompleteWriteFile. An unchained E1 is a
	 * card-status event and goes to the parser. Any other non-EE template is ignored, so the timer
	 * keeps running. An EE template, or a result with no request info, is treated as the answer.
	 */
	private void handleVerifyMacResponse(TransactionResult result) {
		TlvNode root = result.getRequestInfo();
		if (root != null) {
			TagValue tag = root.getTagValue();
			boolean isCardRemoval = !result.isChainedFlag()
					&& tag == TagValue.E1;

			if (isCardRemoval) {
				this.tlvParser.handleCardRemoval(result, this.context);
				return;
			} else if (tag == null || tag != TagValue.EE) {
				return;
			}
		}

		TimerManager.cancelAll();
		this.tlvParser.setResponse(result);

		// Success needs no error and the parser's response flag. Chip cards resume with
		// continueTransaction; others abort the contactless reader session and finish locally in
		// processOfflineResult.
		if (!result.isError() && this.tlvParser.checkResponseFlag(result)) {
			DebugLog.log(logTag, "handleVerifyMACResponse: SUCCESS");
			setTransactionState(TransactionState.Transaction_Processing);
			if (this.response.isChipnPin()) {
				continueTransaction();
			} else {

				// abort the contactless transaction on the reader
				if (this.response.isContactlessTransaction()) {
					abortAndUnregisterEvents(null);
				}
				processOfflineResult();
			}
		} else {
			// A failed check ends the run and reports 1009 with TERMINAL_ERROR as the reversal
			// reason.
			DebugLog.log(logTag, "handleVerifyMACResponse: FAILED");

			abortAndUnregisterEvents("Transaction-Error");
			setTransactionState(TransactionState.Transaction_Complete);

			if (callback != null) {
				MIURAError error = new MIURAError();
				error.setErrorCode(1009);
				error.setErrorMessage("Continue Transaction Error, Transaction needs to be reversed");
				error.setReversalReasonCode(ReversalReason.TERMINAL_ERROR);
				callback.onError(error);
			}
		}

	}

	/**
	 * Collects online PIN data into tagMap and sends it online. With checkTags false, both DFAE04
	 * and DFAE05 must be in the reply; otherwise nothing happens and the timer keeps running. With
	 * true, that check is skipped, as for the 0c reply in handleTransactionTemplate.
	 */
	private void handleOnlinePinResponse(TransactionResult result,
			boolean checkTags) {
		this.tlvParser.setResponse(result);

		if (!result.isError()) {
			boolean hasClearandCipher = true;
			if (!checkTags) {
				String ksn = this.tlvParser.getTagValue("DFAE04");
				String pin = this.tlvParser.getTagValue("DFAE05");
				hasClearandCipher = (ksn != null && pin != null);
			}

			if (hasClearandCipher) {
				TlvNode root = result.getRequestInfo();
				if (root != null) {
					// The children are read as alternating tag and value strings from index 2, so
					// the first pair is skipped. For [a, b, DFAE04, k, DFAE05, p], the map gets
					// DFAE04 to k and DFAE05 to p.
					ArrayList<String> digest = root.getChildren();
					if (digest != null) {
						for (int i = 2; i < digest.size(); i += 2) {
							tagMap.put(digest.get(i), digest.get(i + 1));
						}
					}
				}

				TimerManager.cancelLatest();
				setWaitState(WaitState.NONE);
				sendTagsOnline();
			}
		} else {
			MIURAError error = new MIURAError();
			error.setErrorCode(10001);
			error.setErrorMessage("Get Onine PIN Error");

			if (this.callback != null) {
				this.callback.onError(error);
			}
		}

	}

	/**
	 * Writes the shared state that onEvent reads to choose the handler for the next reader reply.
	 */
	private synchronized void setTransactionState(TransactionState state) {
		MIURATransactionService.currentState = state;
	}

	private synchronized void setWaitState(WaitState state) {
		MIURATransactionService.waitState = state;
	}

	/**
	 * Handles the status word seen while waiting for a contactless card, after first marking the
	 * run as not contactless. 9f43 sends the prompt once, 9f41 ends with user-cancel 40769, 9f42
	 * is treated like a timeout, and 9f44 marks the context confirmed. Any other status reports
	 * 2009, 2007 or 2005 and falls back to the contact prompt with the amount.
	 */
	private void handleContactlessStatus(String s) {
		this.response.setContactlessTransaction(false);

		if (s.equalsIgnoreCase("9f43")) {
			sendPromptOnce();
		} else if (s.equalsIgnoreCase("9f41")) {
			MIURAError error = new MIURAError();
			error.setErrorCode(40769);
			error.setErrorMessage("User cancelled");
			displayMessage(error.getErrorMessage());
			reportError(error, true);
		} else if (s.equalsIgnoreCase("9f42")) {
			this.onTimerComplete();
		} else if (s.equalsIgnoreCase("9f44")) {
			context.setConfirmed(true);
		} else {
			// fall back to a contact transaction
			MIURAError error = new MIURAError();
			if (s.equalsIgnoreCase("9f0d")) {
				// contactless transaction not supported
				error.setErrorCode(2009);
				error.setErrorMessage("Contactless transaction not supported");

			} else if (s.equalsIgnoreCase("9fc3")) {
				error.setErrorCode(2007);
				error.setErrorMessage("Please insert card");
			} else {
				error.setErrorCode(2005);
				error.setErrorMessage("Please insert or swipe card");
			}
			// The error reaches the listener through a main-thread task, and the flow continues
			// with the contact prompt instead of ending.
			ThreadUtils.runOnMainThread(new TransactionErrorTask(this, error));
			// insert or swipe
			promptForCard(true);
		}

	}

	/**
	 * Starts a run: checks the paired devices, registers for events, resets per-transaction fields
	 * and prepares the first prompt. With no paired device found it returns without telling the
	 * listener. If the paired list lacks the reader, it reports 10009 without stopping timers or
	 * events.
	 */
	private void beginTransaction(String amount, boolean contactless) {

		this.contactless = contactless;

		bluetoothHandler = BluetoothHandler.getBluetoothHandler(
				ContextHolder.getContext(), this.callback);
		boolean found = bluetoothHandler.iteratePairedDevice();

		if (found) {
			if (!bluetoothHandler.isMiuraDeviceFound()) {
				if (this.callback != null) {
					MIURAError error = new MIURAError();
					error.setErrorCode(10009);
					error.setErrorMessage("Card reader not paired.");

					reportError(error, false);
				}
				return;
			}
		} else {
			return;
		}

		// register for events
		register(100);

		// Per-transaction values are reset here. tagMap must be empty so that no tags from an
		// earlier card reach sendTagsOnline.
		this.fallbackCount = 0;
		this.amount = amount;
		this.approved = false;
		this.tagMap.clear();

		// Clearing the context makes prepareTransaction treat this as a new session even when the
		// payment mode has not changed.
		setTransactionState(TransactionState.Initial);
		this.context = null;
		prepareTransaction();

		// found in paired list, connect to it
		if (!bluetoothHandler.isMuiraDeviceConnected()) {
			// When the reader is not yet connected, onEvent(ConnectionEvent) calls
			// prepareTransaction again after connecting. That call does nothing while the mode
			// still matches.
			bluetoothHandler.connectToDevice();
		} else {
			// When already connected, this second call finds the same mode and leaves the prepared
			// session as it is.
			prepareTransaction();
		}
	}

	/**
	 * Shows the card prompt and arms a 60000 timeout. amount is a numeric string in cents: "1250"
	 * becomes 12.5 and is shown as $12.50, or S$12.50 when isCountry0702 holds. confirmed true
	 * asks to insert or swipe with the amount; false asks only to insert. The flag is stored in
	 * the context for handleCardInserted and handleMagStripeRead.
	 */
	private void promptForCard(boolean confirmed) {
		if (this.response != null) {
			this.response.setContactlessTransaction(false);
		}

		this.context.setConfirmed(confirmed);

		// build up text string to display with amount
		final DecimalFormat amountDecimal = new DecimalFormat("0.00");
		final Double amountInCents = (Double.valueOf(this.amount) / 100);

		final String amountStrPrefix = this.flowRules.isCountry0702() ? "S$"
				: "$";
		final String amountDisplay = amountStrPrefix
				+ amountDecimal.format(amountInCents);
		final String promptDisplay = String.format(
				"Please Insert or-Swipe Card- %s -Amount:%s",
				getTransactionTypeLabel(), amountDisplay);
		final String insertCardDisplay = String.format(
				"Please-Insert Card- %s",
				getTransactionTypeLabel());

		final String textToDisplay = (confirmed != true) ? insertCardDisplay
				: promptDisplay;

		displayMessage(textToDisplay);

		sendCommand(new DisplayRequest(), true, 60000);
	}

	/**
	 * Parses the upper-cased host TLV and finds tag 8A in the flattened children. The entry after
	 * it goes through HexUtils.hexToString, and codes 00, 08, 10 and 11 (any case) approve. The
	 * code is appended to buffer and stored via setCardNumber, which processOfflineResult later
	 * compares with 08. Without 8A, the result is false and buffer stays empty.
	 */
	private boolean checkAuthorisationCode(String data, StringBuilder buffer) {
		TlvParser parser = new TlvParser();

		parser.setData(data.toUpperCase());
		parser.parse();
		TlvNode result = parser.getResult();
		boolean approved = false;

		parser.clear();

		if (result != null) {
			ArrayList<String> digest = result.getChildren();
			if (digest != null) {
				if (digest.contains("8A")) {
					int offset = digest.indexOf("8A");
					String code = HexUtils.hexToString(digest.get(offset + 1));

					int compare = code.compareToIgnoreCase("00");
					if (compare == 0) {
						approved = true;
					} else {

						compare = code.compareToIgnoreCase("08");
						if (compare == 0) {
							approved = true;
						} else {
							compare = code.compareToIgnoreCase("10");
							if (compare == 0) {
								approved = true;
							} else {
								compare = code.compareToIgnoreCase("11");
								if (compare == 0) {
									approved = true;
								}
							}
						}
					}

					buffer.append(code);
					context.setCardNumber(buffer.toString());
				}
			}
		}

		return approved;
	}

	/***
	 * Sending the display prompt once
	 */

	private void sendPromptOnce() {
		// The display request, with its 60000 timeout, goes out only on the first call.
		if (!promptSent) {
			sendCommand(new DisplayRequest(), true, 60000);
			promptSent = true;
		}
	}

	/**
	 * build TLV for account selection
	 */
	private void buildSelectionTlv(int selection) {
		// build tlv byte array comprising selection
		this.tlvBuffer.delete(0, this.tlvBuffer.length());

		// The buffer always holds just this one element, with the selection written as decimal
		// text; for example, 33 from handleCardInserted becomes the value "33".
		TlvElement elem = new TlvElement();
		elem.setTag("DFA208");
		elem.setValue(String.valueOf(selection));

		this.tlvBuffer.append(elem.encode());
	}

	/**
	 * Chip EFTPOS path for a chained E1. When both DFAE04 and DFAE05 are present, the raw reply is
	 * saved as online PIN data and the host step begins; if either is missing, nothing is done. An
	 * error reply unregisters, stops timers and reports 10001.
	 */
	private void handleOnlinePinResult(TransactionResult result) {
		if (!result.isError()) {

			this.tlvParser.setResponse(result);
			String ksn = this.tlvParser.getTagValue("DFAE04");
			String pin = this.tlvParser.getTagValue("DFAE05");

			if (ksn != null && pin != null) {

				TimerManager.cancelLatest();
				setWaitState(WaitState.NONE);
				context.setOnlinePinData(result.getDataBuffer().toString());
				displayMessage("Authorising-Please Wait");

				setTransactionState(TransactionState.Online_Authorization);
				context.setOfflineAvailable(true);

				sendOnlineAuthorisation();

			}
		} else {
			unregister();
			TimerManager.cancelAll();

			MIURAError error = new MIURAError();
			error.setErrorCode(10001);
			error.setErrorMessage("Get Onine PIN Error");

			if (this.callback != null) {
				this.callback.onError(error);
			}
		}
	}

	/**
	 * Aborts without arming a timer and shows msg when given. Unlike abortAndUnregisterEvents, it
	 * leaves events registered.
	 */
	private void cancelWithMessage(String msg) {
		TimerManager.cancelAll();

		sendCommand(new AbortRequest(), false, 0);
		if (msg != null) {
			displayMessage(msg);
		}
	}

	/**
	 * Refund and void share one flag in the start command; amount and country code come from the
	 * request.
	 */
	private void sendStartRequest() {
		StartTransactionRequest packet = new StartTransactionRequest();
		boolean isRefundOrVoid = this.paymentRequest.isRefund()
				| this.paymentRequest.isVoid();

		packet.build(this.amount, this.paymentRequest.getCountryCode(),
				isRefundOrVoid);
		sendCommand(packet, false, 0);
	}

	/**
	 * Finishes a declined run. The starting value is the context's signatureRequired flag, which
	 * handleCardRemoval, handleErrorResponse and the online removal check set. A parsable tag 48
	 * overrides it with flag bit 0. Only when the response is DECLINED and the value is false does
	 * it notify, abort and finish; otherwise the next event in RemoveCard_Transaction_Declined
	 * tries again. When called with null, only the context flag decides.
	 */
	private void handleDeclineResponse(TransactionResult result) {

		// if no signature is required, remove card first
		boolean declined = !this.context.isSignatureRequired();

		if (result != null) {
			TlvNode root = result.getRequestInfo();
			if (root != null) {
				ArrayList<String> digest = root.getChildren();
				Tag48Flags flags = new Tag48Flags();
				if (flags.parseTag48(digest)) {
					declined = flags.isFlagBit0();
				}
			}
		}

		if (this.response.getTransactionStatus() == MIURATransactionResponse.MIURATransactionStatus.DECLINED) {
			if (!declined) {
				if (this.callback != null) {
					this.callback.onTransactionFinished(this.response);
				}
				displayMessage("Transaction-Declined");
				abortAndUnregisterEvents(null);
				finishTransaction();
			}
		}
	}

	/**
	 * Text goes through TextFormatter.formatLines into a StoreDataRequest. Null or empty text
	 * sends nothing, and no timer is armed.
	 */
	private void displayMessage(String str) {

		if (str != null && !str.isEmpty()) {
			StoreDataRequest request = new StoreDataRequest(
					TextFormatter.formatLines(str));
			sendCommand(request, false, 0);
		}
	}

	/**
	 * Marking the context online sends a later onFinishOnlineAuthorisation into its reversal
	 * branch, and stops onEvent from cancelling a second time. Outside Online_Authorization it
	 * aborts and reports 1009 when host data is held, otherwise 1004. During Online_Authorization
	 * it only shows a message and reports terminal status 0, leaving the end to the host reply.
	 */
	private void handleCancelTransaction() {

		DebugLog.log(logTag, "handleCancelTransaction: " + currentState);
		context.setOnline(true);
		this.response.setReversalReason(ReversalReason.CUSTOMER_CANCELLED);

		if (currentState != TransactionState.Online_Authorization) {
			sendCommand(new AbortRequest(), false, 0);

			if (this.callback != null) {
				MIURAError error = new MIURAError();

				if (this.authorisationData != null
						&& !this.authorisationData.isEmpty()) {
					error.setErrorCode(1009);
					error.setErrorMessage("Continue Transaction Error, Transaction needs to be reversed");
					error.setReversalReasonCode(this.response
							.getReversalReason());
					displayMessage("Cancelling-Transaction");
				} else {
					if (context.isSignatureRequired()) {
						displayMessage("Transaction-Cancelled-"
								+ "Card Removed-" + "During Payment");
					} else {
						displayMessage("Transaction-Cancelled");
					}

					error.setErrorCode(1004);
					error.setErrorMessage("ICC Card Not Detected");
				}

				error.setReversalReasonCode(this.response.getReversalReason());
				reportError(error, false);
			}
		} else {
			displayMessage("Cancelling-Transaction");
			if (this.callback != null) {
				this.callback.onTerminalStatusChanged(0,
						"Cancelling Transaction...");
			}
		}

	}

	/**
	 * In Application_Selection, a parsable tag 48 with flag bit 0 clear ends the run with 1004 and
	 * sets the context's signatureRequired flag. Any other event is ignored.
	 */
	private void handleCardRemoval(TransactionResult result) {

		boolean contactPresent = false;
		if (result != null) {
			TlvNode root = result.getRequestInfo();
			if (root != null) {
				ArrayList<String> digest = root.getChildren();
				Tag48Flags flags = new Tag48Flags();
				if (flags.parseTag48(digest)) {
					contactPresent = !flags.isFlagBit0();
				}
			}
		}

		if (contactPresent) {
			this.context.setSignatureRequired(true);
			abortAndUnregisterEvents("Transaction-Cancelled-"
					+ "Card Removed-During Payment");
			if (this.callback != null) {
				MIURAError error = new MIURAError();
				error.setErrorCode(1004);
				error.setErrorMessage("ICC Card Not Detected");

				this.callback.onError(error);
			}
		}
	}

	/**
	 * Approval counterpart of handleDeclineResponse. With status APPROVED or PENDING and a false
	 * value, it shows the signature or approved message, notifies and finishes; otherwise it waits
	 * for the next event in RemoveCard_Transaction_Approved.
	 */
	private void handleApprovalResponse(TransactionResult result) {

		// if no signature is required, remove card first
		boolean approved = !this.context.isSignatureRequired();

		if (result != null && result.getRequestInfo() != null) {
			TlvNode root = result.getRequestInfo();
			ArrayList<String> digest = root.getChildren();
			Tag48Flags flags = new Tag48Flags();
			if (flags.parseTag48(digest)) {
				approved = flags.isFlagBit0();
			}
		}

		if (this.response.getTransactionStatus() == MIURATransactionResponse.MIURATransactionStatus.APPROVED
				|| this.response.getTransactionStatus() == MIURATransactionResponse.MIURATransactionStatus.PENDING) {
			if (!approved) {
				if (this.response.isSignatureRequired()) {
					displayMessage(" Waiting For -Signature");
				} else {
					displayMessage("Transaction-Approved");
				}
				if (this.callback != null) {
					this.callback.onTransactionFinished(this.response);
				}
				finishTransaction();
			}
		}
	}

	/**
	 * Routes a Transaction_Processing reply by its template tag. E1 is card status or online PIN,
	 * E2 application selection, E3 second crypto, E4 online request, E5 completion and E6 terminal
	 * status. EE is only logged, and only for EFTPOS accounts. Error replies go to
	 * handleErrorResponse.
	 */
	private void handleTransactionTemplate(TransactionResult result) {

		this.tlvParser.setResponse(result);

		if (!result.isError()) {
			TlvNode root = result.getRequestInfo();

			if (root != null) {
				switch (root.getTagValue()) {
				case E0:
					DebugLog.log(logTag, "E0 template");
					break;
				case E1:
					DebugLog.log(logTag, "E1 template");
					handleTemplateE1(result);
					break;
				case E2:
					DebugLog.log(logTag, "E2 template");
					handleApplicationSelection(result);
					break;
				case E3:
					DebugLog.log(logTag, "E3 template");
					handleSecondGenCrypto(result);
					break;
				case E4:
					DebugLog.log(logTag, "E4 template");
					handleTemplateE4(result);
					break;
				case E5:
					DebugLog.log(logTag, "E5 template");
					handleTemplateE5(result);
					break;
				case E6:
					DebugLog.log(logTag, "E6 template");
					handleTemplateE6(result);
					break;
				case EE:
					DebugLog.log(logTag, "EE template");
					if (isEftposAccount()) {
						logEEResponse(result);
					}
					break;
				default:

					DebugLog.log(logTag,
							"default case! Nothing to process the response");
					break;
				}
			} else if (context.isFallback() || isEftposAccount()) {
				if (result != null && result.getDataBuffer() != null
						&& result.getDataBuffer().toString().compareToIgnoreCase("08") == 0) {
					response.setTransactionStatus(MIURATransactionStatus.CANCELLED);
					response.setSignatureRequired(false);

					MIURAError error = new MIURAError();
					error.setErrorCode(40769);
					error.setErrorMessage("User cancelled");
					displayMessage(error.getErrorMessage());
					callback.onError(error);
				} else if (result.getDataBuffer().toString().compareToIgnoreCase("0c") == 0) {
					//Data is encrypted
					if (!isEftposAccount() && context.isFallback()) {
						handleOnlinePinResponse(result, true);

					}
				}
			}
		} else {
			handleErrorResponse(result);
		}
	}

	/**
	 * Counts a failed chip read and waits for the card to change, with replies going to
	 * handleBerTlvEvent. The first and second failures report 1001 and ask to retry, with
	 * confirmed false. The third reports 9001, asks for a swipe and sets confirmed true. For
	 * example, fallbackCount 2 becomes 3, which is not below 3, so the swipe message is shown.
	 */
	private void handleFallback() {
		DebugLog.log(logTag, "handleFallback");
		this.response.setContactlessTransaction(false);
		this.fallbackCount += 1;

		setTransactionState(TransactionState.WaitingFor_CardStatusChange_CardRemoved);

		MIURAError error = new MIURAError();
		if (this.fallbackCount < this.maxFallbackAttempts) {
			error.setErrorCode(1001);
			error.setErrorMessage("ICC Chip Error, Not EMV Compatible");
			displayMessage("Card Error-Please Remove-Card and Try-Again");

			context.setConfirmed(false);
		} else {
			error.setErrorCode(9001);
			error.setErrorMessage("ICC chip error, fall back allowed");
			displayMessage("Card Error- -Please Swipe-Card");
			context.setConfirmed(true);
		}

		if (this.callback != null) {
			reportError(error, false);
		}
	}

	/**
	 * Handles a reader error by its two status bytes joined as lower-case hex. Order matters: the
	 * waiting-for-card and contactless mag stripe cases come first. Then 9f43 is ignored, 9f41
	 * restarts PIN entry or cancels, and 9f28 or 9f30 start fallback. Anything else becomes the
	 * parser's error and ends the run. Non-error results pass through untouched.
	 */
	private void handleErrorResponse(TransactionResult result) {
		if (result.isError()) {
			String s = result.getStatusWord1() + result.getStatusWord2();
			s = s.toLowerCase();

			// Only the branch for 9f41 or 9fff, while waiting for a contact card, re-arms a 60000
			// timeout after this.
			TimerManager.cancelAll();

			if (currentState == TransactionState.WaitingFor_CardStatusChange_CardInserted) {
				if (this.response.isContactlessTransaction()) {
					handleContactlessStatus(s);
					return;
				} else if (s.equalsIgnoreCase("9f41")
						|| s.equalsIgnoreCase("9fff")) {
					TimerManager.scheduleWithTimeout(60000);
					return;
				}

			} else if (this.response.IsContactlessMagStripeTransaction()) {
				// For a contactless mag stripe card, 9f41 during processing or authorisation is
				// ignored.
				if (currentState == TransactionState.Transaction_Processing
						|| currentState == TransactionState.Online_Authorization) {
					if (s.equalsIgnoreCase("9f41")) {
						return;
					}
				}
			}

			if (s.equalsIgnoreCase("9f43")) {
				return;
			}

			// handleTemplateE4 sets pinRequired and then aborts the reader. A 9f41 that arrives
			// while the flag is set leads to promptPin and clears the flag, so a second 9f41
			// counts as a user cancel.
			if (s.equalsIgnoreCase("9f41")) {
				if (this.context.isPinRequired()) {
					this.context.setPinRequired(false);
					promptPin();
				} else {
					MIURAError error = new MIURAError();
					error.setErrorCode(40769);
					error.setErrorMessage("User cancelled");
					displayMessage(error.getErrorMessage());
					reportError(error, true);
				}
				return;
			}

			if (s.equalsIgnoreCase("9f28") || s.equalsIgnoreCase("9f30")) {
				handleFallback();
				return;
			}

			MIURAError error = tlvParser.buildError();

			DebugLog.log(logTag, "Error: " + error.getErrorCode());

			// 40739 is handled as card removal through handleCancelTransaction. Any other code
			// goes to the listener and the reader display. In both cases the state becomes
			// Transaction_Complete and events stop.
			if (error.getErrorCode() == 40739) {
				this.context.setSignatureRequired(true);
				handleCancelTransaction();
			} else {
				ThreadUtils.runOnMainThread(new ErrorNotifier(this, error));
				displayMessage(error.getErrorMessage());
			}

			setTransactionState(TransactionState.Transaction_Complete);
			TimerManager.cancelAll();
			unregisterEvents();

		}
	}

	/**
	 * After an account is chosen, chip cards move on to PIN and application entry, and swiped
	 * cards to the service-code checks.
	 */
	private void continueAfterAccountSelect() {
		if (this.response.isChipnPin()) {
			startPinEntry();
		} else {
			handleMagStripePostCardTypeSelection();
		}
	}

	/**
	 * An unchained E1 is a card-status change, and the parser's removal result is stored as the
	 * context's signatureRequired flag. Chained E1 replies carry online PIN data. They are handled
	 * for fallback swipes, which need both tags, or for chip EFTPOS accounts.
	 */
	private void handleTemplateE1(TransactionResult result) {
		if (!result.isChainedFlag()) {
			this.context.setSignatureRequired(tlvParser.handleCardRemoval(
					result, this.context));
		}
		// online pin response
		else if (context.isFallback()) {
			handleOnlinePinResponse(result, false);

		} else if (isEftposAccount() && this.response.isChipnPin()) {
			handleOnlinePinResult(result);
		}
	}

	/**
	 * Starts chip processing: shows a message, notifies through a main-thread task, and sends
	 * transaction options with a 60000 timeout under WAIT_FOR_PIN, so a timeout reports 2003. The
	 * EFTPOS choice is passed to the country rules before the packet is built.
	 */
	private void sendProcessingRequest() {
		displayMessage("Processing-Please Wait");
		ThreadUtils.runOnMainThread(new ProcessingNotifier(this));
		setWaitState(WaitState.WAIT_FOR_PIN);

		TransactionOptionsRequest packet = new TransactionOptionsRequest();
		this.flowRules.applyEftposSelection(isEftposAccount());
		packet.build(amount,
				this.paymentRequest.IsDeviceHandleApplicationSelection(),
				context.isContactless(),
				this.paymentRequest.isRefund()
						| this.paymentRequest.isVoid());

		sendCommand(packet, true, 60000);
	}

	/**
	 * Handles the E2 template. With application summaries, EFTPOS accounts take the first at once;
	 * others enter Application_Selection and the list goes to a main-thread notifier. Tag 61, or
	 * an empty result, cancels the application request. A chip card with a DFAE57 value stores it,
	 * records tag 84 through setAuthCode, sets the reversal flag from isPureEftposAid, and starts
	 * account selection.
	 */
	private void handleApplicationSelection(TransactionResult result) {

		final TransactionResponseParser tlvParser = this.tlvParser;
		tlvParser.setResponse(result);

		ArrayList<MIURAApplicationSummary> applications = tlvParser
				.parseApplicationSummaries();

		ArrayList<MIURAApplicationSummary> directory = tlvParser
				.parseDirectoryApplications();
		// Directory entries are stored even when no summaries follow.
		if (directory != null) {
			context.setApplicationSummaries(directory);
		}

		final String tag61 = tlvParser.getTagValue("61");

		if (applications != null) {
			TimerManager.cancelLatest();
			if (isEftposAccount()) {
				onFinishApplicationSelection(applications.get(0));
			} else {
				// present application selection
				displayMessage("Application-Selection");
				setTransactionState(TransactionState.Application_Selection);

				// raise callback
				ThreadUtils.runOnMainThread(new ApplicationSelectionNotifier(
						this, applications));
			}
		} else if (tag61 != null || tlvParser.isEmptyTransactionResult()) {
			final ApplicationRequest request = new ApplicationRequest();
			request.cancel();

			sendCommand(request, false, 0);
		} else if (this.response.isChipnPin()) {
			String track2 = tlvParser.getTagValue("DFAE57");
			if (track2 != null) {
				this.cardData = track2;

				// When the parser lacks its required tags but has cardholder and label data, the
				// decline tags are added from the raw children.
				if (!tlvParser.hasRequiredTags()
						&& tlvParser.hasCardholderAndLabel()) {
					tlvParser.addDeclinedTags(result.getRequestInfo()
							.getChildren());
				}

				TimerManager.cancelLatest();
				this.context.setAuthCode(tlvParser
						.getTagValue("84"));
				this.context.setReversal(tlvParser.isPureEftposAid(
						this.context.getAuthCode(), this.paymentRequest));

				// accountSelector was built with this object as its callback, so its result comes
				// back through methods such as onAccountSelProcessCompleted or
				// onUserSelectionRequired.
				this.accountSelector.select(this.context.getAuthCode(),
						this.cardData);
			}
		}
	}

	/**
	 * Refund wins over void when both are set; anything else is a purchase.
	 */
	private String getTransactionTypeLabel() {
		String type = "Purchase";

		if (this.paymentRequest.isRefund() == true) {
			type = "Refund";
		} else if (this.paymentRequest.isVoid() == true) {
			type = "Void";
		}
		return type;
	}

	/**
	 * Handles the E3 template. A refund or void not yet sent online goes to the host. The
	 * selection element is appended when the data lacks DFA208 and EFTPOS or contactless applies.
	 * Any other run not yet sent online is an invalid EMV card. After the online step, a
	 * signature-required response is approved and waits for card removal; otherwise the client is
	 * asked for the final status.
	 */
	private void handleSecondGenCrypto(TransactionResult result) {
		TimerManager.cancelAll();
		this.tlvParser.populateResponse(this.response);

		if ((this.paymentRequest.isRefund() || this.paymentRequest.isVoid())
				&& !this.context.isOfflineAvailable()) {
			String amount = result.getDataBuffer().toString();
			if (!result.getDataBuffer().toString().contains("DFA208")) {
				if (this.paymentRequest.isEFTPOSSupported()
						|| this.response.isContactlessTransaction()) {
					amount += this.tlvBuffer;
				}
			}

			this.context.setReferenceNumber(amount);
			sendOnlineAuthorisation();
		} else {
			if (!this.context.isOfflineAvailable()) {
				handleInvalidEmvCard();
			} else {

				if (isEftposAccount()) {
					this.response.setSignatureRequired(false);
				}

				// second-gen crypto
				this.response.setSecondGenCrypto(result.getDataBuffer()
						.toString());

				if (this.response.isSignatureRequired()) {
					this.response
							.setTransactionStatus(MIURATransactionStatus.APPROVED);

					// if no signature is required, remove card first

					if (!this.context.isSignatureRequired()) {
						displayMessage("Please Remove-Card");
						this.setTransactionState(
								TransactionState.RemoveCard_Transaction_Approved);
						waitForRemoveCard();
					} else {
						this.handleApprovalResponse(result);
					}
				} else {
					// online authorizaion required
					waitForUpdateStatus();
				}
			}
		}
	}

	/**
	 * Setting offlineAvailable makes the next E3 or E5 template take its post-host branch. The
	 * work then passes to a main-thread AuthorisingCallbackTask, and the run continues when
	 * onFinishOnlineAuthorisation is called.
	 */
	private void sendOnlineAuthorisation() {
		setTransactionState(TransactionState.Online_Authorization);
		displayMessage("Authorising-Please Wait");
		context.setOfflineAvailable(true);

		final AuthorisingCallbackTask task = new AuthorisingCallbackTask(this);

		ThreadUtils.runOnMainThread(task);
	}

	/**
	 * Handles the E4 online request. The reply, plus the selection element when needed, becomes
	 * the reference number for the host. In the card-required flow for a chip card that is not a
	 * reversal, it records whether a receipt is required (DFAE04 absent), sets pinRequired and
	 * aborts the reader; handleErrorResponse or handleTemplateE5 then prompt for PIN. Without a
	 * listener, nothing is sent.
	 */
	private void handleTemplateE4(TransactionResult result) {
		this.tlvParser.populateResponse(this.response);


		if (isEftposAccount()) {
			this.response.setSignatureRequired(false);
		}

		// stop error timeout
		TimerManager.cancelLatest();
		setWaitState(WaitState.NONE);

		if (this.callback != null) {

			StringBuilder dataBuffer = new StringBuilder();
			dataBuffer.append(result.getDataBuffer().toString());

			if (!result.getDataBuffer().toString()
					.contains("DFA208")) {
				if (this.paymentRequest.isEFTPOSSupported()
						|| this.response.isContactlessTransaction()) {
					dataBuffer.append(tlvBuffer);
				}
			}

			this.context.setReferenceNumber(dataBuffer.toString());

			// online pin request

			if (this.flowRules.isCardRequiredFlow(isEftposAccount())
					&& !this.context.isReversal() && this.response.isChipnPin()) {
				this.context
						.setReceiptRequired(this.tlvParser
								.getTagValue("DFAE04") == null);
				setTransactionState(TransactionState.Transaction_Processing);
				this.context.setPinRequired(true);
				sendCommand(new AbortRequest(), false, 0);
			} else {
				sendOnlineAuthorisation();
			}

		}
	}

	/**
	 * Handles the E5 template. A pending PIN request goes online when the reference already
	 * carries DFAE04, and prompts for PIN otherwise. A purchase, a run already sent online, or a
	 * run without a listener completes here. Never online means an invalid card. Host-approved but
	 * card-declined gives a 1009 reversal with TERMINAL_ERROR; otherwise the run is DECLINED. A
	 * refund or void not yet sent online goes to the host.
	 */
	private void handleTemplateE5(TransactionResult result) {
		DebugLog.log(logTag, "processE5Response");

		TimerManager.cancelAll();

		this.tlvParser.populateResponse(this.response);

		if (isEftposAccount()) {
			this.response.setSignatureRequired(false);
		}

		if (this.context.isPinRequired()) {
			this.context.setPinRequired(false);

			if (this.context.getReferenceNumber().contains("DFAE04")) {
				this.sendOnlineAuthorisation();
			}
			// prompt for PIN and wait for response
			else {
				promptPin();
			}

		}
		else if ((!this.paymentRequest.isRefund() && !this.paymentRequest
				.isVoid()) || this.context.isOfflineAvailable()
				|| this.callback == null) {

			if (!this.context.isOfflineAvailable()) {
				handleInvalidEmvCard();
			} else {

				this.response.setSecondGenCrypto(result.getDataBuffer()
						.toString());

				// approved means the host code was accepted, so a card refusal at this point is
				// reported as needing reversal instead of as a decline.
				if (this.approved) {
					ThreadUtils.runOnMainThread(new RevertingNotifier(this));
					abortAndUnregisterEvents("Transaction-Error");

					// raise error message

					if (this.callback != null) {
						DebugLog.log(logTag, "Continue Transaction error");

						MIURAError error = new MIURAError();
						error.setErrorCode(1009);
						error.setErrorMessage("Continue Transaction Error, Transaction needs to be reversed");
						error.setSecondGenCryptoEMV(result.getDataBuffer()
								.toString());

						if (this.response != null) {
							this.response
									.setReversalReason(ReversalReason.TERMINAL_ERROR);
						}
						error.setReversalReasonCode(ReversalReason.TERMINAL_ERROR);

						reportError(error, false);
					}
				} else {
					this.response
							.setTransactionStatus(MIURATransactionStatus.DECLINED);

					if (this.response.isChipnPin()) {
						if (!this.context.isSignatureRequired()) {
							ThreadUtils.runOnMainThread(new WaitForRemoveCardNotifier(
									this));

							setTransactionState(TransactionState.RemoveCard_Transaction_Declined);
							displayMessage("Please Remove-Card");
						} else {
							this.handleDeclineResponse(result);
						}
					} else {
						if (this.callback != null
								&& this.response.isContactlessTransaction()) {
							displayMessage("Transaction-Declined");
							this.callback.onTransactionFinished(this.response);

							// the transaction has finished
							finishTransaction();
						}
					}
				}
			}
		} else {

			StringBuilder amount = new StringBuilder();
			amount.append(result.getDataBuffer().toString());

			if (!result.getDataBuffer().toString()
					.contains("DFA208")) {
				if (this.paymentRequest.isEFTPOSSupported()
						|| this.response.isContactlessTransaction()) {
					amount.append(tlvBuffer);
				}
			}

			setTransactionState(TransactionState.Online_Authorization);
			displayMessage("Authorising-Please Wait");
			this.context.setOfflineAvailable(true);
			this.context.setReferenceNumber(amount.toString());

			this.sendOnlineAuthorisation();

		}
	}

	/**
	 * Asks the reader for PIN entry, labelled by account type: fixed names for EFTPOS types, the
	 * card brand for CREDIT, and "MAG test" for any other type. The forced flag is set when PIN
	 * bypass is supported and was already chosen. It arms 60000 under WAIT_FOR_PIN, so a timeout
	 * reports 2003.
	 */
	private void promptPin() {

		String accountType = "MAG test";

		switch (this.accountType) {
		case CHEQUE:
			accountType = "CHQ Account";

			break;
		case SAVING:
			accountType = "SAV Account";
			break;
		case CURRENT:
			accountType = "Current Account";
			break;
		case CREDIT_LINE:
			accountType = "Credit Line";
			break;
		case DEFAULT:
			accountType = "Default Account";
			break;
		case CREDIT:
			accountType = tlvParser.getCardBrand(this.cardData);
			break;
		default:
			break;
		}

		this.setWaitState(WaitState.WAIT_FOR_PIN);
		TransactionDataRequest packet = new TransactionDataRequest();

		packet.setAccountNumber(this.amount);
		packet.setApplicationLabel(accountType);
		packet.setExtraData(this.cardData);

		if (this.paymentRequest.isPinBypassSupported()
				&& this.context.isPinBypassed()) {
			packet.setForced(true);
		}

		packet.buildCardData(this.context.isFallback(),
				this.paymentRequest.getCountryCode());

		sendCommand(packet, true, 60000);

	}

	/**
	 * E6 templates are terminal status events, handled the same way as unsolicited ones.
	 */
	private void handleTemplateE6(TransactionResult result) {
		this.handleUnsolicitedEvent(result);

	}

	/**
	 * Splits the MAC out of the host data before the reader checks it. After DFAE06 come two hex
	 * characters giving the byte length, then twice that many value characters. For example, with
	 * DFAE06 at index 10 in "...DFAE0604AABBCCDD...", the length "04" is read at 16, characters 10
	 * to 26 are deleted, and AABBCCDD is the MAC. The rest is written to MAC.data. Host data
	 * without DFAE06 skips the check.
	 */
	private void startMacVerification() {
		setTransactionState(TransactionState.Verify_Response);

		final int macOffset = this.authorisationData.indexOf("DFAE06");

		if (macOffset != -1) {
			try {
				StringBuffer ar = new StringBuffer(this.authorisationData);

				DebugLog.log(logTag, "WithMAC: " + this.authorisationData);

				// move to length of mac
				final int macLengthOffset = macOffset
						+ "DFAE06".length();
				int macLength = HexUtils.hexToInt(this.authorisationData
						.substring(macLengthOffset, macLengthOffset + 2));

				// delete the tag, length and value from template
				ar = ar.delete(macOffset, macOffset + "DFAE06".length()
						+ 2 + macLength * 2);

				macValue = this.authorisationData.substring(macOffset
						+ "DFAE06".length() + 2, macOffset
						+ "DFAE06".length() + 2 + macLength * 2);

				DebugLog.log(logTag, "Without MAC: " + ar);
				DebugLog.log(logTag, "MAC: " + macValue);

				macWriter = new MIURAWriteFileService("MAC.data",
						bluetoothHandler, this);
				macWriter.writeString("MAC.data", ar.toString());
			} catch (StringIndexOutOfBoundsException e) {
				// Data too short for its stated length ends the run with reversal error 1009.
				abortAndUnregisterEvents("Transaction-Error");

				if (this.callback != null) {
					DebugLog.log(logTag, "Continue Transaction error");
					MIURAError error = new MIURAError();
					error.setErrorCode(1009);
					error.setErrorMessage("Continue Transaction Error, Transaction needs to be reversed");
					error.setReversalReasonCode(ReversalReason.TERMINAL_ERROR);

					reportError(error, true);
				}
			}
		} else {
			continueTransaction();
		}
	}

	private void logEEResponse(TransactionResult result) {
		// the EE template is only logged

		DebugLog.log(logTag, "Processing EE Response..");

	}

	/**
	 * Applies the host reply on a chip card. A decline takes the server's reason when given, else
	 * the parser's text for the code. When account selection is needed and the request is not
	 * offline, the host data goes back to the reader with the default timeout. Otherwise refunds
	 * and voids abort the reader and declines wait for card removal. Code 08 on a credit account
	 * becomes PENDING with a signature; other approvals go to waitForUpdateStatus.
	 */
	private void continueTransaction() {
		StringBuilder buffer = new StringBuilder();
		this.approved = checkAuthorisationCode(this.authorisationData, buffer);

		if (!this.approved) {
			// use the server's decline reason if present, otherwise look up
			// the response code description
			String reason = this.context.getServerResponse() != null
					&& this.context.getServerResponse().getDeclineReason() != null
					&& !this.context.getServerResponse().getDeclineReason()
							.isEmpty() ? this.context.getServerResponse()
					.getDeclineReason() : this.tlvParser
					.describeResponseCode(buffer.toString());
			this.response.setDeclineReason(reason);
		}

		if ((this.flowRules.needsAccountSelection(isEftposAccount(),
				this.context.isReversal()) && !this.paymentRequest
				.IsOfflineMode())) {
			DebugLog.log(logTag, "MIURAContinueTransactionPacket: ");
			sendCommand(new ApplicationRequest(this.authorisationData), true, 0);
		} else {
			DebugLog.log(logTag, "MIURAContinueTransactionPacket: else ");

			if (this.paymentRequest.isRefund() || this.paymentRequest.isVoid()) {
				sendCommand(new AbortRequest(), false, 0);
			}

			if (!this.approved) {
				this.response
						.setTransactionStatus(MIURATransactionStatus.DECLINED);
				if (!this.context.isSignatureRequired()) {
					displayMessage("Please Remove-Card");
					this.setTransactionState(
							TransactionState.RemoveCard_Transaction_Declined);

					this.waitForRemoveCard();
				} else {
					this.handleDeclineResponse(null);
				}
			} else {

				// buffer holds the code from checkAuthorisationCode: "08" compares as 0, while
				// "00" does not and goes to waitForUpdateStatus.
				final int compare = buffer.toString().compareToIgnoreCase("08");

				if (compare == 0 && this.response.getAccountType() == AccountType.CREDIT) {
					this.response.setSignatureRequired(true);
					this.response
							.setTransactionStatus(MIURATransactionStatus.PENDING);
					if (!context.isSignatureRequired()) {
						displayMessage("Please Remove-Card");
						this.setTransactionState(
								TransactionState.RemoveCard_Transaction_Approved);
						waitForRemoveCard();
					} else {
						this.handleApprovalResponse(null);
					}
				} else {
					//handle approved no sig
					waitForUpdateStatus();
				}
			}
		}
	}

	/**
	 * For an unchained E6 event, the entries after C3 and C4 go to the listener through a
	 * main-thread task. Both tags must be present.
	 */
	private void handleUnsolicitedEvent(TransactionResult result) {
		DebugLog.log(logTag, "Processing unsolicited events..");
		if (!result.isChainedFlag() && !result.isError()) {
			TlvNode root = result.getRequestInfo();
			if (root != null && root.getChildren() != null) {
				ArrayList<String> digest = root.getChildren();
				if (digest.contains("e6") || digest.contains("E6")) {
					int ownStatusOffset = digest.indexOf("C3");
					int displayStatusOffset = digest.indexOf("C4");

					if (ownStatusOffset != -1 && displayStatusOffset != -1) {
						final String ownStatus = digest
								.get(ownStatusOffset + 1);
						final String displayStatus = digest
								.get(displayStatusOffset + 1);
						ThreadUtils.runOnMainThread(new TerminalStatusNotifier(
								this, ownStatus, displayStatus));
					}
				}
			}
		}
	}

	/**
	 * Leaves the result PENDING until updateTransactionStatus is called. Events stay registered
	 * and no timer is armed.
	 */
	private void waitForUpdateStatus() {
		this.response.setTransactionStatus(MIURATransactionStatus.PENDING);
		setTransactionState(TransactionState.Update_Transaction_Status);

		if (this.callback != null) {
			this.callback.onWaitForUpdateTransactionStatus(this.response);
		}
	}

	/**
	 * In WaitingFor_CardStatusChange_CardRemoved, an E1 whose parsable tag 48 has flag bit 0 clear
	 * returns to waiting for a card with a 60000 timeout. It asks for insertion while fallbacks
	 * remain, and for a swipe from the third failure on.
	 */
	private void handleBerTlvEvent(TransactionResult result) {
		// check if card has been removed

		if (result.getRequestInfo() != null
				&& result.getRequestInfo().getChildren() != null) {
			DebugLog.log(
					logTag,
					"MIURABERTLVEvent received: "
							+ result.getRequestInfo().getChildren().toString());
			if (result.getRequestInfo().getTagValue() == TagValue.E1) {
				ArrayList<String> digest = result.getRequestInfo()
						.getChildren();
				TimerManager.cancelLatest();
				Tag48Flags flags = new Tag48Flags();

				if (flags.parseTag48(digest)) {
					if (!flags.isFlagBit0()) {
						setTransactionState(TransactionState.WaitingFor_CardStatusChange_CardInserted);

						final DecimalFormat amountDecimal = new DecimalFormat(
								"0.00");
						final Double amountInCents = (Double
								.valueOf(this.amount) / 100);

						final String prefix = this.flowRules.isCountry0702() ? "S$"
								: "$";
						final String amountStr = prefix
								+ amountDecimal.format(amountInCents);

						// build up text string to display to user
						String textToDisplay;

						if (this.fallbackCount < this.maxFallbackAttempts) {
							textToDisplay = String
									.format("Please Insert-Card- %s -Amount:%s",
											getTransactionTypeLabel(), amountStr);
						} else {
							textToDisplay = String.format(
									"Please Swipe Card- %s -Amount:%s",
									getTransactionTypeLabel(), amountStr);
						}

						TimerManager.scheduleWithTimeout(60000);
						displayMessage(textToDisplay);
					}
				}
			}
		}

	}

	/**
	 * Only chip runs tell the listener to wait for removal. The removal itself is handled by
	 * onEvent in a RemoveCard state.
	 */
	private void waitForRemoveCard() {

		if (this.callback != null && this.response.isChipnPin()) {
			this.callback.onWaitForRemoveCard(this.response);
		}
	}

	/**
	 * Handles the reply to SetLimitsRequest. The parser derives the account type from the
	 * selection buffer and the saved entries; a null type leaves the event unhandled. UNKNOWN
	 * picks the none option when there is one, or asks again. EFTPOS types drop the signature and
	 * CREDIT keeps it, then both continue.
	 */
	private void handlePaymentSelection(TransactionResult result) {
		this.tlvParser.setResponse(result);

		this.accountType = tlvParser.selectAccountType(this.tlvBuffer,
				this.applicationEntries);

		if (result.isError()) {
			handleErrorResponse(result);
		} else if (this.accountType != null) {
			TimerManager.cancelLatest();
			this.response.setAccountType(this.accountType);

			DebugLog.log(logTag, "selectionType: " + this.accountType);

			switch (this.accountType) {
			case UNKNOWN:
				String selection = tlvParser.getTagValue("DFA208");

				if (this.accountSelector.hasNoneOption(
						this.applicationEntries, selection)) {

					this.accountSelector.selectAccount(
							this.applicationEntries, selection);
				} else {
					this.onUserSelectionRequired(this.appLabel, this.appName,
							this.selectionOptions, this.applicationEntries);
				}
				break;
			case CHEQUE:
			case SAVING:
			case CURRENT:
			case CREDIT_LINE:
			case DEFAULT:
				this.response.setSignatureRequired(false);
				this.continueAfterAccountSelect();
				break;
			case CREDIT:
				this.continueAfterAccountSelect();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Finishes from the host reply without the chip; it is used for non-chip runs and after a
	 * verified MAC. The date is set as yyMMdd. An approval with code 08 is PENDING with a
	 * signature and ends. Other approvals wait for updateTransactionStatus. A decline records the
	 * reason, shows the message and ends. finishTransaction runs only when a listener exists.
	 */
	private void processOfflineResult() {
		final StringBuilder buffer = new StringBuilder();
		this.response.setTransactionDate(DateUtils.formatNow("yyMMdd"));
		this.response.setAmountAuthorized(this.amount);

		try {
			approved = checkAuthorisationCode(this.authorisationData, buffer);

			if (this.approved) {
				// getCardNumber holds the code that checkAuthorisationCode stored just above.
				final int resultComparison = context.getCardNumber()
						.compareToIgnoreCase("08");

				if (resultComparison == 0) {
					this.response.setSignatureRequired(true);
					this.response
							.setTransactionStatus(MIURATransactionStatus.PENDING);

					displayMessage(" Waiting For -Signature");
					if (this.callback != null) {
						this.callback.onTransactionFinished(this.response);
						finishTransaction();
					}
				} else {

					waitForUpdateStatus();
				}
			} else {
				this.response
						.setTransactionStatus(MIURATransactionStatus.DECLINED);

				String reason = this.context.getServerResponse() != null
						&& this.context.getServerResponse().getDeclineReason() != null
						&& !this.context.getServerResponse().getDeclineReason()
								.isEmpty() ? this.context.getServerResponse()
						.getDeclineReason() : this.tlvParser
						.describeResponseCode(buffer.toString());

				this.response.setDeclineReason(reason);
				this.response.setSignatureRequired(false);
				displayMessage("Transaction-Declined");

				if (this.callback != null) {
					this.callback.onTransactionFinished(this.response);
					finishTransaction();
				}
			}
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Handles replies while waiting for a card. For E1 with tag 48, flag bit 0 without bit 2 goes
	 * to processing when bit 1 is set and to fallback otherwise, or reports 9001 once fallbacks
	 * are used up. Bit 2 alone is read as a swipe. No flags while confirmed counts reads.
	 * Contactless E3 to E6 templates go straight to template handling with selection value 33.
	 */
	private void handleCardInserted(TransactionResult result) {
		if (result.isError()) {
			this.tlvParser.setResponse(result);
			handleErrorResponse(result);
		} else if (result.getRequestInfo() != null
				&& result.getRequestInfo().getChildren() != null) {
			final TlvNode root = result.getRequestInfo();

			if (root.getTagValue() == TagValue.E1) {
				ArrayList<String> digest = root.getChildren();

				Tag48Flags flags = new Tag48Flags();
				if (flags.parseTag48(digest)) {

					if (flags.isFlagBit0() && !flags.isFlagBit2()) {
						TimerManager.cancelLatest();

						if (this.fallbackCount < this.maxFallbackAttempts) {
							if (flags.isFlagBit1()) {
								this.response.isChipnPin(true);
								this.response.setContactlessTransaction(false);
								ThreadUtils
										.runOnMainThread(new CardDetectedNotifier(
												this));
								setTransactionState(TransactionState.Transaction_Processing);
								sendProcessingRequest();
							} else {
								handleFallback();
							}
						} else {
							if (this.callback != null) {
								MIURAError error = new MIURAError();
								error.setErrorCode(9001);
								error.setErrorMessage("ICC chip error, fall back allowed");
								this.callback.onError(error);

								DebugLog.log(logTag, "Fall back error");
								TimerManager.scheduleWithTimeout(60000);
								this.setTransactionState(
										TransactionState.WaitingFor_CardStatusChange_CardRemoved);
								this.displayMessage("Card Error- -Please Swipe-Card");
							}
						}
					} else if (flags.isFlagBit2()) {
						TimerManager.cancelLatest();
						handleMagStripeRead(result);
					} else if (flags.isNoFlags()) {

						// The first no-flag event only marks the card present. A second one is
						// reported as MSR read failure 2015, and the amount prompt is shown again.
						if (this.context.isConfirmed()) {

							if (!this.context.isCardPresent()) {
								this.context.setCardPresent(true);
							} else {
								MIURAError error = new MIURAError();
								error.setErrorCode(2015);
								error.setErrorMessage("MSR read fail");
								this.reportError(error, false);

								final DecimalFormat amountDecimal = new DecimalFormat(
										"0.00");
								final Double amountInCents = (Double
										.valueOf(this.amount) / 100);

								final String prefix = this.flowRules.isCountry0702() ? "S$"
										: "$";
								final String amountStr = prefix
										+ amountDecimal.format(amountInCents);

								// build up text string to display to user
								final String textToDisplay = String
										.format("Unable to read card-Please try again-%s-%s",
												getTransactionTypeLabel(), amountStr);

								displayMessage(textToDisplay);
							}
						}

					}
				}
			}
			// emv contactless
			else if ((root.getTagValue() == TagValue.E4
					|| root.getTagValue() == TagValue.E5
					|| root.getTagValue() == TagValue.E3 || root.getTagValue() == TagValue.E6)
					&& this.response.isContactlessTransaction()) {
				this.response.setSignatureRequired(false);
				this.response.isChipnPin(false);
				TimerManager.cancelLatest();

				// signal to the client that the transaction is about to start
				if (this.callback != null) {
					this.callback.onCardDetected();
				}

				setTransactionState(TransactionState.Transaction_Processing);

				// Contactless runs use selection 33 in the DFA208 element that is later appended
				// to host data.
				buildSelectionTlv(Integer.valueOf("33"));
				handleTransactionTemplate(result);
			}
		}

	}

	/**
	 * Unregisters, marks the run complete, then stops timers; it does not abort the reader.
	 */
	private void finishTransaction() {
		unregisterEvents();
		setTransactionState(TransactionState.Transaction_Complete);
		TimerManager.cancelAll();
	}

	// mag stripe
	private void handleMagStripeRead(TransactionResult result) {

		// A swipe is read for a contactless mag stripe card, once fallbacks are used up, or when
		// the prompt allowed swiping (confirmed) and no fall-forward has marked the context
		// approved. In every other case the swipe is ignored and a new 60000 timeout is armed.
		if (this.response.IsContactlessMagStripeTransaction()
				|| !((this.fallbackCount < this.maxFallbackAttempts && context
						.isApproved())
				|| (this.fallbackCount < this.maxFallbackAttempts && !this.context
						.isConfirmed()))) {
			this.response.setIsMagStripe(true);
			this.response.isChipnPin(false);
			this.response.setContactlessTransaction(false);

			this.tlvParser.setResponse(result);

			TlvNode root = result.getRequestInfo();
			if (root != null) {
				final ArrayList<String> digest = root.getChildren();
				if (digest != null && digest.size() > 0) {
					final String track1 = this.tlvParser
							.getTagValue("DFAE02");
					final String track2 = this.tlvParser
							.getTagValue("DFAE03");
					final String track3 = this.tlvParser
							.getTagValue("DFAE22");

					try {
						if (track1 != null && track2 != null && track3 != null) {
							tagMap.put("DFAE02", track1);
							tagMap.put("DFAE03", track2);
							tagMap.put("DFAE22", track3);

							// The DFAE22 value is turned to text and split at '='. With exactly
							// two parts, the first part minus its first character is the masked
							// PAN, and characters 4 to 6 of the second part are the service code;
							// for example, "2512201" gives "201". Any other split does nothing.
							this.cardData = HexUtils.hexToString(track3);

							String[] tracks = cardData.split("=");
							if (tracks.length == 2) {

								final String maskedPan = tracks[0].substring(1);
								this.response.setMaskedPan(maskedPan);

								this.serviceCode = tracks[1].substring(4, 7);
								if (isFallForward()) {
									TimerManager.scheduleWithTimeout(60000);
								} else {
									ThreadUtils
											.runOnMainThread(new UnguardedCardDetectedNotifier(
													this));
									this.accountSelector.select(
											this.context.getAuthCode(),
											this.response.getMaskedPan());
								}
							}
						} else {
							if (this.callback != null) {
								MIURAError error = new MIURAError();
								error.setErrorCode(10016);
								error.setErrorMessage("Unable to read card, please try again");
								this.reportError(error, false);
							}
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();

						MIURAError error = new MIURAError();
						error.setErrorCode(10016);
						error.setErrorMessage("Unable to read card, please try again");
						this.reportError(error, false);
					}
				}
			}
		} else {
			TimerManager.scheduleWithTimeout(60000);
		}
	}

	private synchronized TransactionState getTransactionState() {
		return MIURATransactionService.currentState;
	}

	private synchronized WaitState getWaitState() {
		return MIURATransactionService.waitState;
	}

	/**
	 * True only when the request supports EFTPOS and the account is SAVING, CHEQUE, DEFAULT,
	 * CREDIT_LINE or CURRENT. CREDIT, UNKNOWN and null give false.
	 */
	private boolean isEftposAccount() {
		boolean eftpos = false;

		if (this.paymentRequest.isEFTPOSSupported()) {
			if (this.accountType != null) {
				switch (this.accountType) {
				case SAVING:
				case CHEQUE:
				case DEFAULT:
				case CREDIT_LINE:
				case CURRENT:
					eftpos = true;
					break;
				default:
					break;
				}
			}
		}

		return eftpos;

	}

	/**
	 * Ends the run on the reader with the not-supported text and reports 2006 without the
	 * reportError cleanup.
	 */
	private void handleInvalidEmvCard() {
		abortAndUnregisterEvents("Transaction-Error-" + "Card Not-Supported");
		if (this.callback != null) {
			MIURAError error = new MIURAError();
			error.setErrorCode(2006);
			error.setErrorMessage("Invalid EMV Card.");
			reportError(error, false);
		}
	}

	/**
	 * Sends the application request with a 60000 timeout under WAIT_FOR_PIN. isEftpos holds the
	 * negation of isEftposAccount(), so the flag passed is true only for non-EFTPOS accounts when
	 * PIN bypass is supported.
	 */
	private void startPinEntry() {
		setTransactionState(TransactionState.Transaction_Processing);
		setWaitState(WaitState.WAIT_FOR_PIN);

		final boolean isAppController = this.paymentRequest
				.isPinBypassSupported();
		final boolean isEftpos = !isEftposAccount();

		boolean handleAppSelection = isEftpos & isAppController;

		sendCommand(new ApplicationRequest(handleAppSelection), true, 60000);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////PUBLIC METHODS/////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////

	public void abortAndUnregisterEvents(String displayMessage) {
		// Aborts the reader and shows the message if any, then stops events; cancelWithMessage has
		// already stopped the timers.
		cancelWithMessage(displayMessage);
		unregisterEvents();
	}

	public void abortTransactionOnError(String message) {
		abortAndUnregisterEvents(message);
	}

	/**
	 * Ends the service. The reader is aborted only while still in Initial or waiting for a card.
	 * Clearing callback keeps later errors and results from reaching the listener. With
	 * shutdownComm, Bluetooth is also closed and the handler dropped, so a later start fetches it
	 * again.
	 */
	public void closeTransaction(boolean shutdownComm) {
		if ((currentState == TransactionState.WaitingFor_CardStatusChange_CardInserted)
				|| (currentState == TransactionState.Initial)) {
			sendCommand(new AbortRequest(), false, 0);
		}
		unregisterEvents();
		TimerManager.cancelAll();
		if (context != null) {
			context.setOnline(false);
		}
		if (this.bluetoothHandler != null) {
			if (shutdownComm) {
				this.bluetoothHandler.closeBluetoothConnection();
				this.bluetoothHandler = null;
			}
		}
		if (this.macWriter != null) {
			this.macWriter.reset();
			this.macWriter = null;
		}
		this.callback = null;
	}

	/**
	 * Needs serviceCode from handleMagStripeRead and decides on its third character; for example,
	 * "201" gives "1". For non-EFTPOS accounts, an EFTPOS choice goes online and 3 or 4 is refused
	 * with 10004. Any other value sets fallback, marks PIN bypass for a first choice, then prompts
	 * for PIN or goes online. EFTPOS accounts always set fallback and prompt for PIN.
	 */
	public void handleMagStripePostCardTypeSelection() {

		setTransactionState(TransactionState.Transaction_Processing);
		final String cardType = this.serviceCode.substring(2, 3);

		if (!isEftposAccount()) {
			// eftpos card choice.
			if (this.flowRules.isEftposChoice(cardType)) {
				sendTagsOnline();
			} else if (cardType.equalsIgnoreCase("3")
					|| cardType.equalsIgnoreCase("4")) {

				displayMessage("Transaction-Error-" + "Card Not-Supported");
				TimerManager.cancelAll();
				unregister();

				MIURAError error = new MIURAError();
				error.setErrorCode(10004);
				error.setErrorMessage("Transaction not supported");
				this.callback.onError(error);
			} else {
				this.context.setFallback(true);

				if (this.flowRules.isFirstChoice(cardType)) {
					this.context.setPinBypassed(true);
				}
				if (this.paymentRequest.isForceOnlinePinForCredit()) {
					this.promptPin();
				} else {
					this.sendTagsOnline();
				}
			}
		} else {
			this.context.setFallback(true);
			this.promptPin();
		}
	}

	/**
	 * Sends the collected tags to the host. Clearing fallback first means later chained E1 replies
	 * no longer go to handleOnlinePinResponse. DFA208 is taken from the last two characters of the
	 * encoded selection. The elements follow the HashMap's iteration order, not the order in which
	 * they were added.
	 */
	private void sendTagsOnline() {
		this.context.setFallback(false);

		StringBuilder elements = new StringBuilder();
		TlvElement packet = new TlvElement();

		if (this.tlvBuffer != null) {
			tagMap.put(
					"DFA208",
					this.tlvBuffer.substring(this.tlvBuffer.length() - 2,
							this.tlvBuffer.length()));
		}

		for (String key : tagMap.keySet()) {
			packet.setTag(key);
			packet.setValue(tagMap.get(key));

			elements.append(packet.encode());
		}

		setTransactionState(TransactionState.Online_Authorization);
		displayMessage("Authorising-Please Wait");
		this.context.setOfflineAvailable(true);

		this.context.setReferenceNumber(elements.toString());

		final OnlineAuthorisationTask task = new OnlineAuthorisationTask(this);
		ThreadUtils.runOnMainThread(task);

	}

	/**
	 * Checks whether a swiped chip card must be inserted instead. When the service code starts
	 * with 2 or 6 and fallbacks remain, it marks the context approved, which makes
	 * handleMagStripeRead ignore further swipes. It then clears confirmed, asks for insertion with
	 * the amount, reports 8103 without ending the run, and returns true.
	 */
	public boolean isFallForward() {
		boolean fallForward = false;

		final String cardType = this.serviceCode.substring(0, 1);
		// attempt a force transaction, convert to emv transaction
		final boolean canFallForward = cardType.compareToIgnoreCase("2") == 0
				|| cardType.compareToIgnoreCase("6") == 0;

		if (canFallForward && this.fallbackCount < this.maxFallbackAttempts) {
			this.context.setApproved(true);

			this.context.setConfirmed(false);

			// build up text string to display with amount
			final DecimalFormat amountDecimal = new DecimalFormat("0.00");
			final Double amountInCents = (Double.valueOf(this.amount) / 100);

			final String prefix = this.flowRules.isCountry0702() ? "S$"
					: "$";
			final String amountStr = prefix
					+ amountDecimal.format(amountInCents);
			displayMessage(String.format(
					"Please Insert-Card- %s -Amount:%s",
					getTransactionTypeLabel(), amountStr));

			MIURAError error = new MIURAError();
			error.setErrorCode(8103);
			error.setErrorMessage("Magstripe not allowed, fall forward");
			reportError(error, false);

			fallForward = true;
		}
		return fallForward;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////EVENT LISTENERS/////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onAccountSelProcessCompleted(AccountType selection,
			int preference) {
		// The preference becomes the DFA208 selection element. The response's account type is
		// taken from copyValues() at the selection's ordinal, and processing then resumes.
		this.buildSelectionTlv(preference);
		this.accountType = selection;
		this.response.setAccountType(AccountType.copyValues()[selection
				.ordinal()]);
		// resume loop
		this.continueAfterAccountSelect();
	}

	/**
	 * Acts only while verifying the MAC. Once MAC.data is written, the MAC is sent with a 60000
	 * timeout, and the reply reaches handleVerifyMacResponse.
	 */
	@Override
	public void onCompleteWriteFile(String fileName) {
		if (this.getTransactionState() == TransactionState.Verify_Response) {
			SetTagsRequest packet = new SetTagsRequest();
			packet.buildDataObject("MAC.data", macValue);
			this.sendCommand(packet, true, 60000);
		}
	}

	/**
	 * A write failure during MAC verification ends the run with reversal error 1009 and
	 * TERMINAL_ERROR.
	 */
	@Override
	public void onErrorWriteFile(MIURAError error) {
		if (this.getTransactionState() == TransactionState.Verify_Response) {
			abortAndUnregisterEvents("Transaction-Error");
			setTransactionState(TransactionState.Transaction_Complete);

			if (this.callback != null) {
				MIURAError reversalError = new MIURAError();
				reversalError.setErrorCode(1009);
				reversalError.setErrorMessage("Continue Transaction Error, Transaction needs to be reversed");
				reversalError.setReversalReasonCode(ReversalReason.TERMINAL_ERROR);

				reportError(reversalError, true);
			}
		}
	}

	/**
	 * cancelEventDelivery stops this event from reaching lower-priority EventBus subscribers. On
	 * connect, the listener is notified and prepareTransaction runs, but only when a listener
	 * exists. On disconnect, events, timers and the shared states are reset, the link is closed,
	 * and the event's code and message are reported.
	 */
	@Override
	public void onEvent(ConnectionEvent event) {

		EventBus.getDefault().cancelEventDelivery(event);

		if (event.isConnected()) {
			if (this.callback != null) {
				this.callback.onCardReaderConnected();
				prepareTransaction();
			}
		} else {
			unregisterEvents();
			TimerManager.cancelAll();

			currentState = TransactionState.Initial;
			waitState = WaitState.NONE;

			bluetoothHandler.closeBluetoothConnection();

			if (this.callback != null) {
				MIURAError error = new MIURAError();
				error.setErrorCode(event.getCode());
				error.setErrorMessage(event.getMessage());
				this.callback.onError(error);
			}
		}
	}

	/**
	 * Single entry point for reader replies, with the shared state picking the handler. Replies in
	 * Initial, Update_Transaction_Status or Transaction_Complete are ignored.
	 */
	@Override
	public void onEvent(TransactionResult result) {
		DebugLog.log(logTag, "onEvent: ");

		EventBus.getDefault().cancelEventDelivery(result);
		DebugLog.logResponse(logTag, result);
		switch (this.getTransactionState()) {
		case WaitingFor_CardStatusChange_CardInserted:
			// card inserted response
			handleCardInserted(result);
			break;
		case Application_Selection:
			// events that occur here encompasses removing card
			handleCardRemoval(result);
			break;
		case Online_Authorization:
			// events that occur here encompasses removing chip card
			tlvParser.setResponse(result);
			if (result.isError()) {
				handleErrorResponse(result);
			} else {
				// A chip card removal is acted on only while the context is not yet online.
				// handleCancelTransaction sets it online, so repeated removal events do not cancel
				// twice.
				if (response.isChipnPin()) {
					if (tlvParser.handleCardRemoval(result, this.context)
							&& !this.context.isOnline()) {
						this.context.setSignatureRequired(true);
						if (this.response != null) {
							this.response
									.setReversalReason(ReversalReason.CUSTOMER_CANCELLED);
						}
						this.handleCancelTransaction();
					}
				}
			}
			break;
		// payment processing response (including card detection)
		case Transaction_Processing:
			handleTransactionTemplate(result);
			break;
		case Verify_Response:
			handleVerifyMacResponse(result);
			break;
		case WaitingFor_Payment_Selection:
			// process the unique identifier
			handlePaymentSelection(result);
			break;
		case RemoveCard_Transaction_Approved:
			handleApprovalResponse(result);
			break;
		case RemoveCard_Transaction_Declined:
			handleDeclineResponse(result);
			break;
		case WaitingFor_CardStatusChange_CardRemoved:
			// waiting for card to be removed
			handleBerTlvEvent(result);
			break;
		default:
			break;
		}

	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ///////////////////////////// CALLBACK
	// FOR COMPELETING A TRANSACTION
	// ////////////////////////////////////////////////////////////////////////////////////

	// application has been selected by the user

	public void onFinishApplicationSelection(MIURAApplicationSummary app) {
		// Resumes after the application choice. The state goes back to processing and the chosen
		// application is sent with the default timeout, so its replies go to
		// handleTransactionTemplate.
		DebugLog.log(logTag, "onFinishApplicationSelection: ");
		this.setTransactionState(TransactionState.Transaction_Processing);
		displayMessage("Processing-Please Wait");

		final ProcessingStatusTask task = new ProcessingStatusTask(this);
		ThreadUtils.runOnMainThread(task);

		this.sendCommand(new ApplicationRequest(app), true, 0);
	}

	/**
	 * Shows the cancel result only while the reader is connected. With no message given, the
	 * removal text is shown once, and the context's signatureRequired flag is cleared.
	 */
	public void onFinishCancelTransaction(boolean success, String displayMessage) {
		DebugLog.log(logTag, "onFinishCancelTransaction");
		if (bluetoothHandler != null && bluetoothHandler.isMuiraDeviceConnected()) {
			if (success) {
				if (displayMessage != null) {
					displayMessage(displayMessage);
				} else {
					if (context.isSignatureRequired()) {
						context.setSignatureRequired(false);
						displayMessage("Transaction-Cancelled-" + "Card Removed-" + "During Payment");
					} else {
						displayMessage("Transaction-Cancelled");
					}
				}
			} else {
				displayMessage("Transaction-Error");
			}
		}
	}

	/**
	 * Takes the host's answer; null is ignored. An abort ends the run, except that a contactless
	 * purchase with server code 65 restarts as an insert-only contact run reporting 2008, and code
	 * 1052 shows the account message; both leave events registered. When a cancel has set the
	 * context online, a declining reply goes through the decline flow; anything else reports
	 * reversal 1009.
	 */
	public void onFinishOnlineAuthorisation(MiuraServerResponse response) {
		DebugLog.log(logTag, "onFinishOnlineAuthorisation: ");
		if (response != null) {
			context.setServerResponse(response);

			if (response.isAbort()) {
				// abort everything;
				context.setOnline(false);
				setTransactionState(TransactionState.Transaction_Complete);

				if (this.response.isContactlessTransaction() && response.getServerResponseCode() == 65
						&& !paymentRequest.isRefund() && !paymentRequest.isVoid()) {
					cancelWithMessage(null);
					MIURAError error = new MIURAError();
					error.setErrorCode(2008);
					error.setErrorMessage("Transaction retry, please insert card");
					reportError(error, false);
					setTransactionState(TransactionState.WaitingFor_CardStatusChange_CardInserted);
					promptForCard(false);
				} else if (response.getServerResponseCode() == 1052) {
					cancelWithMessage("Transaction-Error-Account Selected-Not Linked to Card");
				} else {
					abortAndUnregisterEvents("Transaction-Cancelled-Unable to Process-Transaction");
				}
			}
			// cancel transaction, we have a response code from the server
			else if (this.context.isOnline()) {
				DebugLog.log(logTag,
						"mNeedToCancelTransaction: True: " + response.getAuthorisationDataString());

				this.context.setOnline(false);

				if (response.getAuthorisationDataString() != null && !response.getAuthorisationDataString().isEmpty()) {
					StringBuilder amount = new StringBuilder();
					this.approved = checkAuthorisationCode(response.getAuthorisationDataString(), amount);

					if (!this.approved) {
						this.response.setTransactionStatus(MIURATransactionStatus.DECLINED);

						String reason = this.context.getServerResponse() != null
								&& this.context.getServerResponse().getDeclineReason() != null
								&& !this.context.getServerResponse().getDeclineReason().isEmpty() ? this.context
								.getServerResponse().getDeclineReason() : tlvParser
								.describeResponseCode(amount.toString());
						this.response.setDeclineReason(reason);
						this.handleDeclineResponse(null);
						return;
					}
				}

				if (callback != null) {
					MIURAError error = new MIURAError();
					error.setErrorCode(1009);
					error.setErrorMessage("Continue Transaction Error, Transaction needs to be reversed");

					if (this.response != null) {
						error.setReversalReasonCode(this.response.getReversalReason());
					}

					reportError(error, false);
				}
			} else {
				// Locale.US keeps upper-casing of the hex data independent of the device locale.
				authorisationData = response.getAuthorisationDataString().toUpperCase(Locale.US);

				setTransactionState(TransactionState.Transaction_Processing);
				this.response.setTransactionRequestId(response.getTransactionId());

				// online eftpos transactions continue directly or verify the
				// MAC first
				if (this.paymentRequest != null && this.paymentRequest.isEFTPOSSupported() && !this.paymentRequest.IsOfflineMode()) {
					// Online EFTPOS runs: chip cards that need account selection continue at once,
					// and all others verify the MAC first.
					if (this.response.isChipnPin() && this.flowRules.needsAccountSelection(
							isEftposAccount(), this.context.isReversal())) {
						continueTransaction();
					} else {
						this.startMacVerification();
					}
				}
				// continue the transaction for normal online flow
				else if (this.response.isChipnPin()) {
					continueTransaction();
				} else {
					processOfflineResult();
				}
			}
		}
	}

	@Override
	public void onProgress(float progress) {

	}

	/***
	 * Transaction timeout
	 **/
	@Override
	public void onTimerComplete() {
		// Aborts the reader and picks the error by priority: an accepted host code gives 1009 with
		// PROCESSOR_TIMEOUT, then waiting for a card gives 2002, PIN 2003, account selection 2004,
		// and anything else 1005. For example, a timeout during PIN entry without host approval
		// shows the PIN text and reports 2003. reportError with true then stops timers and events.
		DebugLog.log(logTag, "Timeout occured");
		sendCommand(new AbortRequest(), false, 0);

		if (currentState == TransactionState.WaitingFor_CardStatusChange_CardInserted) {
			displayMessage("Transaction-Cancelled-Time Out-Waiting for Card");
		} else if (getWaitState() == WaitState.WAIT_FOR_PIN) {
			displayMessage("Transaction-Cancelled-Time Out Waiting-for PIN");
		} else if (getWaitState() == WaitState.WAIT_FOR_ACCOUNT_SELECTION) {
			if (this.response.isChipnPin()) {
				displayMessage("Transaction-Cancelled-Please Remove-Card");
			} else {
				displayMessage("Transaction-Cancelled");
			}
		} else {
			displayMessage("Transaction-Aborted");
		}

		MIURAError error = new MIURAError();
		if (approved) {
			DebugLog.log(logTag, "Continue Transaction error");
			error.setErrorCode(1009);
			error.setErrorMessage("Continue Transaction Error, Transaction needs to be reversed");
			error.setReversalReasonCode(ReversalReason.PROCESSOR_TIMEOUT);
		} else if (currentState == TransactionState.WaitingFor_CardStatusChange_CardInserted) {
			error.setErrorCode(2002);
			error.setErrorMessage("Time Out Wait for Card");
		} else if (getWaitState() == WaitState.WAIT_FOR_PIN) {
			error.setErrorCode(2003);
			error.setErrorMessage("Time Out Wait for PIN");
		} else if (getWaitState() == WaitState.WAIT_FOR_ACCOUNT_SELECTION) {
			error.setErrorCode(2004);
			error.setErrorMessage("Time Out Wait for Account Selection");

		} else {
			error.setErrorCode(1005);
			error.setErrorMessage("Transaction cancelled due to timeout.");
		}
		setWaitState(WaitState.NONE);
		reportError(error, true);
	}

	/**
	 * Only updates the reader display; the state and events are unchanged.
	 */
	public void onTransactionApproved() {
		displayMessage("Transaction-Approved");
	}

	// account selection, if necessary
	@Override
	public void onUserSelectionRequired(String label, String name, ArrayList<NameValue> selectionManifest,
			ArrayList<AccountItem> applications) {

		// save list of applications
		this.applicationEntries = applications;
		this.selectionOptions = selectionManifest;

		// save name of eftpos application
		this.appLabel = label;
		this.appName = name;

		// Lower limits come from manifest names 1 (EFTPOS), 2 (mag stripe) and 3 (credit); names
		// and values must parse as integers, and other numbers are skipped. For example, [(1,
		// 500), (3, 2000)] sets the EFTPOS and credit limits and leaves the mag stripe flag false.
		SetLimitsRequest request = new SetLimitsRequest();
		int lowerEftposLimit = 0;
		int lowerMagStripeLimit = 0;
		int lowerCreditLimit = 0;

		boolean hasEftposLowerLimit = false;
		boolean hasCreditLowerLimit = false;
		boolean hasMagStripeLowerLimit = false;

		for (NameValue elem : selectionManifest) {
			switch (Integer.valueOf(elem.getName())) {
			case 1:
				lowerEftposLimit = Integer.valueOf(elem.getValue());
				hasEftposLowerLimit = true;
				break;
			case 2:
				lowerMagStripeLimit = Integer.valueOf(elem.getValue());
				hasMagStripeLowerLimit = true;
				break;
			case 3:
				lowerCreditLimit = Integer.valueOf(elem.getValue());
				hasCreditLowerLimit = true;
			}
		}

		// apply limits
		request.applyLimits(hasEftposLowerLimit, lowerEftposLimit, hasMagStripeLowerLimit,
				lowerMagStripeLimit, hasCreditLowerLimit, lowerCreditLimit);

		// The reply is handled in WaitingFor_Payment_Selection by handlePaymentSelection, and a
		// timeout under WAIT_FOR_ACCOUNT_SELECTION reports 2004.
		sendCommand(request, true, 60000);

		setTransactionState(TransactionState.WaitingFor_Payment_Selection);
		setWaitState(WaitState.WAIT_FOR_ACCOUNT_SELECTION);

		// raise callback

		ThreadUtils.runOnMainThread(new SelectAccountNotifier(this));
	}

	/**
	 * Entry point. Contactless is used only when the request supports it and the mode is
	 * CONTACTLESS or ALL. paymentRequest must be stored before beginTransaction, because
	 * prepareTransaction reads it.
	 */
	public void startTranscationWithAmount(MIURAPaymentRequest request) {
		boolean continuous = request.IsContactlessSupported();
		continuous = continuous & (request.getPaymentMode() == PaymentMode.MIURA_PAYMENT_MODE_CONTACTLESS || request.getPaymentMode() == PaymentMode.MIURA_PAYMENT_MODE_ALL);
		this.paymentRequest = request;
		beginTransaction(request.getAmount(), continuous);
	}

	public void unregisterEvents() {
		super.unregister();
	}

	/**
	 * Ends the PENDING wait set by waitForUpdateStatus. true approves: a chip card without the
	 * removal flag waits for removal, otherwise the listener is told and the run ends. false
	 * aborts with the receipt-check message.
	 */
	public void updateTransactionStatus(boolean depositOrWithdrawal) {

		if (depositOrWithdrawal) {
			response.setTransactionStatus(MIURATransactionResponse.MIURATransactionStatus.APPROVED);

			if (this.response.isChipnPin() && !this.context.isSignatureRequired()) {
				waitForRemoveCard();
				this.setTransactionState(TransactionState.RemoveCard_Transaction_Approved);
				displayMessage("Please Remove-Card");
			} else {
				if (this.callback != null) {
					displayMessage("Transaction-Approved");

					this.callback.onTransactionFinished(this.response);
					this.finishTransaction();
				}
			}
		} else {
			abortAndUnregisterEvents("Check Transaction-Receipt");
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ////////OTHER PRIVATE ENUMS/////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////

	/** Wait states - used by onTimerComplete to determine error state */
	private enum WaitState {

		/** No state */
		NONE,
		/** Wait for PIN */
		WAIT_FOR_PIN,
		/** Wait for card */
		WAIT_FOR_CARD,
		/** Wait for MIURAAccountSelection to be handled */
		WAIT_FOR_ACCOUNT_SELECTION;

		/**
		 * @param name
		 * @return State value corresponding to the enum name
		 * @see Enum#valueOf(Class, String)
		 */
		public static WaitState fromName(String name) {
			// Enum.valueOf throws IllegalArgumentException for a name that is not one of the
			// constants.
			return Enum.valueOf(WaitState.class, name);
		}

		/**
		 * @return Clone of current enum instance
		 * @see Enum#values()
		 */
		public static WaitState[] allValues() {
			return values().clone();
		}
	}

	/** Context flags/state for handlers */
	enum TransactionState {

		Initial,
		WaitingFor_Payment_Selection,
		WaitingFor_CardStatusChange_CardInserted,
		Transaction_Processing,
		Application_Selection,
		Online_Authorization,
		Verify_Response,
		/**
		 * Replies that arrive in Update_Transaction_Status fall to onEvent's default and are
		 * ignored until updateTransactionStatus moves the run on.
		 */
		Update_Transaction_Status,
		RemoveCard_Transaction_Approved,
		RemoveCard_Transaction_Declined,
		WaitingFor_CardStatusChange_CardRemoved,
		Transaction_Complete;

		/**
		 * @param name
		 * @return State value corresponding to the enum name
		 * @see Enum#valueOf(Class, String)
		 */
		public static TransactionState fromName(String name) {
			// Enum.valueOf throws IllegalArgumentException for a name that is not one of the
			// constants.
			return Enum.valueOf(TransactionState.class, name);
		}

		/**
		 * @return Clone of current enum instance
		 * @see Enum#values()
		 */
		public static TransactionState[] allValues() {
			return values().clone();
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ////////CALLBACKS AND LISTENER/////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////

	public interface MIURATransactionServiceListener extends BaseDriverListener {

		/** Application selection */
		void onApplicationSelection(ArrayList<MIURAApplicationSummary> apps);

		/** Card has been detected */
		void onCardDetected();

		/*
		 * Transaction is about to start - notify the caller so that they can perform the relevant action
		 * or deactive buttons, or update a spinner...whatever is necesssary
		 */
		void onPrepareWaitForCard();
		/**
		 * Online authorisation required
		 * 
		 * @param data
		 *            Hex encoded string containing online processing data to be sent to payment host.
		 */
		void onOnlineAuthorisationRequired(String data, String amount, MIURATransactionResponse response);

		/**
		 * handleCancelTransaction sends type 0 with a cancelling text while the host step is in
		 * progress.
		 */
		void onTerminalStatusChanged(int type, String details);

		/** Transaction finished */
		void onTransactionFinished(MIURATransactionResponse response);

		/**
		 * Called by waitForRemoveCard, for chip runs only.
		 */
		void onWaitForRemoveCard(MIURATransactionResponse response);

		/**
		 * Called by waitForUpdateStatus; the run then stays PENDING until updateTransactionStatus
		 * is called.
		 */
		void onWaitForUpdateTransactionStatus(MIURATransactionResponse response);

	}

}
