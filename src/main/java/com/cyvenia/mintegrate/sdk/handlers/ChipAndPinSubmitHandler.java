/*
 * Runs one card-reader payment, refund or void: it checks the amount, validates access, sets up
 * the reader, reads the card, authorises online, handles the signature and sends receipts, and
 * reports progress and errors to a ChipnPinCallback. Two state machines share the work. process()
 * steps through globalState (amount check, access validation, reader setup through
 * ReaderSetupManager, then payment), and advanceState() steps through paymentState once the global
 * state is payment. The reader transaction service calls back into the listener methods, which
 * move paymentState, fill paymentResponse and the transactionData record, and post UI work to the
 * main thread. Network steps such as token fetch, online authorisation, cancellation and status
 * update run through request objects whose callbacks are built around this handler.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import android.app.Activity;
import android.location.Location;
import android.os.Handler;

import com.cyvenia.mintegrate.android.printer.PrinterInfo;
import com.cyvenia.mintegrate.chipandpin.driver.dto.AccountSelectionConfig;
import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.request.MIURAPaymentRequest;
import com.cyvenia.mintegrate.chipandpin.driver.response.MIURAApplicationSummary;
import com.cyvenia.mintegrate.chipandpin.driver.response.MIURATransactionResponse;
import com.cyvenia.mintegrate.chipandpin.driver.response.MIURATransactionResponse.MIURATransactionStatus;
import com.cyvenia.mintegrate.chipandpin.driver.response.MIURATransactionResponse.ReversalReason;
import com.cyvenia.mintegrate.chipandpin.driver.services.MIURATransactionService;
import com.cyvenia.mintegrate.chipandpin.driver.services.MiuraVerifyMACService;
import com.cyvenia.mintegrate.chipandpin.driver.util.JsonConfigLoader;
import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.dispatch.RequestOperation;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError.DebugDetails;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.models.ApplicationSelectionItem;
import com.cyvenia.mintegrate.core.models.EnvironmentConfig;
import com.cyvenia.mintegrate.core.models.UserSetting;
import com.cyvenia.mintegrate.core.requests.CardDetectionModeController;
import com.cyvenia.mintegrate.core.requests.ChipnPinCallback;
import com.cyvenia.mintegrate.core.requests.GetTransactionDetailsRequest;
import com.cyvenia.mintegrate.core.requests.PrintReceiptRequest;
import com.cyvenia.mintegrate.core.requests.RequestBase;
import com.cyvenia.mintegrate.core.requests.SendReceiptRequest;
import com.cyvenia.mintegrate.core.requests.SubmitPaymentRequest;
import com.cyvenia.mintegrate.core.requests.SubmitRefundRequest;
import com.cyvenia.mintegrate.core.requests.SubmitVoidRequest;
import com.cyvenia.mintegrate.core.requests.VerifySignatureRequest;
import com.cyvenia.mintegrate.core.responses.BaseResponse;
import com.cyvenia.mintegrate.core.responses.GetTransactionDetailsResponse;
import com.cyvenia.mintegrate.core.responses.GetTransactionsResponse;
import com.cyvenia.mintegrate.core.responses.SubmitPaymentResponse;
import com.cyvenia.mintegrate.sdk.dto.EnvironmentRegistry;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.refund.RefundCheck;
import com.cyvenia.mintegrate.sdk.utils.CipherProvider;
import com.cyvenia.mintegrate.sdk.utils.FileStore;
import com.cyvenia.mintegrate.sdk.utils.LocationHelper;
import com.cyvenia.mintegrate.sdk.utils.LogUtil;
import com.cyvenia.mintegrate.sdk.utils.NetworkUtil;
import com.cyvenia.mintegrate.sdk.utils.ReaderSetupManager;
import com.cyvenia.mintegrate.sdk.utils.RequestBuilder;
import com.cyvenia.mintegrate.sdk.utils.ScreenAwake;
import com.cyvenia.mintegrate.sdk.utils.SdkConfig;
import com.cyvenia.mintegrate.sdk.utils.SharedPreferencesUtil;
import com.cyvenia.mintegrate.sdk.utils.ThreadUtil;
import com.cyvenia.mintegrate.sdk.validations.OnlineCancelRequest;
import com.cyvenia.mintegrate.sdk.validations.PurchaseRequest2;
import com.cyvenia.mintegrate.sdk.validations.SignatureConfirmationRequest;
import com.cyvenia.mintegrate.sdk.validations.TransactionTokenRequest;
import com.cyvenia.mintegrate.sdk.validations.UpdateTransactionStatusRequest;
import com.cyvenia.mintegrate.sdk.validations.ValidationRequest;

import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance implements the listeners of the config loader, reader transaction service, card
 * detection controller, printing, location and reader setup, so it receives every step of a
 * transaction. The request is fixed in the constructor, and reset() tears the instance down.
 */
