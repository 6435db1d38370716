package com.cyvenia.mintegrate.sdk;

import android.app.Activity;
import android.content.Context;

import com.cyvenia.mintegrate.chipandpin.driver.dto.ContextHolder;
import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.OperationRegistry;
import com.cyvenia.mintegrate.core.ReaderUpdateCallback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.SessionManager;
import com.cyvenia.mintegrate.core.dispatch.BaseRequestDispatcher;
import com.cyvenia.mintegrate.core.dispatch.BaseRequestHandler;
import com.cyvenia.mintegrate.core.dispatch.BaseRequestWithActivityDispatcher;
import com.cyvenia.mintegrate.core.dispatch.BaseRequestWithActivityHandler;
import com.cyvenia.mintegrate.core.dispatch.CallbackRequestDispatcher;
import com.cyvenia.mintegrate.core.dispatch.CallbackRequestHandler;
import com.cyvenia.mintegrate.core.dispatch.ConfigureDispatcher;
import com.cyvenia.mintegrate.core.dispatch.ForgotPinDispatcher;
import com.cyvenia.mintegrate.core.dispatch.LogoutOperation;
import com.cyvenia.mintegrate.core.dispatch.PrintReceiptOperation;
import com.cyvenia.mintegrate.core.dispatch.RequestOperation;
import com.cyvenia.mintegrate.core.dispatch.SessionRequestDispatcher;
import com.cyvenia.mintegrate.core.dispatch.SubmitLoginDispatcher;
import com.cyvenia.mintegrate.core.dispatch.SubmitLoginOperation;
import com.cyvenia.mintegrate.core.dispatch.SubmitLogoutDispatcher;
import com.cyvenia.mintegrate.core.dispatch.SubmitPaymentDispatcher;
import com.cyvenia.mintegrate.core.dispatch.SubmitPaymentOperation;
import com.cyvenia.mintegrate.core.dispatch.SubmitRefundDispatcher;
import com.cyvenia.mintegrate.core.dispatch.SubmitRefundOperation;
import com.cyvenia.mintegrate.core.dispatch.SubmitVoidOperation;
import com.cyvenia.mintegrate.core.dispatch.TransactionDetailsDispatcher;
import com.cyvenia.mintegrate.core.dispatch.TransactionsDispatcher;
import com.cyvenia.mintegrate.core.dispatch.VTPaymentOperation;
import com.cyvenia.mintegrate.core.dispatch.VoidDispatcher;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.requests.ConfigureRequest;
import com.cyvenia.mintegrate.core.requests.ForgotPINRequest;
import com.cyvenia.mintegrate.core.requests.GetTransactionDetailsRequest;
import com.cyvenia.mintegrate.core.requests.GetTransactionsRequest;
import com.cyvenia.mintegrate.core.requests.PrintReceiptRequest;
import com.cyvenia.mintegrate.core.requests.ReaderDetailRequest;
import com.cyvenia.mintegrate.core.requests.RequestBase;
import com.cyvenia.mintegrate.core.requests.SendReceiptRequest;
import com.cyvenia.mintegrate.core.requests.SubmitLoginRequest;
import com.cyvenia.mintegrate.core.requests.SubmitLogoutRequest;
import com.cyvenia.mintegrate.core.requests.SubmitPaymentRequest;
import com.cyvenia.mintegrate.core.requests.SubmitRefundRequest;
import com.cyvenia.mintegrate.core.requests.SubmitVoidRequest;
import com.cyvenia.mintegrate.sdk.dto.EnvironmentRegistry;
import com.cyvenia.mintegrate.sdk.handlers.ChipnPinReaderHandler;
import com.cyvenia.mintegrate.sdk.handlers.ConfigureHandler;
import com.cyvenia.mintegrate.sdk.handlers.ForgotPinHandler;
import com.cyvenia.mintegrate.sdk.handlers.LogoutHandler;
import com.cyvenia.mintegrate.sdk.handlers.PrintReceiptHandler;
import com.cyvenia.mintegrate.sdk.handlers.ReaderUpdateHandler;
import com.cyvenia.mintegrate.sdk.handlers.SendReceiptHandler;
import com.cyvenia.mintegrate.sdk.handlers.SubmitLoginHandler;
import com.cyvenia.mintegrate.sdk.handlers.SubmitPaymentHandler;
import com.cyvenia.mintegrate.sdk.handlers.SubmitRefundHandler;
import com.cyvenia.mintegrate.sdk.handlers.SubmitVoidHandler;
import com.cyvenia.mintegrate.sdk.handlers.TransactionDetailsHandler;
import com.cyvenia.mintegrate.sdk.handlers.TransactionsHandler;
import com.cyvenia.mintegrate.sdk.handlers.VTPaymentHandler;
import com.cyvenia.mintegrate.sdk.utils.CipherProvider;
import com.cyvenia.mintegrate.sdk.utils.LogUtil;
import com.cyvenia.mintegrate.sdk.utils.RootDetector;
import com.cyvenia.mintegrate.sdk.utils.SdkConfig;
import com.cyvenia.mintegrate.sdk.utils.SharedPreferencesUtil;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is the entry point to the SDK. Through the static calls declared
 * in this class, the apps can initiate
 * transactions and other payment-related operations.
 */
public class Mintegrate {

    /**
     * Log tag used by the lifecycle and initialisation calls below.
     */
    private static final String TAG = "Mintegrate";
    // Binds each operation type to its handler implementation.
    static {
        OperationRegistry.register(SubmitPaymentOperation.class,
                SubmitPaymentHandler.class);
        OperationRegistry.register(SubmitRefundOperation.class,
                SubmitRefundHandler.class);
        OperationRegistry
                .register(com.cyvenia.mintegrate.core.dispatch.TransactionsHandler.class,
                        TransactionsHandler.class);
        OperationRegistry
                .register(com.cyvenia.mintegrate.core.dispatch.TransactionDetailsHandler.class,
                        TransactionDetailsHandler.class);
        OperationRegistry
                .register(com.cyvenia.mintegrate.core.dispatch.ConfigureHandler.class,
                        ConfigureHandler.class);
        OperationRegistry.register(CallbackRequestHandler.class,
                ChipnPinReaderHandler.class);
        OperationRegistry.register(BaseRequestWithActivityHandler.class,
                SendReceiptHandler.class);
        OperationRegistry.register(SubmitLoginOperation.class,
                SubmitLoginHandler.class);
        OperationRegistry
                .register(com.cyvenia.mintegrate.core.dispatch.ForgotPinHandler.class,
                        ForgotPinHandler.class);
        OperationRegistry.register(LogoutOperation.class,
                LogoutHandler.class);
        OperationRegistry.register(BaseRequestHandler.class,
                ReaderUpdateHandler.class);
        OperationRegistry.register(PrintReceiptOperation.class,
                PrintReceiptHandler.class);
        OperationRegistry.register(VTPaymentOperation.class,
                VTPaymentHandler.class);
        OperationRegistry.register(SubmitVoidOperation.class,
                SubmitVoidHandler.class);
    }

    /**
     * Guard called first by every request entry point, so a rooted device fails before any session
     * is taken or any operation starts. Throws a MintegrateException, not an error callback, so
     * the caller must catch it.
     */
    private static void ensureNotRooted() throws MintegrateException {
        RootDetector rootDetector = new RootDetector();
        if (rootDetector.isRooted()) {
            throw new MintegrateException(
                    "Mintegrate is not supported on a rooted device.");
        }
    }

    // Starts the operation and registers its lifecycle callbacks for the session.
    private static void dispatch(RequestOperation operation, Session session)
            throws MintegrateException {
        try {
            operation.checkNotNull(new Object[0]);
        } catch (MintegrateException ex) {
            SessionManager.reset();
            throw ex;
        }

        // The five adapters forward session lifecycle events to this operation, in the order
        // result, cancel, stop, resume (error slot, fired on foreground), pause (finish slot,
        // fired on background).
        SessionManager.register(
                session,
                new OperationResultAdapter(operation),
                new OperationCancelAdapter(operation),
                new OperationStopAdapter(operation),
                new OperationResumeAdapter(operation),
                new OperationPauseAdapter(operation));
    }