public class ChipAndPinSubmitHandler implements JsonConfigLoader.ConfigCallback,
        MIURATransactionService.MIURATransactionServiceListener, RequestOperation,
        CardDetectionModeController.CardDetectionModeEvent, PrintReceiptRequest.PrintReceiptCallback,
        LocationHelper.LocationCallback, ReaderSetupManager.ReaderSetupListener {
    protected Session session;
    /**
     * The concrete subtype (payment, refund or void) selects branches through isRefund and isVoid.
     * advanceState overwrites its amount with the minor-unit integer string before the reader
     * starts.
     */
    RequestBase request;
    Activity activity;
    /**
     * Only a ChipnPinCallback is kept (see setCallback). While it is null, postError, notifyError
     * and most listener methods do nothing, which is how reset() stops a torn-down handler from
     * reporting.
     */
    protected ChipnPinCallback chipnPinCallback;
    /**
     * Read by process(), onResume, onDestroy and onTransactionTimeout to decide which step a timer
     * or lifecycle event belongs to.
     */
    GlobalState globalState;
    /**
     * Its ordinal is sent as the state in posted errors, and isPaymentInProgress compares
     * ordinals, so the enum order matters.
     */
    PaymentState paymentState;
    /**
     * A new service is created for each connection attempt in advanceState and set to null by
     * releaseTasks or onDestroy; most listeners check it for null before use.
     */
    MIURATransactionService transactionService;
    /**
     * Set when the processor timeout fires and cleared when the app resumes.
     */
    boolean timedOut = false;
    /**
     * Message 1 retries the reader connection (onConnectionTimeout) and message 2 is the one-minute signature
     * or processor timeout (onTransactionTimeout). Both are removed on cancel, reset and going to background.
     */
    Handler timeoutHandler;
    /**
     * cancelTask, onlineAuthTask, submitTask and reversalTask are the pending network requests;
     * releaseTasks cancels each of them and drops the reference.
     */
    OnlineCancelRequest cancelTask;
    /**
     * Per-transaction record whose getters are read back for later requests. getLanguageCode holds
     * the second-generation cryptogram data, getTerminalModel is sent as the transaction
     * reference, getAppVersion holds the signature file name, getCountryCode the merchant
     * signature file, getDeviceAddress the online-auth address and getConnectionType the reversal
     * reason code.
     */
    TerminalConfig transactionData;
    /**
     * Result handed to the caller. populatePaymentResponse refills it on each reader response, and
     * it is later passed to onWaitForSendReceipt.
     */
    SubmitPaymentResponse paymentResponse;
    GetTransactionDetailsResponse transactionDetails;
    PurchaseRequest2 onlineAuthTask;
    /**
     * Filled from the environment's getModelName() in the constructor and sent to the reader as
     * the country code.
     */
    private String countryCode = "";
    private SendReceiptHandler sendReceiptTask;
    private PrintReceiptHandler printTask;
    String logTag = ChipAndPinSubmitHandler.class.getSimpleName();
    boolean signatureEnabled = false;
    boolean contactlessSupported = false;
    private AccountSelectionConfig accountSelectionConfig;
    private boolean eftposSupported = false;
    /**
     * Raw list taken from the environment options and passed unchanged into every reader request.
     */
    private ArrayList pureEftposAids;
    private boolean forceOnlinePinForCredit = false;
    private boolean pinBypassSupported = false;
    /**
     * Passed as the callback of the send-receipt handler and built around this instance.
     */
    private Callback transactionCallback = new SessionCallbackAdapter(this);
    private boolean amexEmvEnabled = false;
    private ReaderSetupManager terminalManager;
    private MiuraVerifyMACService verifyMacService;
    private final int initialRetryCount = 1;
    private final int maxRetryCount = 2;
    /**
     * Delay in milliseconds before the message-1 reconnect retry queued by handleInternalError.
     */
    private final int retryDelayMillis = 2000;
    CardDetectionModeController cardDetectionController = new CardDetectionModeController(this);
    private SendReceiptRequest sendReceiptRequest;
    private PrintReceiptRequest printReceiptRequest;
    /**
     * Created once at the device update step. Updates are stopped when the app goes to background
     * and restarted on resume; reset() stops them and drops the object.
     */
    private LocationHelper deviceUpdateTask;
    /**
     * Set by onDestroy and cleared by onResume. While it is true, handleInternalError neither
     * posts errors nor queues a reconnect retry, and a reader that connects has its transaction
     * aborted.
     */
    private boolean inBackground = false;
    /**
     * Last reader response from onWaitForRemoveCard. handleInternalError and onResume replay it
     * into onTransactionFinished when the state is WaitingForRemoveCard, and onTransactionTimeout
     * sets a reversal reason on it.
     */
    private MIURATransactionResponse transactionResponse;
    private JsonConfigLoader accountSelector;
    /**
     * Static, so every handler instance shares it. It is set to the cancel or online-authorisation
     * value just before requestTransactionToken, and it is the only thing that differs between
     * those two paths.
     */
    static TransactionAction currentAction;
    enum TransactionAction {
        CHIP_PIN_INITIAL,
        CHIP_PIN_CANCEL_TRANSACTION,
        CHIP_PIN_ONLINE_AUTHORIZATION;
        /**
         * Enum.valueOf throws IllegalArgumentException for an unknown name and
         * NullPointerException for null.
         */
        public static TransactionAction fromName(String name) {
            return Enum.valueOf(TransactionAction.class, name);
        }
        public static TransactionAction[] copyValues() {
            return values().clone();
        }
    }
    /**
     * Copies one reader response into paymentResponse and keeps its cryptogram data in
     * transactionData. It is called from onOnlineAuthorisationRequired, onWaitForRemoveCard and
     * onTransactionFinished, so each later call overwrites the fields set by earlier ones.
     */
    private void populatePaymentResponse(MIURATransactionResponse transactionResponse) {
        paymentResponse.setIsTransactionRefund(isRefund());
        paymentResponse.setIsTransactionVoid(isVoid());
        // The scheme starts as NONE and is replaced only when the PAN prefix matches one of the
        // ranges checked below.
        paymentResponse.setCardScheme(SubmitPaymentResponse.CARD_SCHEMES.NONE);
        paymentResponse.setTransactionAmount(String.valueOf(transactionResponse.getAmountAuthorized()));
        paymentResponse.setMaskedPAN(transactionResponse.getMaskedPan());
        paymentResponse.setTransactionDate(transactionResponse.getTransactionDate());
        paymentResponse.setTransactionRequestID(transactionResponse.getTransactionRequestId());
        // Card holder name, application label and merchant trading name come from transactionData
        // getters, not from the reader response.
        paymentResponse.setCardHolderName(transactionData.getFirmwareVersion());
        paymentResponse.setApplicationLabel(transactionData.getSerialNumber());
        paymentResponse.setMerchantTradingName(transactionData.getRegion());
        // Stored so that submitTransactionUpdate, startOnlineSubmission and cancelPayment send
        // this data as their EMV data.
        transactionData.setLanguageCode(transactionResponse.getSecondGenCrypto());

        // Only a SubmitPaymentRequest carries a surcharge. A null surcharge, and every refund or
        // void, reports "0".
        if (request instanceof SubmitPaymentRequest) {
            paymentResponse.setSurchargeAmount(((SubmitPaymentRequest) request).getSurchargeAmount() == null ? "0" : ((SubmitPaymentRequest) request).getSurchargeAmount());
        } else {
            paymentResponse.setSurchargeAmount("0");
        }

        // A missing account type, and any type not listed in the switch, is reported as CREDIT.
        if (transactionResponse.getAccountType() != null) {
            switch (transactionResponse.getAccountType()) {
                case CHEQUE:
                    paymentResponse.setAccountType(SubmitPaymentResponse.AccountType.CHEQUE);
                    break;
                case SAVING:
                    paymentResponse.setAccountType(SubmitPaymentResponse.AccountType.SAVING);
                    break;
                case CREDIT:
                    paymentResponse.setAccountType(SubmitPaymentResponse.AccountType.CREDIT);
                    break;
                case CURRENT:
                    paymentResponse.setAccountType(SubmitPaymentResponse.AccountType.CURRENT);
                    break;
                case CREDIT_LINE:
                    paymentResponse.setAccountType(SubmitPaymentResponse.AccountType.CREDIT_LINE);
                    break;
                case DEFAULT:
                    paymentResponse.setAccountType(SubmitPaymentResponse.AccountType.DEFAULT);
                    break;
                default:
                    paymentResponse.setAccountType(SubmitPaymentResponse.AccountType.CREDIT);
                    break;
            }
        } else {
            paymentResponse.setAccountType(SubmitPaymentResponse.AccountType.CREDIT);
        }
        // Reads the first six PAN characters as a number. For example, "476173******0010" gives
        // 476173, which lies in 400000–499999 and sets VISA; 540000 gives MASTERCARD and 371234
        // gives AMEX. A PAN of six characters or fewer keeps NONE, and Integer.valueOf throws
        // NumberFormatException if those six characters are not digits.
        if (paymentResponse.getMaskedPAN() != null && paymentResponse.getMaskedPAN().length() > 6) {
            int prefix = Integer.valueOf(paymentResponse.getMaskedPAN().substring(0, 6));
            if (prefix >= 400000 && prefix <= 499999) {
                paymentResponse.setCardScheme(SubmitPaymentResponse.CARD_SCHEMES.VISA);
            } else if (prefix >= 510000 && prefix <= 559999) {
                paymentResponse.setCardScheme(SubmitPaymentResponse.CARD_SCHEMES.MASTERCARD);
            } else if ((prefix >= 340000 && prefix <= 349999) || (prefix >= 370000 && prefix <= 379999)) {
                paymentResponse.setCardScheme(SubmitPaymentResponse.CARD_SCHEMES.AMEX);
            }
        }

        // Reader statuses other than approved, cancelled and declined become PENDING. A decline
        // reason is copied only when the reader supplies one.
        if(transactionResponse.getTransactionStatus() == MIURATransactionStatus.APPROVED){
            paymentResponse.setTransactionStatus(SubmitPaymentResponse.Status.APPROVED);
        }else if(transactionResponse.getTransactionStatus() == MIURATransactionStatus.CANCELLED){
            paymentResponse.setTransactionStatus(SubmitPaymentResponse.Status.CANCELLED);
        }else if(transactionResponse.getTransactionStatus() == MIURATransactionStatus.DECLINED) {
            if(transactionResponse.getDeclineReason() != null ){
                paymentResponse.setDeclineReason(transactionResponse.getDeclineReason());
            }
            paymentResponse.setTransactionStatus(SubmitPaymentResponse.Status.DECLINED);
        } else{
            paymentResponse.setTransactionStatus(SubmitPaymentResponse.Status.PENDING);
        }
    }

    /**
     * Posts through MintegrateError.postErrorMessage, but only while chipnPinCallback is set, so
     * nothing is reported after reset(). state is the ordinal of either PaymentState or
     * GlobalState, depending on the caller.
     */
    void postError(Callback callback, Session session, int internalError, String internalErrorMessage, int externalError, int state, DebugDetails.OriginStates origin) {
        if (chipnPinCallback != null) {
            MintegrateError.postErrorMessage(callback, session, internalError, internalErrorMessage, externalError, state, origin);
        }
    }

    /**
     * Forwards an already-built error to the callback without changing any state.
     */
    void notifyError(Session session, MintegrateError.Error error) {
        if (chipnPinCallback != null) {
            chipnPinCallback.onError(session, error);
        }
    }

    /**
     * Both arguments are ignored. It marks the payment completed and runs the Completed branch of
     * advanceState, which closes the reader transaction and posts the completion runnable.
     */
    void completeSubmission(Session session, BaseResponse response) {
        setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateCompleted);
        advanceState(null);
    }

    /**
     * Auto-print moves straight to AutoPrintInProgress; otherwise the handler waits for the
     * caller's printer choice, which advanceState forwards to printTask. onCompletion reads this
     * state to decide what follows printing. A MintegrateException from the print handler is only
     * printed, and the state stays as set here.
     */
    private void startPrinting(PrintReceiptRequest request) {
        if (request.isAutoPrint()) {
            setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateAutoPrintInProgress);
        } else {
            setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateWaitingForPrinterSelection);
        }
        try {
            printTask = new PrintReceiptHandler(request, this, session, activity);
            printTask.process(null);
        } catch (MintegrateException e) {
            e.printStackTrace();
        }

    }

    /**
     * The synchronized setters give state writes a single lock; reads elsewhere are not
     * synchronized.
     */
    private synchronized void setGlobalState(GlobalState newState) {
        globalState = newState;
    }

    synchronized void setPaymentState(PaymentState newState) {
        paymentState = newState;
    }

    /**
     * Sends the app's package name with the operation type for access validation. The result
     * arrives in AccessControlValidationCallback, which holds this handler.
     */
    private void validateRequestType(String type) {
        ValidationRequest validationRequest = new ValidationRequest(activity.getPackageName(), type);
        validationRequest.validate(new AccessControlValidationCallback(ChipAndPinSubmitHandler.this));
    }

    /**
     * Constant order matters: onFailure and the ACCESS_MAC branch of onDestroy post
     * globalState.ordinal() as the error state.
     */
    public static enum GlobalState {
        CHIP_PIN_GLOBAL_STATE_INITIAL,
        CHIP_PIN_GLOBAL_STATE_ACCESS_MAC,
        CHIP_PIN_GET_TRANSACTION_DETAILS,
        CHIP_AND_PIN_GLOBAL_STATE_WAIT_FOR_MERCHANT_SIGNATURE,
        CHIP_PIN_GLOBAL_STATE_DEVICE_UPDATE,
        CHIP_PIN_GLOBAL_STATE_PAYMENT,
        CHIP_PIN_GLOBAL_STATE_COMPLETED;

        public static GlobalState fromName(String name) {
            return Enum.valueOf(GlobalState.class, name);
        }

        public static GlobalState[] copyValues() {
            return values().clone();
        }
    }

    /**
     * isPaymentInProgress treats ordinals 4 to 9 (WaitingForCard to
     * WaitingForDuplicateTransFoundDecision) as in progress, and errors carry the ordinal, so
     * inserting or reordering constants changes both.
     */
    public static enum PaymentState {
        ChipAndPinSubmitHandlerStateInitial,
        ChipAndPinSubmitHandlerStateParseAccountSelectionFile,
        ChipAndPinSubmitHandlerStateConnectPINPad,
        ChipAndPinSubmitHandlerStateWaitingToConnectPINPad,
        ChipAndPinSubmitHandlerStateWaitingForCard,
        ChipAndPinSubmitHandlerStateProcessing,
        ChipAndPinSubmitHandlerStateWaitingForApplicationSelection,
        ChipAndPinSubmitHandlerStateWaitingForPIN,
        ChipAndPinSubmitHandlerStateWaitingForOnlineAuthorisation,
        ChipAndPinSubmitHandlerStateWaitingForDuplicateTransFoundDecision,
        ChipAndPinSubmitHandlerStateWaitingForRemoveCard,
        ChipAndPinSubmitHandlerStateWaitingForSignature,
        ChipAndPinSubmitHandlerStateWaitingForSignatureVerification,
        ChipAndPinSubmitHandlerStateWaitingForSendReceipt,
        ChipAndPinSubmitHandlerStateWaitingForPrinterSelection,
        ChipAndPinSubmitHandlerStateAutoPrintInProgress,
        ChipAndPinSubmitHandlerStateContactlessFallback,
        ChipAndPinSubmitHandlerStateCompleted,
        ChipAndPinSubmitHandlerStateCancelled;

        public static PaymentState fromName(String name) {
            return Enum.valueOf(PaymentState.class, name);
        }

        public static PaymentState[] copyValues() {
            return values().clone();
        }
    }

    /**
     * The signature confirmation submission and the token request; releaseTasks cancels both.
     */
    SignatureConfirmationRequest submitTask;
    TransactionTokenRequest reversalTask;

    /**
     * Sends the transaction reference, the stored cryptogram data and the entry type to the
     * server. onTransactionFinished passes skipCallback as true for a declined card that still
     * returned cryptogram data, and onWaitForUpdateTransactionStatus passes false.
     */
    private void submitTransactionUpdate(boolean skipCallback) {
        UpdateTransactionStatusRequest updateTransactionStatusRequest = new UpdateTransactionStatusRequest(activity);
        updateTransactionStatusRequest.setAuthToken(request.getAuthToken());
        TransactionStatusCallback callback = new TransactionStatusCallback(ChipAndPinSubmitHandler.this,skipCallback);
        updateTransactionStatusRequest.setTransactionReference(paymentResponse.getTransactionRequestID());
        updateTransactionStatusRequest.setEmvData(transactionData.getLanguageCode());
        updateTransactionStatusRequest.setPosEntryType(transactionData.getDeviceCode());
        updateTransactionStatusRequest.execute(callback);
    }

    /**
     * Maps a reader or internal error to an external code based on the payment state at that
     * moment, may move the state on, then posts the error. Errors are not posted while the app is
     * in background, nor from Initial, WaitingForOnlineAuthorisation or WaitingForRemoveCard. The
     * posted state is the ordinal after any change made here. For example, code 2003 in Processing
     * with no transaction reference sets Completed and posts 10021 with state 17.
     */
    private void handleInternalError(ErrorHolder errorHolder) {
        // This value stays where a branch sets no code of its own, such as code 1001 in
        // WaitingForCard or Processing, or an unlisted code in WaitingForCard.
        int extError = 10010;
        boolean postError = inBackground ? false : true;
        LogUtil.logInfo(logTag,"errors state: " + paymentState);
        LogUtil.logInfo(logTag,"ErrorHolder message: " + errorHolder.getInternalErrorMessage());
        LogUtil.logInfo(logTag,"ErrorHolder code: " + errorHolder.getInternalError());
        switch (paymentState) {
            case ChipAndPinSubmitHandlerStateInitial:
                //ignore
                postError = false;
                extError = 10001;
                break;
            case ChipAndPinSubmitHandlerStateConnectPINPad:
                extError = 20000;
                break;
            case ChipAndPinSubmitHandlerStateWaitingToConnectPINPad:
                // Closes the reader transaction first. Code 2012 then gives up and completes with
                // 10001; any other code returns to ConnectPINPad and queues message 1 after
                // retryDelayMillis for onConnectionTimeout. The hasMessages check stops a second
                // retry from being queued.
                if (transactionService != null) {
                    transactionService.closeTransaction(true);
                }
                switch (errorHolder.getInternalError()) {
                    case 2012:
                        extError = 10001;
                        setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateCompleted);
                        break;
                    default:
                        extError = 20000;
                        setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateConnectPINPad);
                        if(!timeoutHandler.hasMessages(1) && !inBackground){
                            timeoutHandler.sendEmptyMessageDelayed(1, retryDelayMillis);
                        }
                        break;
                }
                break;
            // Several codes set the force-update flag, after which onNewPaymentMode refuses any
            // mode change with 10023. Codes 1002 and 1007 return to ConnectPINPad with the same
            // 2-second retry.
            case ChipAndPinSubmitHandlerStateWaitingForCard:
                if (errorHolder != null) {
                    switch (errorHolder.getInternalError()) {
                        case 1001: {
                            transactionData.setForceUpdate(true);
                        }
                        break;
                        case 1002:
                        case 1007: {
                            extError = 20000;
                            setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateConnectPINPad);
                            if(!timeoutHandler.hasMessages(1) && !inBackground){
                                timeoutHandler.sendEmptyMessageDelayed(1, retryDelayMillis);
                            }
                        }
                        break;
                        case 1005: {
                            setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateCompleted);
                            extError = 10015;
                        }
                        break;
                        case 2002: {
                            setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateCompleted);
                            extError = 10015;
                        }
                        break;
                        case 2005: {
                            transactionData.setForceUpdate(true);
                            extError = 10024;
                        }
                        break;
                        case 2007: {
                            transactionData.setForceUpdate(true);
                            extError = 10025;
                        }
                        break;
                        case 2009: {
                            transactionData.setForceUpdate(true);
                            extError = 10023;
                        }
                        break;
                        case 2015: {
                            transactionData.setForceUpdate(true);
                            extError = 10032;
                        }
                        break;
                        case 8103: {
                            extError = 10007;
                        }
                        break;
                        case 9001: {
                            transactionData.setDebugEnabled(true);
                            extError = 10006;
                        }
                        break;
                        case 40769: {
                            extError = 10014;
                        }
                        break;
                        default:
                            break;
                    }
                } else {
                    extError = 10001;
                }
                break;
            case ChipAndPinSubmitHandlerStateProcessing:
                // Once a transaction reference exists, any error other than 1004 reverses the
                // transaction through cancelAndFetchToken and posts nothing here.
                if (transactionData.getTerminalModel() != null && errorHolder.getInternalError() != 1004) {
                    cancelAndFetchToken();
                    return;
                }
                switch (errorHolder.getInternalError()) {
                    case 1001: {
                        transactionData.setForceUpdate(true);
                    }
                    break;
                    case 1004: {
                        setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateCompleted);
                        extError = 10028;
                    }
                    break;
                    case 2003: {
                        setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateCompleted);
                        extError = 10021;
                    }
                    break;
                    case 2004: {
                        setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateCompleted);
                        extError = 10018;
                    }
                    break;
                    case 2006:
                    case 10004: {
                        setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateCompleted);
                        extError = 10030;
                    }
                    break;
                    case 2007: {
                        // Codes 2007 and 2008 go back to WaitingForCard and also set force update.
                        setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateWaitingForCard);
                        transactionData.setForceUpdate(true);
                        extError = 10025;
                    }
                    break;
                    case 2008: {
                        setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateWaitingForCard);
                        transactionData.setForceUpdate(true);
                        extError = 10026;
                    }
                    break;
                    case 8103: {
                        transactionData.setForceUpdate(true);
                        extError = 10007;
                    }
                    break;
                    case 9001: {
                        transactionData.setForceUpdate(true);
                        transactionData.setDebugEnabled(true);
                        extError = 10006;
                    }
                    break;
                    case 40741: {
                        extError = 10017;
                    }
                    break;
                    case 40769: {
                        setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateCompleted);
                        extError = 10014;
                    }
                    break;
                    default:
                        extError = 10001;
                        break;
                }
                break;
            case ChipAndPinSubmitHandlerStateWaitingForApplicationSelection: {
                // Code 1004 maps to 10028 here and in WaitingForPIN; any other code gives 10001.
                extError = errorHolder.getInternalError() == 1004 ? 10028 : 10001;
                setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateCompleted);
            }
            break;
            case ChipAndPinSubmitHandlerStateWaitingForPIN:
                if (errorHolder != null && errorHolder.getInternalError() == 1004) {
                    extError = 10028;
                } else {
                    extError = 10001;
                }
                break;
            // This state only completes the payment; no error is posted from it.
            case ChipAndPinSubmitHandlerStateWaitingForOnlineAuthorisation:
                setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateCompleted);
                postError = false;
                extError = 10001;
                break;
            case ChipAndPinSubmitHandlerStateWaitingForSignatureVerification:
                extError = 10003;
                break;
            // A failure while waiting for card removal finishes the transaction with the stored
            // reader response instead of posting an error.
            case ChipAndPinSubmitHandlerStateWaitingForRemoveCard: {
                onTransactionFinished(transactionResponse);
                postError = false;
                extError = 10001;
            }
            break;
            default:
                extError = 10001;
                break;
        }
        // Every state reports the holder's internal code and message with the payment server as
        // origin.
        if (postError) {
            ChipAndPinSubmitHandler.this.postError(chipnPinCallback, session, Integer.valueOf(errorHolder.getInternalError()), errorHolder.getInternalErrorMessage(), extError, paymentState.ordinal(), MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_PAYMENT_SERVER);
        }
    }

    /**
     * Starts both state machines at initial and reads the environment for the current device
     * model. Each feature flag comes from the getter on its own line, for example
     * contactlessSupported from isSupportsSwipe and countryCode from getModelName. The screen is
     * kept on until reset(), a default PIN is stored if none exists, and the reader setup manager
     * gets the request's auth token. Handler(Callback) binds to the Looper of the constructing
     * thread, so timer messages run there.
     */
    public ChipAndPinSubmitHandler(RequestBase request, Activity activity, Session session) {
        setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateInitial);
        setGlobalState(GlobalState.CHIP_PIN_GLOBAL_STATE_INITIAL);
        EnvironmentConfig environment = EnvironmentRegistry.getInstance().getEnvironment(SdkConfig.getDeviceModel());
        signatureEnabled = environment.isSupportsPrinter();
        contactlessSupported = environment.isSupportsSwipe();
        amexEmvEnabled = environment.isSupportsRefund();
        eftposSupported = environment.isSupportsChip();
        pinBypassSupported = environment.isSupportsPin();
        countryCode = environment.getModelName();
        forceOnlinePinForCredit = environment.isSupportsTip();
        pureEftposAids = environment.getOptions();
        this.request = request;
        paymentResponse = new SubmitPaymentResponse();
        transactionData = new TerminalConfig(environment.isSupportsManualEntry());
        currentAction = TransactionAction.CHIP_PIN_INITIAL;
        this.session = session;
        this.activity = activity;
        ScreenAwake.keepScreenOn(activity);
        ensureDefaultPin();
        boolean supportLocation = environment.isSupportsVoid();
        terminalManager = new ReaderSetupManager(activity, this, supportLocation, true, request.getAuthToken());
        timeoutHandler = new Handler(new MessageHandler(this));
    }

    /**
     * Stores an encrypted default only when no PIN is saved, so checkPin finds a stored value to
     * decrypt.
     */
    private void ensureDefaultPin() {
        if (SharedPreferencesUtil.getPin(SdkConfig.getAppContext()) == null) {
            String encryptedDefaultPin = CipherProvider.getInstance().encrypt("0000");
            SharedPreferencesUtil.savePin(encryptedDefaultPin, SdkConfig.getAppContext());
        }
    }

    /**
     * Handles timer message 1. In the payment state it restarts from ConnectPINPad, which builds a
     * new reader transaction; in device update it re-runs the reader setup step. Other global
     * states, and a backgrounded app, do nothing.
     */
    final void onConnectionTimeout() {
        if (!inBackground) {
            LogUtil.logInfo(logTag, "Bt connection timeout.. Connect now.. ");
            if (globalState == GlobalState.CHIP_PIN_GLOBAL_STATE_PAYMENT) {
                setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateConnectPINPad);
                process(null);
            } else if (globalState == GlobalState.CHIP_PIN_GLOBAL_STATE_DEVICE_UPDATE) {
                process(null);
            }
        } else {
            LogUtil.logInfo(logTag, "App in background");
        }
    }

    /**
     * Handles timer message 2. While the merchant signature is awaited it posts 10027; otherwise,
     * if a reader transaction exists, it records a processor-timeout reversal reason and reverses
     * through cancelAndFetchToken.
     */
    final void onTransactionTimeout() {
        if (globalState == GlobalState.CHIP_AND_PIN_GLOBAL_STATE_WAIT_FOR_MERCHANT_SIGNATURE) {
            postError(chipnPinCallback, session, 0, "", 10027, paymentState.ordinal(), MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER);
        } else if (transactionService != null) {
            String content = "TIMEOUT_AFTER_X_SECONDS";
            LogUtil.logInfo(logTag, content);
            timedOut = true;
            if (transactionResponse != null) {
                transactionResponse.setReversalReason(ReversalReason.PROCESSOR_TIMEOUT);
            }
            // cancelPayment sends this stored code as the reversal reason.
            transactionData.setConnectionType(ReversalReason.PROCESSOR_TIMEOUT.getValue());
            cancelAndFetchToken();
        }
    }

    /**
     * Cancels every pending network request and closes the reader transaction, then nulls each
     * reference so a repeated call finds nothing left to cancel.
     */
    private void releaseTasks() {
        if (onlineAuthTask != null) {
            onlineAuthTask.cancel();
            onlineAuthTask = null;
        }

        if (cancelTask != null) {
            cancelTask.cancel();
            cancelTask = null;
        }

        if (submitTask != null) {
            submitTask.cancel();
            submitTask = null;
        }

        if (reversalTask != null) {
            reversalTask.cancel();
            reversalTask = null;
        }

        if (transactionService != null) {
            transactionService.closeTransaction(true);
            transactionService = null;
        }
    }

    /**
     * For example, WaitingForPIN (ordinal 7) counts as in progress, but WaitingForRemoveCard
     * (ordinal 10) does not.
     */
    private boolean isPaymentInProgress() {
        LogUtil.logInfo(logTag, "isPaymentProgressing: mState: " + paymentState);
        return paymentState.ordinal() >= PaymentState.ChipAndPinSubmitHandlerStateWaitingForCard.ordinal() && paymentState.ordinal() <= PaymentState.ChipAndPinSubmitHandlerStateWaitingForDuplicateTransFoundDecision.ordinal();
    }

    /**
     * Builds the reader request from the feature flags and the request's amount, which
     * advanceState has already turned into a minor-unit integer string. Payment mode follows the
     * requested detection mode: chip or contactless as asked, otherwise all modes when contactless
     * is supported and chip alone when not. A requested contactless mode is set even without
     * support, and advanceState checks that combination before starting.
     */
    private MIURAPaymentRequest buildPaymentRequest() {
        MIURAPaymentRequest request = new MIURAPaymentRequest();
        request.setOfflineMode(false);
        request.setIsContactlessSupported(contactlessSupported);
        request.setIsRefund(isRefund());
        request.setIsVoid(isVoid());
        request.setAmount(this.request.getAmount());
        request.setIsEFTPOSSupported(eftposSupported);
        request.setShouldDeviceHandleApplicationSelection(true);
        request.setCountryCode(countryCode);
        request.setPinBypassSupported(pinBypassSupported);
        request.setPureEFTPOSAids(pureEftposAids);
        request.setAccountSelectionConfig(accountSelectionConfig);
        request.setForceOnlinePinForCredit(forceOnlinePinForCredit);

        if (this.request.getCardDetectionMode() != null) {
            switch (this.request.getCardDetectionMode()) {
                case CARD_DETECTION_MODE_CHIP:
                    request.setPaymentMode(MIURAPaymentRequest.PaymentMode.MIURA_PAYMENT_MODE_CHIP);
                    break;
                case CARD_DETECTION_MODE_CONTACTLESS:
                    request.setPaymentMode(MIURAPaymentRequest.PaymentMode.MIURA_PAYMENT_MODE_CONTACTLESS);
                    break;
                default:
                    if (contactlessSupported) {
                        request.setPaymentMode(MIURAPaymentRequest.PaymentMode.MIURA_PAYMENT_MODE_ALL);
                    } else {
                        request.setPaymentMode(MIURAPaymentRequest.PaymentMode.MIURA_PAYMENT_MODE_CHIP);
                    }
                    break;
            }
        } else {
            if (contactlessSupported) {
                request.setPaymentMode(MIURAPaymentRequest.PaymentMode.MIURA_PAYMENT_MODE_ALL);
            } else {
                request.setPaymentMode(MIURAPaymentRequest.PaymentMode.MIURA_PAYMENT_MODE_CHIP);
            }
        }

        boolean supportAmexEMV = amexEmvEnabled;
        UserSetting setting = SdkConfig.findUserSetting("supportAmexEmv");
        if (setting != null) {
            supportAmexEMV = ((Boolean) setting.getValue()).booleanValue();
        }

        return request;
    }

    /**
     * For a refund or void, it looks up the source transaction, with the refundable amount
     * (refund) or the amount (void) and the auth token. For a plain payment neither branch runs,
     * and the details request goes out without a summary, token or amount set here. The result
     * arrives in RefundTransactionDetailsCallback.
     */
    private void fetchTransactionDetails() {
        GetTransactionDetailsRequest request = new GetTransactionDetailsRequest();
        GetTransactionsResponse.TransactionSummary summary = new GetTransactionsResponse.TransactionSummary();

        if (isRefund()) {
            SubmitRefundRequest submitRefundRequest = (SubmitRefundRequest) this.request;
            summary.setTransactionRequestId(submitRefundRequest.getRefundSourceTransactionRequestId());
            request.setTransactionSummary(summary);
            request.setAuthToken(submitRefundRequest.getAuthToken());
            request.setAmount(submitRefundRequest.getRefundableAmount());
        } else if (isVoid()) {
            SubmitVoidRequest submitVoidRequest = (SubmitVoidRequest) this.request;
            summary.setTransactionRequestId(submitVoidRequest.getVoidSourceTransactionRequestId());
            request.setTransactionSummary(summary);
            request.setAuthToken(submitVoidRequest.getAuthToken());
            request.setAmount(submitVoidRequest.getAmount());
        }

        // setPartialRefund receives isVoid(), so it is true only for voids.
        RefundCheck refundCheck = new RefundCheck(request);
        refundCheck.setPartialRefund(isVoid());

        refundCheck.checkRefund(new RefundTransactionDetailsCallback(ChipAndPinSubmitHandler.this));
    }

    /**
     * Runs the send-receipt handler with the request prepared in advanceState; if the handler
     * cannot be built, 50001 is posted.
     */
    private void startSendReceipt() {
        try {
            sendReceiptTask = new SendReceiptHandler(sendReceiptRequest, transactionCallback, session, activity);
            sendReceiptTask.process(null);
        } catch (MintegrateException e) {
            LogUtil.logDebug(logTag, e.getMessage());
            postError(chipnPinCallback, session, 0, null, 50001, 0, MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER);
        }
    }

    /**
     * Submits the signature confirmation. The image is the signature file name stored by
     * handleSignatureInput, the merchant reference is the device time-zone display name, and the
     * stored transaction reference, entry type and cryptogram data are added. The result arrives
     * in OnlineAuthCallback.
     */
    private void startOnlineSubmission() {
        submitTask = new SignatureConfirmationRequest(activity.getApplicationContext());
        submitTask.setDeviceIp(NetworkUtil.getIpAddress(true));
        submitTask.setSignatureImage(transactionData.getAppVersion());
        String deviceTimeZone = TimeZone.getDefault().getDisplayName();
        submitTask.setMerchantReference(deviceTimeZone);
        submitTask.setTransactionReference(transactionData.getTerminalModel());
        submitTask.setAuthToken(request.getAuthToken());
        submitTask.setPosEntryType(transactionData.getDeviceCode());
        submitTask.setEmvData(transactionData.getLanguageCode());

        submitTask.submit(new OnlineAuthCallback(this));
    }

    /**
     * Builds and submits the online authorisation from the request and transactionData; the
     * response is handled by OnlineAuthHandler. Refunds and voids reference their source
     * transaction and attach the merchant signature when signatures are enabled; payments add the
     * surcharge and the duplicate-check flag.
     */
    final void performOnlineAuthorization() {
        String logString = "performOnlineAuthorization";
        LogUtil.logInfo(logTag, logString);

        onlineAuthTask = new PurchaseRequest2(isRefund(), isVoid());
        onlineAuthTask.setAmount(request.getAmount());
        // The EMV data here is the address passed to onOnlineAuthorisationRequired.
        onlineAuthTask.setEmvData(transactionData.getDeviceAddress());
        onlineAuthTask.setPosEntryType(transactionData.getDeviceCode());

        onlineAuthTask.setManualEntry(transactionData.isDebugEnabled());

        onlineAuthTask.setConfig(transactionData);
        if (isRefund()) {
            SubmitRefundRequest refundRequest = (SubmitRefundRequest) request;

            onlineAuthTask.setTransactionReference(refundRequest.getRefundSourceTransactionRequestId());
            if (signatureEnabled) {
                // The signature image is the file name stored by the merchant-signature branch of
                // process().
                onlineAuthTask.setMerchantSignatureImage( transactionData.getCountryCode());
            }
        } else if (isVoid()) {
            SubmitVoidRequest voidRequest = (SubmitVoidRequest) request;

            onlineAuthTask.setTransactionReference(voidRequest.getVoidSourceTransactionRequestId());
            if (signatureEnabled) {
                onlineAuthTask.setMerchantSignatureImage(transactionData.getCountryCode());
            }
        } else {
            SubmitPaymentRequest paymentRequest = (SubmitPaymentRequest) request;
            // advanceState clears this flag when the caller chooses to continue after a duplicate
            // was found, so the repeated authorisation skips the duplicate check.
            onlineAuthTask.setCheckDuplicate(transactionData.isLogEnabled());

            onlineAuthTask.setSurcharge(paymentRequest.getSurchargeAmount());
        }

        new RequestBuilder();
        onlineAuthTask.setExternalData(RequestBuilder.buildRequest(request
                .getExternalData()));
        onlineAuthTask.setAuthToken(request.getAuthToken());
        // The terminal id is sent as the transaction token, as in cancelPayment.
        onlineAuthTask.setTransactionToken(SdkConfig.getTerminalId());
        onlineAuthTask.setNotes(request.getNotes());
        onlineAuthTask.setGstDescription(request.getGSTDescription());

        onlineAuthTask.submit(new OnlineAuthHandler(this));
    }

    // remove devices
    final void removeOtherDevices() {
        // Rewrites the stored device list, keeping only entries whose "serialnumber" exists and
        // differs from SdkConfig.getBaseUrl(); entries without that key are dropped as well. If a
        // JSON read fails partway, the exception is printed and the stored list is unchanged,
        // because the write comes after the loop.
        try {
            JSONArray list = SharedPreferencesUtil.getDeviceInfo(activity.getApplicationContext());
            JSONArray newList = new JSONArray();
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject obj = list.getJSONObject(i);
                    if (obj.has("serialnumber")
                            && obj.getString("serialnumber")
                            .compareTo(SdkConfig.getBaseUrl()) != 0) {
                        newList.put(list.getJSONObject(i));
                    }
                }
            }

            SharedPreferencesUtil.putDeviceInfo(newList, activity.getApplicationContext());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires onlineAuthTask to exist already; it is created only by performOnlineAuthorization.
     */
    private void cancelOnlineAuthorization() {
        onlineAuthTask.cancel();
    }

    /**
     * Reversal path. It shows the cancelling status on the main thread, marks the static action as
     * cancel, parks the state in WaitingForOnlineAuthorisation so handleInternalError will not
     * post, and fetches a transaction token.
     */
    final void cancelAndFetchToken() {
        ThreadUtil.runOnMainThread(new CancellingStatusTask(this));

        LogUtil.logDebug(logTag, "getTransactionTokenAndCancelTransaction");

        currentAction = TransactionAction.CHIP_PIN_CANCEL_TRANSACTION;
        setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateWaitingForOnlineAuthorisation);
        requestTransactionToken();
    }

    /**
     * Same token fetch as the cancel path; only the action value differs.
     */
    private void startOnlineAuthorization() {
        currentAction = TransactionAction.CHIP_PIN_ONLINE_AUTHORIZATION;
        requestTransactionToken();
    }

    /**
     * Sends the reversal for the current transaction reference and reports the result to
     * CancelTransactionCallback.
     */
    final void cancelPayment() {
        LogUtil.logDebug(logTag, "CancelTransaction");
        cancelTask = new OnlineCancelRequest();
        paymentState = PaymentState.ChipAndPinSubmitHandlerStateWaitingForOnlineAuthorisation;
        cancelTask.setTransactionReference(transactionData.getTerminalModel());
        // Prefers the stored second-generation cryptogram data; when it is null or empty, the
        // address from the online-auth request is used instead.
        if (transactionData.getLanguageCode() != null
                && !transactionData.getLanguageCode().isEmpty()) {
            cancelTask.setEmvData(transactionData.getLanguageCode());
        } else {
            cancelTask.setEmvData(transactionData.getDeviceAddress());
        }
        cancelTask.setPosEntryType(transactionData.getDeviceCode());
        cancelTask.setAuthToken(request.getAuthToken());
        cancelTask.setTransactionToken(SdkConfig.getTerminalId());
        // The reversal reason code recorded by cancel(), the processor timeout or the reader error
        // handler.
        cancelTask.setReversalReasonCode(String.valueOf(transactionData.getConnectionType()));

        cancelTask.submitCancel(new CancelTransactionCallback(ChipAndPinSubmitHandler.this));
    }

    /**
     * Only one token request is tracked; each call replaces the reference to any earlier one.
     */
    private void requestTransactionToken() {
        reversalTask = new TransactionTokenRequest();
        reversalTask.setAuthToken(request.getAuthToken());
        TransactionTokenCallback callback = new TransactionTokenCallback(ChipAndPinSubmitHandler.this);
        reversalTask.execute(callback);
    }

    private boolean isRefund() {
        return this.request instanceof SubmitRefundRequest;
    }

    private boolean isVoid() {
        return this.request instanceof SubmitVoidRequest;
    }

    /**
     * Stops both timers, records customer cancellation as the reversal reason, then reverses
     * through cancelAndFetchToken.
     */
    @Override
    public void cancel() {
        LogUtil.logInfo(logTag, "cancel");
        timeoutHandler.removeMessages(1);
        timeoutHandler.removeMessages(2);
        if (transactionData != null) {
            transactionData.setConnectionType(ReversalReason.CUSTOMER_CANCELLED.getValue());
        }
        cancelAndFetchToken();
    }

    @Override
    public void onProgress2(float val1, String val2) {
        // Reader update progress is passed to the main thread with its description and value.
        ThreadUtil.runOnMainThread(new ReaderUpdateRunnable(ChipAndPinSubmitHandler.this, val2, val1));
    }

    @Override
    public void onWaitRequired(int values) {
        // not used
    }

    @Override
    public void onLocationReceived(Location location) {
        // not used
    }

    public void onError2(MIURAError miuraError) {
        // not used
    }

    /**
     * Called by the config loader started in advanceState. The account selection config must be in
     * place before ConnectPINPad builds the reader request, so the state moves on only here.
     */
    @Override
    public void onConfigLoaded(AccountSelectionConfig accountConfig) {
        accountSelectionConfig = accountConfig;
        setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateConnectPINPad);
        advanceState(null);
    }

    /**
     * Any callback that is not a ChipnPinCallback is ignored, and the previous value is kept.
     */
    protected void setCallback(Callback callback) {
        if (callback instanceof ChipnPinCallback) {
            chipnPinCallback = (ChipnPinCallback) callback;
        }
    }

    /**
     * Reader setup failure. The setup manager is reset except for codes 10009 and 1008. The error
     * origin comes from the manager's state: activation, TMS or key injection, with TMS kept for
     * any other state. The error is posted with the global state ordinal.
     */
    @Override
    public void onFailure(ErrorHolder errorHolder) {
        DebugDetails.OriginStates origin = DebugDetails.OriginStates.MARK_ORIGIN_AS_TMS;
        int internalError = errorHolder.getInternalError();
        if (terminalManager != null && internalError != 10009
                && internalError != 1008) {
            terminalManager.reset();
        }

        switch (terminalManager.getState()) {
            case STATE_READER_ACTIVATION:
                origin = DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER;
                break;
            case STATE_TMS:
                origin = DebugDetails.OriginStates.MARK_ORIGIN_AS_TMS;
                break;
            case STATE_RKI:
                origin = DebugDetails.OriginStates.MARK_ORIGIN_AS_KEY_INJECTION;
                break;
            default:
                break;
        }
        postError(chipnPinCallback, session, errorHolder.getInternalError(), errorHolder.getInternalErrorMessage(), errorHolder.getExternalError(), globalState.ordinal(), origin);
    }

    /**
     * Global step machine. Initial checks the amount, ACCESS_MAC validates access, and device
     * update drives the reader setup manager, whose onComplete switches to payment. From then on,
     * calls go to advanceState.
     */
    @Override
    public void process(Object params) {
        LogUtil.logInfo(logTag, "Payment state: " + paymentState);
        LogUtil.logInfo(logTag, "Global state: " + globalState);

        switch (globalState) {
            // params must be the merchant signature file name. The signature timer is cancelled,
            // the name is stored for refund and void authorisation, and the flow moves straight to
            // device update.
            case CHIP_AND_PIN_GLOBAL_STATE_WAIT_FOR_MERCHANT_SIGNATURE: {
                String signatureFile = (String) params;
                timeoutHandler.removeMessages(2);
                transactionData.setCountryCode(signatureFile);
                setGlobalState(GlobalState.CHIP_PIN_GLOBAL_STATE_DEVICE_UPDATE);
                process(request);
            }
            break;
            case CHIP_PIN_GLOBAL_STATE_DEVICE_UPDATE: {
                //perform device update
                if (chipnPinCallback != null) {
                    // Location updates start only once per handler. Each visit advances the reader
                    // setup manager, whose listener calls (onComplete, onTmsWaiting, onTmsSkipped)
                    // drive the next step.
                    if (deviceUpdateTask == null) {
                        deviceUpdateTask = new LocationHelper(activity, this);
                        deviceUpdateTask.requestUpdates(false);
                    }
                    terminalManager.advanceState(null);
                }
            }
            break;
            case CHIP_PIN_GLOBAL_STATE_PAYMENT:
                advanceState(params);
                break;
            case CHIP_PIN_GET_TRANSACTION_DETAILS:
                fetchTransactionDetails();
                break;
            case CHIP_PIN_GLOBAL_STATE_INITIAL: {
                // Refunds check the refundable amount, all others the amount. A null or empty
                // value posts 10005 and leaves the global state at initial.
                String amount = isRefund() ? request.getRefundableAmount() : request.getAmount();
                if (amount == null || amount.equals("")) {
                    postError(chipnPinCallback, session, 0, "", 10005, paymentState.ordinal(), DebugDetails.OriginStates.MARK_ORIGIN_AS_PAYMENT_SERVER);
                } else {
                    setGlobalState(GlobalState.CHIP_PIN_GLOBAL_STATE_ACCESS_MAC);
                    process(params);
                }
            }
            break;

            case CHIP_PIN_GLOBAL_STATE_ACCESS_MAC:
                // Only a SubmitPaymentRequest validates as SUBMIT_PAYMENT; refunds and voids both
                // use SUBMIT_REFUND.
                String type = (request instanceof SubmitPaymentRequest) ? "SUBMIT_PAYMENT" : "SUBMIT_REFUND";
                validateRequestType(type);
                break;
            default:
                break;
        }

    }

    /**
     * Throws MintegrateException if any argument is null, and IllegalArgumentException if no
     * environment is registered for the device model.
     */
    @Override
    public void checkNotNull(Object... objects) throws MintegrateException {
        for (Object object : objects) {
            if (object == null)
                throw new MintegrateException("Object passed to Mintegrate SDK is null");
        }
        EnvironmentConfig environment;
        environment = EnvironmentRegistry.getInstance().getEnvironment(SdkConfig.getDeviceModel());
        if (null == environment) {
            throw new IllegalArgumentException("failed to initialise region configuration");
        }
    }

    /**
     * Allows the screen to turn off, returns both state machines to initial, stops the timers,
     * resets the setup manager and releases every task and location update.
     */
    @Override
    public void reset() {
        LogUtil.logInfo(logTag, "CloseSession");
        ScreenAwake.allowScreenOff(activity);
        // From here on, callback-guarded methods stop reporting, and anything that needs the
        // activity has none.
        activity = null;
        chipnPinCallback = null;
        setGlobalState(GlobalState.CHIP_PIN_GLOBAL_STATE_INITIAL);
        setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateInitial);
        timeoutHandler.removeMessages(1);
        timeoutHandler.removeMessages(2);
        if (terminalManager != null) {
            terminalManager.reset();
            terminalManager = null;
        }
        releaseTasks();
        if(deviceUpdateTask != null){
            deviceUpdateTask.stopUpdates();
            deviceUpdateTask = null;
        }
    }

    /**
     * Acts only after onDestroy has marked the app as in background. ConnectPINPad retries the
     * connection at once, the signature states re-arm the one-minute timer, and
     * WaitingForRemoveCard replays the stored reader response. Location updates restart in every
     * case.
     */
    @Override
    public void onResume() {
        if (inBackground) {
            inBackground = false;
            timedOut = false;
            switch (globalState) {
                case CHIP_PIN_GLOBAL_STATE_DEVICE_UPDATE:
                    if (terminalManager != null) {
                        terminalManager.onAppForeground();
                    }
                    break;
                case CHIP_PIN_GLOBAL_STATE_PAYMENT: {
                    if (paymentState == PaymentState.ChipAndPinSubmitHandlerStateConnectPINPad) {
                        timeoutHandler.sendEmptyMessage(1);
                    } else if (paymentState == PaymentState.ChipAndPinSubmitHandlerStateWaitingForSignature || paymentState == PaymentState.ChipAndPinSubmitHandlerStateWaitingForSignatureVerification) {
                        timeoutHandler.sendEmptyMessageDelayed(2, 60 * 1000);
                    } else if (paymentState == PaymentState.ChipAndPinSubmitHandlerStateWaitingForRemoveCard) {
                        onTransactionFinished(transactionResponse);
                    }
                }
                break;
                default:
                    break;
            }
            if (deviceUpdateTask != null) {
                deviceUpdateTask.requestUpdates(false);
            }
        }
    }

    /**
     * Runs once per trip to background. It stops both timers, then cancels a payment in progress,
     * pauses reader setup, or aborts access validation. Pending tasks are released in all cases.
     */
    @Override
    public void onDestroy() {
        if (!inBackground) {
            inBackground = true;
            if (timeoutHandler.hasMessages(1)) {
                timeoutHandler.removeMessages(1);
            }
            if (timeoutHandler.hasMessages(2)) {
                timeoutHandler.removeMessages(2);
            }
            if (isPaymentInProgress()) {
                int error;
                // The condition is true exactly when a transaction reference exists; then 10011 is
                // posted, otherwise 10001.
                if ((paymentState != PaymentState.ChipAndPinSubmitHandlerStateWaitingForOnlineAuthorisation || transactionData.getTerminalModel() != null)
                        && transactionData.getTerminalModel() != null) {
                    error = 10011;
                } else {
                    error = 10001;
                }
                // The state is set to Cancelled before posting, so the error carries ordinal 18.
                setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateCancelled);
                setGlobalState(GlobalState.CHIP_PIN_GLOBAL_STATE_INITIAL);
                postError(chipnPinCallback, session, 0, null, error, paymentState.ordinal(), DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER);
                if (transactionService != null) {
                    transactionService.closeTransaction(true);
                    transactionService = null;
                }
            } else if (globalState == GlobalState.CHIP_PIN_GLOBAL_STATE_DEVICE_UPDATE) {
                terminalManager.onAppBackground();
            } else if (globalState == GlobalState.CHIP_PIN_GLOBAL_STATE_ACCESS_MAC) {
                // The global state is reset first, so the posted state is 0.
                setGlobalState(GlobalState.CHIP_PIN_GLOBAL_STATE_INITIAL);
                postError(chipnPinCallback, session, 0, null, 10001, globalState.ordinal(), DebugDetails.OriginStates.MARK_ORIGIN_AS_ACCESS_CONTROL_SERVER);

            }
            releaseTasks();
            // Updates are stopped, but the helper is kept so onResume can restart them.
            if(deviceUpdateTask != null){
                deviceUpdateTask.stopUpdates();
            }
        }
    }

    /**
     * Reader setup is finished. With the payment state still at initial, process(null) reaches
     * advanceState, which moves through ParseAccountSelectionFile and starts loading the account
     * selection config.
     */
    @Override
    public void onComplete() {
        globalState = GlobalState.CHIP_PIN_GLOBAL_STATE_PAYMENT;
        process(null);
    }

    /**
     * The setup manager is waiting, so the device update step is run again.
     */
    @Override
    public void onTmsWaiting() {
        process(null);
    }

    /**
     * Skipped setup leads to a main-thread task that waits for the reader connection.
     */
    @Override
    public void onTmsSkipped() {
        ThreadUtil.runOnMainThread(new ReaderConnectionWaitRunnable(ChipAndPinSubmitHandler.this));
    }

    /**
     * Payment step machine. It is entered from process() in the payment state, from the config
     * loader and from the completion paths. data carries the caller's input for the waiting
     * states: the chosen application, the signature file, the verification request, a receipt
     * request or the printer choice.
     */
    private void advanceState(Object data) {
        switch (paymentState) {
            case ChipAndPinSubmitHandlerStateInitial:
                setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateParseAccountSelectionFile);
                advanceState(null);
                break;
            case ChipAndPinSubmitHandlerStateParseAccountSelectionFile:
                accountSelector = new JsonConfigLoader(ChipAndPinSubmitHandler.this);
                // Loads the terminal settings file; the flow continues in onConfigLoaded.
                accountSelector.loadConfig(activity, FileStore.getFilePath(activity, SharedPreferencesUtil.getTerminalSettingsFileName(activity)),  false);
                break;
            case ChipAndPinSubmitHandlerStateConnectPINPad:
            {
                // The state is set before the reader starts, so connection errors go through the
                // WaitingToConnectPINPad branch of handleInternalError.
                setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateWaitingToConnectPINPad);
                //drop decimal separator
                String substitutedAmount = request instanceof SubmitRefundRequest ?
                                           request.getRefundableAmount().replaceAll("\\.", "") :
                                           request.getAmount().replaceAll("\\.", "");
                // Removes dots, then commas, and parses the rest. "12.50" becomes 1250, and
                // "1,234.56" becomes "1,23456", then 123456. Non-digit leftovers or values above
                // 2147483647 make Integer.valueOf throw NumberFormatException.
                Integer amount = Integer.valueOf(substitutedAmount.replaceAll("\\,", ""));
                // The request now holds the integer form, so a later pass through this branch
                // parses it again unchanged; refunds re-read the refundable amount each time.
                request.setAmount(String.valueOf(amount));
                transactionService = new MIURATransactionService(ChipAndPinSubmitHandler.this);
                MIURAPaymentRequest miuraRequest = buildPaymentRequest();
                MIURAPaymentRequest.PaymentMode mode = miuraRequest.getPaymentMode();
                boolean paymentModeAll = mode == MIURAPaymentRequest.PaymentMode.MIURA_PAYMENT_MODE_ALL;
                boolean paymentModeContactless = mode == MIURAPaymentRequest.PaymentMode.MIURA_PAYMENT_MODE_CONTACTLESS;
                // buildPaymentRequest keeps a requested contactless mode even without support;
                // that case posts 10023 instead of starting the reader.
                if(!contactlessSupported && (paymentModeAll || paymentModeContactless)) {

                    postError(chipnPinCallback, session, 0, "", 10023, paymentState.ordinal(), DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER);

                }else {
                    if(miuraRequest != null) {
                        LogUtil.logInfo(logTag, "Start transaction......");
                        transactionService.startTranscationWithAmount(miuraRequest);
                    }
                }
            }
            break;
            case ChipAndPinSubmitHandlerStateWaitingForApplicationSelection: {
                setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateProcessing);
                // data must be the ApplicationSelectionItem chosen by the caller. Without an id
                // and label, nothing is sent to the reader and the state stays Processing.
                ApplicationSelectionItem selection = (ApplicationSelectionItem) data;
                MIURAApplicationSummary summary = new MIURAApplicationSummary();
                if (selection != null && selection.getAidICC() != null && selection.getApplicationLabel() != null) {
                    summary.setApplicationId(selection.getAidICC());
                    summary.setApplicationLabel(selection.getApplicationLabel());

                    if (transactionService != null) {
                        transactionService.onFinishApplicationSelection(summary);
                    }

                } else {
                    LogUtil.logInfo(logTag, "Application not selected.. Error!!");
                }

            }
            break;
            case ChipAndPinSubmitHandlerStateWaitingForDuplicateTransFoundDecision:
                // The caller chose to continue despite a duplicate, so the duplicate check is
                // turned off and online authorisation runs again.
                transactionData.setLogEnabled(false);
                setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateWaitingForOnlineAuthorisation);
                startOnlineAuthorization();
                break;
            // data is the signature file name, passed on to handleSignatureInput.
            case ChipAndPinSubmitHandlerStateWaitingForSignature:
                timeoutHandler.removeMessages(2);
                setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateWaitingForSignatureVerification);
                handleSignatureInput(data);
                break;
            case ChipAndPinSubmitHandlerStateWaitingForSignatureVerification: {
                // data is the caller's verification request; a cancelling request returns to
                // signature capture with a fresh one-minute timer.
                VerifySignatureRequest request = (VerifySignatureRequest) data;
                timeoutHandler.removeMessages(2);
                if (request!= null && request.isCancelling()) {
                    setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateWaitingForSignature);
                    timeoutHandler.sendEmptyMessageDelayed(2, 60 * 1000); // set timeout of 1 minute
                } else {
                    //check if merchant has the sign verification feature enabled or not.
                    if (SharedPreferencesUtil.getSignatureStatus(activity)) {
                        // With verification enabled, a missing request re-arms the timer and posts
                        // 10004, and a matching PIN moves on to online submission. A wrong PIN
                        // posts 10003 and re-arms the timer unless it was the last attempt. With
                        // verification disabled, none of this runs.
                        if (request == null) {
                            timeoutHandler.sendEmptyMessageDelayed(2, 60 * 1000);
                            postError(chipnPinCallback, session, 0, null, 10004, 0, DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER);
                        } else if ((request.getPin() != null && checkPin(request.getPin()))) {
                            startOnlineSubmission(); // pin entered as correct, proceed to online submission
                        } else {
                            if (!request.isLastAttempt()) {
                                timeoutHandler.sendEmptyMessageDelayed(2, 60 * 1000);
                            }
                            postError(chipnPinCallback, session, 0, null, 10003, 0, DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER);
                        }

                    }
                }
            }
            break;
            case ChipAndPinSubmitHandlerStateWaitingForSendReceipt: {
                //check the request type whether it is printReceiptRequest or sendReceiptRequest
                if (data instanceof SendReceiptRequest) {
                    // Both receipt requests get the auth token and the stored transaction
                    // reference before their handler starts.
                    sendReceiptRequest = (SendReceiptRequest) data;
                    sendReceiptRequest.setAuthToken(request.getAuthToken());
                    sendReceiptRequest.setTransactionRequestId(transactionData.getTerminalModel());
                    //perform send receipt
                    startSendReceipt();
                } else if (data instanceof PrintReceiptRequest) {
                    printReceiptRequest = (PrintReceiptRequest) data;
                    printReceiptRequest.setTransactionRequestId(transactionData.getTerminalModel());
                    printReceiptRequest.setAuthToken(request.getAuthToken());
                    //perform print receipt
                    startPrinting(printReceiptRequest);
                } else {
                    // Any other data, null included, finishes without a receipt.
                    completeSubmission(session, paymentResponse);
                }
            }
            break;
            case ChipAndPinSubmitHandlerStateWaitingForPrinterSelection: {
                // Requires printTask, created in startPrinting; the caller's printer choice is
                // passed through to it.
                printTask.process(data);
            }
            break;
            case ChipAndPinSubmitHandlerStateCompleted:
                // Completion is announced only while a callback is set, and the reader transaction
                // is closed first.
                if (chipnPinCallback != null) {
                    if (transactionService != null) {
                        transactionService.closeTransaction(true);
                    }
                    setGlobalState(GlobalState.CHIP_PIN_GLOBAL_STATE_COMPLETED);
                    ThreadUtil.runOnMainThread(new ChipAndPinCompletionRunnable(ChipAndPinSubmitHandler.this));
                }
                break;
            case ChipAndPinSubmitHandlerStateContactlessFallback: {
                // Forces chip mode and reconnects. process(request) reaches advanceState, where
                // the ConnectPINPad branch ignores its data and starts a new reader transaction.
                request.setCardDetectionMode(RequestBase.CARD_DETECTION_MODE.CARD_DETECTION_MODE_CHIP);
                PaymentState oldState = paymentState;
                setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateConnectPINPad);
                process(request);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Decrypts the stored PIN and compares it with the entered one, ignoring case.
     */
    private boolean checkPin(String pin) {
        String storedPin = SharedPreferencesUtil.getPin(SdkConfig.getAppContext());
        String decryptedPin = CipherProvider.getInstance().decrypt(storedPin);
        return decryptedPin.compareToIgnoreCase(pin) == 0 ? true : false;
    }

    /**
     * A non-empty file name is stored for startOnlineSubmission. If verification is enabled, a
     * one-minute timer is armed and the verification prompt is posted; otherwise submission starts
     * at once. A null or empty name returns to signature capture and posts 10002.
     */
    private void handleSignatureInput(Object data) {
        if (chipnPinCallback != null) {
            String signatureFile = (String) data;
            if (signatureFile != null && signatureFile.length() != 0) {
                // set signature file name
                transactionData.setAppVersion(signatureFile);
                // check if need to verify signature
                if (SharedPreferencesUtil.getSignatureStatus(activity)) {
                    // in case this attempt fails, we have to handle timeout
                    timeoutHandler.sendEmptyMessageDelayed(2, 60 * 1000); // set timeout of 1 minute
                    ThreadUtil.runOnMainThread(new SignatureVerificationTask(ChipAndPinSubmitHandler.this));
                } else {
                    // signature is already stored in transactionData.
                    // we will use that while submitting the transaction.
                    startOnlineSubmission();
                }
            } else {
                setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateWaitingForSignature);
                postError(chipnPinCallback, session, 0, null, 10002, 0, DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER);
            }
        }
    }

    /**
     * Copies each reader application id and label into caller-facing items, moves to
     * WaitingForApplicationSelection and shows the list on the main thread. The caller's choice
     * comes back through advanceState; a null list is ignored.
     */
    @Override
    public void onApplicationSelection(ArrayList<MIURAApplicationSummary> summaries) {
        String logString = "onApplicationSelection";
        LogUtil.logInfo(logTag, logString);
        if (chipnPinCallback != null && summaries != null) {
            ArrayList<ApplicationSelectionItem> data = new ArrayList<>();
            ApplicationSelectionItem item;
            for (MIURAApplicationSummary summary : summaries) {
                item = new ApplicationSelectionItem();
                item.setAidICC(summary.getApplicationId());
                item.setApplicationLabel(summary.getApplicationLabel());
                data.add(item);
            }
            final ArrayList<ApplicationSelectionItem> list = (ArrayList<ApplicationSelectionItem>) data.clone();
            setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateWaitingForApplicationSelection);
            ThreadUtil.runOnMainThread(new CardApplicationNotifier(ChipAndPinSubmitHandler.this, list));
        }
    }

    /**
     * Card presence moves the state to Processing, so later reader errors map through that branch
     * of handleInternalError.
     */
    @Override
    public void onCardDetected() {
        String logString = "onCardDetected";
        LogUtil.logInfo(logTag, logString);
        if (chipnPinCallback != null) {
            setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateProcessing);
            ThreadUtil.runOnMainThread(new PaymentProgressNotifier(ChipAndPinSubmitHandler.this));
        }
    }

    /**
     * If the app is in background, the reader transaction is aborted and 10001 is posted.
     * Otherwise the pending reconnect retry is removed and the connection is reported on the main
     * thread.
     */
    @Override
    public void onCardReaderConnected() {
        String logString = "onReaderConnected";
        LogUtil.logInfo(logTag, logString);
        if (chipnPinCallback != null) {
            if (inBackground) {
                if (transactionService != null) {
                    transactionService.abortTransactionOnError("Transaction-Error");
                }
                postError(chipnPinCallback, session, 0, "The application went to background.", 10001, paymentState.ordinal(), DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER);
            } else {
                timeoutHandler.removeMessages(1);
                ThreadUtil.runOnMainThread(new ReaderConnectedRunnable(ChipAndPinSubmitHandler.this));
            }
        }
    }

    /**
     * End of printing. An auto-print, or a printer-selection print that was auto, waits for a
     * send-receipt decision. A manual print completes: process(null) runs the Completed branch
     * while the global state is payment.
     */
    @Override
    public void onCompletion(Session session, BaseResponse response) {
        if (paymentState == PaymentState.ChipAndPinSubmitHandlerStateAutoPrintInProgress) {
            setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateWaitingForSendReceipt);
            if (chipnPinCallback != null) {
                chipnPinCallback.onWaitForSendReceipt(session, paymentResponse);
            }
        } else if (paymentState == PaymentState.ChipAndPinSubmitHandlerStateWaitingForPrinterSelection) {
            if (!printReceiptRequest.isAutoPrint()) {
                setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateCompleted);
                process(null);
            } else {
                setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateWaitingForSendReceipt);
                if (chipnPinCallback != null) {
                    chipnPinCallback.onWaitForSendReceipt(session, paymentResponse);
                }
            }
        }
    }

    /**
     * Wraps the reader error in an ErrorHolder and records its reversal reason for a later cancel.
     * It then reverses directly (1009), or closes the reader and maps the error through
     * handleInternalError.
     */
    @Override
    public void onError(MIURAError error) {
        ErrorHolder holder = new ErrorHolder();
        holder.setInternalErrorMessage(error.getErrorMessage());
        holder.setInternalError(error.getErrorCode());
        if (error.getReversalReasonCode() != null) {
            // The reversal reason is stored only for the three listed values; cancelPayment sends
            // it later.
            switch (error.getReversalReasonCode()) {
                case CUSTOMER_CANCELLED:
                    transactionData.setConnectionType(error.getReversalReasonCode().getValue());
                    break;
                case TERMINAL_ERROR:
                    transactionData.setConnectionType(error.getReversalReasonCode().getValue());
                    break;
                case PROCESSOR_TIMEOUT:
                    transactionData.setConnectionType(error.getReversalReasonCode().getValue());
                    break;
                default:
                    break;
            }
        }
        switch (error.getErrorCode()) {
            // Code 1009 keeps the reader's cryptogram data and reverses the transaction without
            // passing through handleInternalError.
            case 1009: {
                transactionData.setLanguageCode(error.getSecondGenCryptoEMV());
                cancelAndFetchToken();
            }
            break;
            // Codes 1007 and 1008 close the reader transaction, record a terminal-error reversal
            // reason, then fall through to handleInternalError.
            case 1007:
            case 1008:
                if (transactionService != null) {
                    transactionService.closeTransaction(true);
                }
                if (transactionData != null) {
                    transactionData.setConnectionType(ReversalReason.TERMINAL_ERROR.getValue());
                }
            default:
                handleInternalError(holder);
                break;
        }

    }

    /**
     * Codes 50002 and 50003 return the state to WaitingForSendReceipt so the receipt step can run
     * again; every error is forwarded while a callback is set.
     */
    @Override
    public void onError(Session session, MintegrateError.Error error) {
        if (chipnPinCallback != null) {
            switch (error.getCode()) {
                case 50002:
                    setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateWaitingForSendReceipt);
                    break;
                case 50003:
                    setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateWaitingForSendReceipt);
                    break;
                default:
                    break;
            }
            chipnPinCallback.onError(session, error);
        }
    }

    @Override
    public void onNewPaymentMode(RequestBase.CARD_DETECTION_MODE cardDetectionMode) {
        if (cardDetectionMode != null) {
            boolean contactlessError = false;
            // The non-short-circuit & and | give the same result as && and || for these booleans.
            contactlessError = cardDetectionMode == RequestBase.CARD_DETECTION_MODE.CARD_DETECTION_MODE_CONTACTLESS & !contactlessSupported;
            if (contactlessError | transactionData.isForceUpdate()) {
                postError(chipnPinCallback, session, 0, "", 10023, paymentState.ordinal(), DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER);
            } else {
                this.request.setCardDetectionMode(cardDetectionMode);
                // Requires an existing reader transaction. It is aborted and restarted with a
                // request rebuilt for the new mode.
                transactionService.abortAndUnregisterEvents("");
                MIURAPaymentRequest miuraRequest = buildPaymentRequest();
                transactionService.startTranscationWithAmount(miuraRequest);
            }
        }
    }

    /**
     * Fills paymentResponse and stores the chip/contactless flags, the address (later used as EMV
     * data) and the serial prefix, then fetches a token for online authorisation.
     */
    @Override
    public void onOnlineAuthorisationRequired(String address, String serialNumberPrefix, MIURATransactionResponse transactionResponse2) {
        String content = "onlineAuthorization Request";
        LogUtil.logInfo(logTag, content);

        populatePaymentResponse(transactionResponse2);
        transactionData.setBluetoothEnabled(transactionResponse2.isChipnPin());
        transactionData.setCardReaderEnabled(transactionResponse2.isContactlessTransaction()
                | transactionResponse2.IsContactlessMagStripeTransaction());
        transactionData.setDeviceAddress(address);
        transactionData.setSerialPrefix(serialNumberPrefix);
        setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateWaitingForOnlineAuthorisation);
        startOnlineAuthorization();
    }

    @Override
    public void onPrepareWaitForCard() {
        // Waiting for a card sets WaitingForCard, the first state isPaymentInProgress counts.
        LogUtil.logInfo(logTag, "onPrepareWaitForCard");
        if (chipnPinCallback != null) {
            setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateWaitingForCard);
            ThreadUtil.runOnMainThread(new CardWaitNotifier(ChipAndPinSubmitHandler.this));
        }
    }

    @Override
    public void onStartPrinting() {
        // Requires printReceiptRequest, stored in advanceState; the caller's print callback is
        // told printing started.
        PrintReceiptRequest.PrintReceiptCallback callback = printReceiptRequest.getPrintReceiptCallback();
        if (callback != null) {
            callback.onStartPrinting();
        }
    }

    @Override
    public void onTerminalStatusChanged(int status, String desc) {
        // Reader status text is shown on the main thread only while a callback is set.
        LogUtil.logInfo(logTag, "onTerminalStatusChanged");
        if (chipnPinCallback != null) {
            ThreadUtil.runOnMainThread(new ReaderStatusTask(ChipAndPinSubmitHandler.this, desc));
        }
    }

    @Override
    public void onTransactionFinished(MIURATransactionResponse transactionResponse) {
        LogUtil.logInfo(logTag, "onTransactionFinished");
        if (chipnPinCallback != null) {
            paymentResponse.setIsTransactionRefund(isRefund());
            paymentResponse.setIsTransactionVoid(isVoid());
            if (transactionResponse != null) {
                populatePaymentResponse(transactionResponse);
                // A declined card that still returned cryptogram data sends a status update whose
                // callback is skipped.
                if (transactionResponse.getTransactionStatus() == MIURATransactionStatus.DECLINED &&
                        transactionResponse.getSecondGenCrypto() !=null && !transactionResponse.getSecondGenCrypto().isEmpty()){
                    submitTransactionUpdate(true);
                }
                // A required signature arms the one-minute timer and asks for capture; otherwise
                // the flow waits for a receipt choice.
                if (transactionResponse.isSignatureRequired()) {
                    setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateWaitingForSignature);
                    timeoutHandler.sendEmptyMessageDelayed(2, 60 * 1000); // set timeout of 1 minute
                    ThreadUtil.runOnMainThread(new SignatureTask(ChipAndPinSubmitHandler.this));
                } else {
                    setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateWaitingForSendReceipt);
                    ThreadUtil.runOnMainThread(new SendReceiptTask(ChipAndPinSubmitHandler.this));
                }
            } else {
                // A null reader response is reported as declined and still offers a receipt.
                paymentResponse.setTransactionStatus(SubmitPaymentResponse.Status.DECLINED);
                setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateWaitingForSendReceipt);
                ThreadUtil.runOnMainThread(new SendReceiptRetryTask(ChipAndPinSubmitHandler.this));
            }
        }
    }

    @Override
    public void onWaitForPrinterSelection(Session session, ArrayList<PrinterInfo> info) {
        // Requires printReceiptRequest; the printer list goes to the caller's print callback.
        setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateWaitingForPrinterSelection);

        PrintReceiptRequest.PrintReceiptCallback callback = printReceiptRequest.getPrintReceiptCallback();
        if (callback != null) {
            callback.onWaitForPrinterSelection(session, info);
        }
    }

    @Override
    public void onWaitForRemoveCard(MIURATransactionResponse transactionResponse) {
        LogUtil.logInfo(logTag, "onWaitForRemoveCard");
        // Stored so that a later error or a resume in this state can finish the transaction with
        // this response.
        this.transactionResponse = transactionResponse;
        setPaymentState(PaymentState.ChipAndPinSubmitHandlerStateWaitingForRemoveCard);
        populatePaymentResponse(transactionResponse);
        ThreadUtil.runOnMainThread(new RemoveCardTask(ChipAndPinSubmitHandler.this));
    }

    @Override
    public void onWaitForUpdateTransactionStatus(MIURATransactionResponse transactionResponse) {
        // Stores the reader's cryptogram data, then sends a status update whose callback is not
        // skipped.
        transactionData.setLanguageCode(transactionResponse.getSecondGenCrypto());
        submitTransactionUpdate(false);
    }
}