    // Posts error 70001 to the callback when another session is already active.
    private static boolean canProceed(Callback errorCallback) {
        if (SessionManager.isActive()) {
            MintegrateError.postErrorMessage(errorCallback, null, 0, null,
                    70001, 0, MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER);
            return false;
        }

        return true;
    }

    /**
     * Every request entry point below follows the same pattern: root check, single-session check,
     * take the shared session, then dispatch. The return value is null when another flow is
     * active, and the error is reported through the callback.
     */
    public static Session checkForReaderUpdate(RequestBase request, ReaderUpdateCallback callback, Activity activity)
            throws MintegrateException {
        ensureNotRooted();
        Session session = null;
        if (canProceed(callback)) {
            // The session must be fetched only after canProceed passes, so a running flow's
            // session is never handed to a second request.
            session = SessionManager.getSession();
            dispatch(BaseRequestDispatcher.startRequest(request, callback, session, activity), session);
        }
        return session;
    }

    public static Session configureRequest(ConfigureRequest request, Callback callback, Activity activity) throws MintegrateException {
        ensureNotRooted();
        Session session = null;
        if (canProceed(callback)) {
            session = SessionManager.getSession();
            dispatch(ConfigureDispatcher.startConfigure(request, callback, session, activity), session);
        }
        return session;
    }

    public static Session forgotPin(ForgotPINRequest request, Callback callback, Activity activity) throws MintegrateException {
        ensureNotRooted();
        Session session = null;
        if (canProceed(callback)) {
            session = SessionManager.getSession();
            dispatch(ForgotPinDispatcher.startForgotPin(request, callback, session, activity), session);
        }
        return session;
    }

    /**
     * Fixed SDK version string, returned as is.
     */
    public static String getMintegrateVersionNumber() {
        return "2.2.0";
    }

    /**
     * Initiate a new request for the reader details.
     *
     * @param request the request to be performed.
     * @param callback the callback to be called with the results of the request.
     * @param activity the activity from which this method is called.
     *
     * @return the session of the started flow, or {@code null} if another
     * flow is active.
     *
     * @throws MintegrateException if the device is rooted or the request
     * cannot be started.
     */
    public static Session getReaderDetails(ReaderDetailRequest request, Callback callback, Activity activity)
            throws MintegrateException{
        ensureNotRooted();
        Session session = null;
        if (canProceed(callback)) {
            session = SessionManager.getSession();
            dispatch(
                    CallbackRequestDispatcher.startRequest(
                            request, callback, session, activity),
                    session);
        }
        return session;
    }

    /**
     * Initiate a new transaction details request.
     *
     * @param request the request to be performed.
     * @param callback the callback to be called with the results of the request.
     * @param activity the activity from which this method is called.
     *
     * @return the session of the started flow, or {@code null} if another
     * flow is active.
     *
     * @throws MintegrateException if the device is rooted or the request
     * cannot be started.
     */
    public static Session getTransactionDetails(GetTransactionDetailsRequest request, Callback callback, Activity activity)
            throws MintegrateException {
        ensureNotRooted();
        Session session = null;
        if (canProceed(callback)) {
            session = SessionManager.getSession();
            dispatch(TransactionDetailsDispatcher
                            .startTransactionDetails(request, callback, session, activity),
                    session);
        }
        return session;
    }

    public static Session getTransactions(GetTransactionsRequest request, Callback callback, Activity activity)
            throws MintegrateException {
        ensureNotRooted();
        Session session = null;
        if (canProceed(callback)) {
            session = SessionManager.getSession();
            dispatch(
                    TransactionsDispatcher
                            .startTransactions(request, callback, session, activity),
                    session);
        }
        return session;
    }

    /**
     * Notifies the active session, if any, that the Activity that hosts the
     * Mintegrate SDK went to the background.
     */
    public static void handleGoingToBackground() {
        LogUtil.logInfo(TAG,"handleGoingToBackground");
        if (SessionManager.isActive()) {
            Session session = SessionManager.getSession();

            if (session != null) {
                SessionManager.SessionCallbacks
                        callbacks =
                        SessionManager.findCallbacks(session);

                if (callbacks != null) {
                    callbacks.getFinishCallback().onResult(null);
                }
            }
        }
    }

    /**
     * Mirrors handleGoingToBackground, but invokes the registered error callback with null. It
     * does nothing when no session is active or no callbacks are registered.
     */
    public static void handleGoingToForeground() {
        LogUtil.logInfo(TAG,"handleGoingToForeground");
        if (SessionManager.isActive()) {
            Session session = SessionManager.getSession();

            if (session != null) {
                SessionManager.SessionCallbacks
                        callbacks =
                        SessionManager.findCallbacks(session);

                if (callbacks != null) {
                    callbacks.getErrorCallback().onResult(null);
                }
            }
        }
    }

    /**
     * Initialize the Mintegrate SDK.
     *
     * @param context the app context
     */
    public static void initialise(Context context){
        LogUtil.logInfo(TAG, "Initialize");
        SdkConfig.setAppContext(context);
        SdkConfig.setSandboxMode(false);
        ContextHolder.setContext(context);
        // The preferences file path depends on the context and is set before CipherProvider is
        // initialised.
        SharedPreferencesUtil.setFilePath(context);
        CipherProvider.initialize(context);
    }

    /**
     * Returns true when the stored reader update time is less than one whole day old. The result
     * depends on what the device info holds:
     */
    public static boolean isDeviceUpdated(Context context) {
        // A null device info array, or a first entry without a "date" key, leaves this false.
        boolean deviceUpdated = false;
        JSONArray fileContent = SharedPreferencesUtil.getDeviceInfo(context);
        if(fileContent!=null && fileContent.length()>0){
            try {
                // Only the first entry of the array is examined.
                JSONObject jsonObject = fileContent.getJSONObject(0);
                if(jsonObject.has("date")){
                    String dateStr = jsonObject.getString("date");
                    Date currentDate = new Date(System.currentTimeMillis());
                    // The date is stored as a string of epoch milliseconds.
                    Long readerDate = Long.valueOf(dateStr);
                    Date readerUpdatedDate = new Date(readerDate);
                    long diff = currentDate.getTime() - readerUpdatedDate.getTime();
                    // This is long integer division, so the result is truncated before Math.round
                    // is applied. For example, a 23 hour difference (82,800,000 ms) gives 0, so
                    // the device counts as updated. A 25 hour difference gives 1, so it does not.
                    // A stored date in the future gives a negative difference, which also counts
                    // as updated.
                    if (Math.round(diff / (24 * 60 * 60 * 1000)) < 1) {
                        deviceUpdated = true;
                    } else {
                        deviceUpdated = false;
                    }
                }
            } catch (JSONException e) {
                // A malformed entry is logged, and the method returns false.
                e.printStackTrace();
            }
        }else if(fileContent!=null && fileContent.length()==0){
            deviceUpdated = true;
        }
        return deviceUpdated;
    }

    /**
     * Initiate a new receipt printing request.
     *
     * @param request the request to be performed.
     * @param callback the callback to be called with the results of the request.
     * @param activity the activity from which this method is called.
     *
     * @return the session of the started flow, or {@code null} if another
     * flow is active.
     *
     * @throws MintegrateException if the device is rooted or the request
     * cannot be started.
     */
    public static Session printReceipt(PrintReceiptRequest request, PrintReceiptRequest.PrintReceiptCallback callback, Activity activity)
            throws MintegrateException {
        ensureNotRooted();
        Session session = null;
        if (canProceed(callback)) {
            session = SessionManager.getSession();
            dispatch(
                    SessionRequestDispatcher.startRequest(
                            request, callback, session, activity),
                    session);
        }
        return session;
    }

    public static Session sendReceipt(SendReceiptRequest request, Callback callback, Activity activity)
            throws MintegrateException {
        ensureNotRooted();
        Session session = null;
        if (canProceed(callback)) {
            session = SessionManager.getSession();
            dispatch(
                    BaseRequestWithActivityDispatcher.startRequest(
                            request, callback, session, activity),
                    session);
        }
        return session;
    }

    /**
     * Broadcast keys for reader registration.
     */
    public static final String READER_REGISTER_RESPONSE =
            "com.mintegrate.reader.register.response";
    public static final String READER_ACTION_REGISTER_COMPLETED =
            "com.mintegrate.reader.action.register.completed";


    /**
     * Validates the arguments in a fixed order. The device model token is checked first: it must
     * be non-empty and known to EnvironmentRegistry. The API key and client key are checked next.
     * Nothing is stored unless all checks pass, so a failed call leaves the earlier configuration
     * unchanged.
     */
    public static void setApiKeyClientSecretKey(String apiKey, String clientKey, String deviceModelToken){

        // The messages call this token the region code.
        if(deviceModelToken == null || deviceModelToken.isEmpty()){
            throw new IllegalArgumentException("Region Code is not set");
        }else if(!EnvironmentRegistry.getInstance().hasEnvironment(deviceModelToken)){
            throw new IllegalArgumentException("The supplied region code is not valid for this version of your SDK");
        }else if(apiKey == null || clientKey == null || apiKey.length()==0 || clientKey.length()==0){
            throw new IllegalArgumentException("API key or Client key is invalid");
        }
        SdkConfig.setApiKey(apiKey);
        SdkConfig.setIntegratorSecret(clientKey);
        SdkConfig.setDeviceModel(deviceModelToken);
    }

    public static Session submitLogin(SubmitLoginRequest request, SubmitLoginRequest.LoginCallback callback, Activity activity)
            throws MintegrateException {
        ensureNotRooted();
        Session session = null;
        if(canProceed(callback)){
            session = SessionManager.getSession();
            dispatch(SubmitLoginDispatcher.startLogin(request,callback,session,activity),session);
        }
        return session;
    }

    /**
     * Unlike the other entry points, logout skips the single-session check and returns no session.
     * It can therefore be submitted while another flow is active.
     */
    public static void submitLogout(SubmitLogoutRequest request, Activity activity)
            throws MintegrateException {
        ensureNotRooted();
        // startLogout builds the operation, and the request itself is sent only by process.
        RequestOperation operation = SubmitLogoutDispatcher.startLogout(request,activity);
        operation.process(request);
    }

    /**
     * Initiate a new payment request.
     *
     * @param request the request to be performed.
     * @param callback the callback to be called with the results of the request.
     * @param activity the activity from which this method is called.
     *
     * @return the session of the started flow, or {@code null} if another
     * flow is active.
     *
     * @throws MintegrateException if the device is rooted or the request
     * cannot be started.
     */
    public static Session submitPayment(SubmitPaymentRequest request, SubmitPaymentRequest.PaymentCallback callback, Activity activity)
            throws MintegrateException {
        ensureNotRooted();
        Session session = null;
        if (canProceed(callback)) {
            session = SessionManager.getSession();
            dispatch(
                    SubmitPaymentDispatcher.startPayment(
                            request, callback, session, activity),
                    session);
        }
        return session;
    }

    /**
     * Initiate a new refund request.
     *
     * @param request the request to be performed.
     * @param callback the callback to be called with the results of the request.
     * @param activity the activity from which this method is called.
     *
     * @return the session of the started flow, or {@code null} if another
     * flow is active.
     *
     * @throws MintegrateException if the device is rooted or the request
     * cannot be started.
     */
    public static Session submitRefund(SubmitRefundRequest request, SubmitRefundRequest.RefundCallback callback, Activity activity)
            throws MintegrateException {
        ensureNotRooted();
        Session session = null;
        if (canProceed(callback)) {
            session = SessionManager.getSession();
            dispatch(
                    SubmitRefundDispatcher.startRefund(
                            request, callback, session, activity),
                    session);
        }
        return session;
    }

    public static Session submitVoid(SubmitVoidRequest request, SubmitVoidRequest.VoidCallback callback, Activity activity)
            throws MintegrateException {
        ensureNotRooted();
        Session session = null;
        if (canProceed(callback)) {
            session = SessionManager.getSession();
            dispatch(
                    VoidDispatcher.startVoid(
                            request, callback, session, activity),
                    session);
        }
        return session;
    }
}
