/*
 * Defines numeric error codes, maps them to human-readable messages and carries error details back
 * to callers. The codes key a private static HashMap. getDetailedError fills that map lazily on
 * its first call, then reads it to build a (code, message) Pair, or returns null when no text
 * exists. postErrorMessage does not use the map: it takes a caller-supplied description and posts
 * an ErrorCallbackTask to the main looper, so the callback runs later on the UI thread. Error and
 * its subclass DebugDetails are plain holders for code, message, origin and state data.
 */
package com.cyvenia.mintegrate.core.exceptions;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.ResourceStringUtils;
import com.cyvenia.mintegrate.core.Session;

import java.util.HashMap;

public class MintegrateError
{
    /**
     * Payment, refund and void codes occupy 10001–10034. Declaration order is not numeric (10022
     * comes before 10020 and 10021), so search by value, not position, when choosing a new code.
     * Every constant in the class must keep a distinct value because each one is a key in
     * errorMessages, where a repeated value would overwrite the earlier message.
     */
    public static final int ERROR_SUBMIT_PAYMENT_REFUND_PROCESSING_ERROR = 10001;
    public static final int ERROR_SUBMIT_PAYMENT_REFUND_EMPTY_SIGNATURE = 10002;
    public static final int ERROR_SUBMIT_PAYMENT_REFUND_PIN_MISMATCH = 10003;
    public static final int ERROR_SUBMIT_PAYMENT_REFUND_VERIFICATION_PIN_LENGTH = 10004;
    public static final int ERROR_SUBMIT_PAYMENT_REFUND_TRANSACTION_AMOUNT_CANNOT_BE_NULL_ZERO = 10005;
    public static final int ERROR_SUBMIT_PAYMENT_REFUND_FALLBACK = 10006;
    public static final int ERROR_SUBMIT_PAYMENT_REFUND_FALLFORWARD = 10007;
    public static final int ERROR_SUBMIT_PAYMENT_REFUND_AMOUNT_EXCEEDS_MAX_TRANSACTION_AMOUNT = 10008;
    public static final int ERROR_SUBMIT_PAYMENT_REFUND_MAX_DAILY_TRANSACTION_LIMIT_EXCEEDED = 10009;
    public static final int ERROR_SUBMIT_PAYMENT_REFUND_CARD_READ_ERROR = 10010;
    public static final int ERROR_SUBMIT_PAYMENT_REFUND_TRANSACTION_CANCEL_FAILED = 10011;
    public static final int ERROR_SUBMIT_PAYMENT_REFUND_NOT_ORIGINAL_TRANSACTION_CARD = 10012;
    public static final int ERROR_SUBMIT_PAYMENT_REFUND_TRANSACTION_UNKNOWN_STATUS = 10013;
    public static final int ERROR_SUBMIT_PAYMENT_REFUND_USER_CANCELLED = 10014;
    public static final int ERROR_SUBMIT_PAYMENT_REFUND_WAITING_FOR_CARD_TIMEOUT = 10015;
    public static final int ERROR_SUBMIT_PAYMENT_REFUND_CARD_READER_NOT_ACTIVATED = 10016;
    public static final int ERROR_SUBMIT_PAYMENT_REFUND_INVALID_CARD_NO_FALLBACK_ALLOWED = 10017;
    public static final int ERROR_SUBMIT_PAYMENT_REFUND_WAIT_FOR_ACCOUNT_SELECTION_TIME_OUT = 10018;
    public static final int ERROR_SUBMIT_PAYMENT_REFUND_TRANSACTION_NOT_AUTHORISED_FOR_REFUND = 10019;
    public static final int ERROR_SUBMIT_PAYMENT_REFUND_TRANSACTION_REFUNDED = 10022;
    public static final int ERROR_SUBMIT_PAYMENT_REFUND_AMOUNT_EXCEEDS_AUTHORISED_AMOUNT = 10020;
    public static final int ERROR_SUBMIT_PAYMENT_REFUND_WAIT_FOR_PIN_TIME_OUT = 10021;
    public static final int ERROR_SUBMIT_PAYMENT_REFUND_CONTACTLESS_NOT_SUPPORTED = 10023;
    public static final int ERROR_SUBMIT_PAYMENT_REFUND_CONTACTLESS_FALLBACK_TO_CHIP_OR_SWIPE = 10024;
    public static final int ERROR_SUBMIT_PAYMENT_REFUND_CONTACTLESS_FALLBACK_TO_CHIP = 10025;
    public static final int ERROR_SUBMIT_PAYMENT_REFUND_CONTACTLESS_TRANSACTION_DECLINED_FALLBACK_TO_CHIP = 10026;
    public static final int ERROR_SUBMIT_REFUND_WAITING_FOR_MERCHANT_SIGNATURE_TIMEOUT = 10027;
    public static final int ERROR_SUBMIT_PAYMENT_REFUND_CARD_REMOVED = 10028;
    public static final int ERROR_SUBMIT_REFUND_NO_REFUND_CAPABILITY = 10029;
    public static final int ERROR_SUBMIT_PAYMENT_REFUND_CARD_NOT_SUPPORTED = 10030;
    public static final int ERROR_SUBMIT_PAYMENT_REFUND_NO_APPLICATION_SELECTED = 10031;
    public static final int ERROR_SUBMIT_PAYMENT_REFUND_MAG_STRIPE_DATA_READ_ERROR = 10032;
    public static final int ERROR_SUBMIT_VOID_PARTIAL_VOID_NOT_SUPPORTED = 10033;
    public static final int ERROR_SUBMIT_PAYMENT_REFUND_INCORRECT_ACCOUNT_TYPE = 10034;

    /**
     * Card reader codes use two ranges, and they are interleaved here rather than sorted.
     * 20000–20004 cover connection, compatibility and activation. 45001–45010 cover updates,
     * authorisation and communication.
     */
    public static final int ERROR_CARD_READER_ACTIVATION_FAILED = 20001;
    public static final int ERROR_COMMON_CARD_READER_NOT_CONNECTED = 20000;
    public static final int ERROR_CARD_READER_UPDATE_FAILED_BATTERY_NOT_ENOUGH = 45001;
    public static final int ERROR_CARD_READER_UPDATE_FAILED_ATTEMPTS_EXCEEDED = 45002;
    public static final int ERROR_CARD_READER_UPDATE_FAILED = 45003;
    public static final int ERROR_CARD_READER_UPDATE_RECORD_NOT_FOUND = 45004;
    public static final int ERROR_CARD_READER_NOT_AUTHORISED = 45005;
    public static final int ERROR_CARD_READER_UPDATE_SECURITY_SETTINGS_FAILED = 45006;
    public static final int ERROR_CARD_READER_NOT_UPDATED = 45007;
    public static final int ERROR_CARD_READER_UPDATE_FILE_DOWNLOAD_FAILED = 45008;
    public static final int ERROR_CARD_READER_UPDATE_VERIFICATION_FAILED = 45009;
    public static final int ERROR_COMMON_INCOMPATIBLE_CARD_READER_CONNECTED = 20002;
    public static final int ERROR_CARD_READER_ACTIVATION_ALREADY_REGISTERED_WITH_ANOTHER_COMPANY = 20003;
    public static final int ERROR_CARD_READER_ACTIVATION_SLOTS_NOT_AVAILABLE = 20004;
    public static final int ERROR_CARD_READER_UNABLE_TO_COMMUNICATE = 45010;

    /**
     * Receipt codes occupy 50000–50005 and cover email, printer and retrieval failures.
     */
    public static final int ERROR_SEND_RECEIPT_INVALID_EMAIL = 50000;
    public static final int ERROR_SEND_RECEIPT = 50001;
    public static final int ERROR_SEND_RECEIPT_PRINTER_NOT_CONNECTED = 50002;
    public static final int ERROR_GET_USER_RECEIPT = 50003;
    public static final int ERROR_SEND_RECEIPT_PRINTER_OUT_OF_PAPER = 50004;
    public static final int ERROR_SEND_RECEIPT_PRINTER_CANCELLED = 50005;

    /**
     * General codes in the 700xx range; 70000 itself is declared further down, after the
     * transaction codes.
     */
    public static final int ERROR_COMMON_ONLY_ONE_ACTIVE_SESSION_ALLOWED = 70001;
    public static final int ERROR_COMMON_INVALID_CLIENTKEY_APPID_BUNDLEID = 70002;
    public static final int ERROR_COMMON_CONNECTIVITY_ISSUE = 70003;
    public static final int ERROR_COMMON_SERVICE_TEMPORARILY_UNAVAILABLE = 70004;

    /**
     * Login, PIN and session codes span 25000–25011; 25011 sits out of order next to 25005.
     */
    public static final int ERROR_LOGIN_USER_NOT_AUTHENTICATED = 25000;
    public static final int ERROR_LOGIN_PASSWORD_USED = 25001;
    public static final int ERROR_LOGIN_WEAK_NEW_PIN = 25002;
    public static final int ERROR_LOGIN_FAILED_USER_MERCHANT_SUSPENDED = 25003;

    public static final int ERROR_SET_NEW_PIN_FAIL = 25004;

    public static final int ERROR_LOGIN_ACTIVATION_ACCOUNT_SUSPENDED = 25005;
    public static final int ERROR_LOGIN_ACTIVATION_ACCOUNT_TERMINATED = 25011;
    public static final int ERROR_LOG_OUT = 25006;
    public static final int ERROR_USER_ACTIVATION_FAIL = 25007;
    public static final int ERROR_FORGOT_PIN_SEND_RESET_EMAIL_FAIL = 25008;
    public static final int ERROR_FORGOT_PIN_INVALID_MUID_FORMAT = 25009;
    /**
     * Session expiry lives in the login range, not in the 700xx common range.
     */
    public static final int ERROR_SESSION_EXPIRED = 25010;

    /**
     * Detail lookups use 30000–30001 and history lookups use 40000–40001, each with a general
     * failure code followed by a not-found code.
     */
    public static final int ERROR_GET_TRANSACTION_DETAILS = 30000;
    public static final int ERROR_TRANSACTION_DETAIL_NOT_FOUND_FOR_INVOICE_NUMBER = 30001;

    public static final int ERROR_GET_TRANSACTIONS = 40000;
    public static final int ERROR_TRANSACTIONS_NOT_FOUND = 40001;

    /**
     * Declared apart from the other 700xx codes; its value 70000 is still distinct from
     * 70001–70004.
     */
    public static final int ERROR_COMMON_INVALID_MINTEGRATE_VERSION = 70000;

    /**
     * Lookup table from code to message text, shared by every caller through static state. It
     * starts empty, is filled only by populateErrorMessages, and nothing in this class removes
     * entries.
     */
    private static HashMap<Integer, String> errorMessages = new HashMap<>();

    /**
     * Puts one message per code into errorMessages; its only caller is getDetailedError, which
     * invokes it while the map is empty. Every constant except 50004 and 50005 receives an entry,
     * so those two resolve to null. Because put replaces on a repeated key, a later line for the
     * same code would win.
     */
    private static void populateErrorMessages()
    {
        // Most entries store string literals directly; only the last two read their text from
        // ResourceStringUtils fields.
        errorMessages.put(ERROR_SUBMIT_PAYMENT_REFUND_PROCESSING_ERROR, "Unable to process transaction, please try again.");
        errorMessages.put(ERROR_SUBMIT_PAYMENT_REFUND_EMPTY_SIGNATURE, "The signature content is empty.");
        errorMessages.put(ERROR_SUBMIT_PAYMENT_REFUND_PIN_MISMATCH, "PIN does not match.");
        errorMessages.put(ERROR_SUBMIT_PAYMENT_REFUND_VERIFICATION_PIN_LENGTH, "Verification PIN doest not match the required length.");
        errorMessages.put(ERROR_SUBMIT_PAYMENT_REFUND_TRANSACTION_AMOUNT_CANNOT_BE_NULL_ZERO, "Transaction amount cannot be 0.");
        errorMessages.put(ERROR_SUBMIT_PAYMENT_REFUND_FALLBACK, "Unable to read card data, please swipe card.");
        errorMessages.put(ERROR_SUBMIT_PAYMENT_REFUND_FALLFORWARD, "Chip card detected, please insert card.");
        errorMessages.put(ERROR_SUBMIT_PAYMENT_REFUND_AMOUNT_EXCEEDS_MAX_TRANSACTION_AMOUNT, "Exceeds maximum transaction amount.");
        errorMessages.put(ERROR_SUBMIT_PAYMENT_REFUND_MAX_DAILY_TRANSACTION_LIMIT_EXCEEDED, "Maximum Net Daily Sales Limit Exceeded");
        errorMessages.put(ERROR_SUBMIT_PAYMENT_REFUND_USER_CANCELLED, "Transaction cancelled by user.");
        errorMessages.put(ERROR_SUBMIT_PAYMENT_REFUND_CARD_REMOVED, "Card removed, during processing, transaction cancelled.");

        errorMessages.put(ERROR_SET_NEW_PIN_FAIL, "Unable to set new PIN, Please ensure your new PIN is 6 digits long and try again.");
        errorMessages.put(ERROR_LOG_OUT, "Error during Logout");
        // 25005 shares this exact text with 25003 and 25011 below, so callers can tell those cases
        // apart only by the code in the Pair, not by the message.
        errorMessages.put(ERROR_LOGIN_ACTIVATION_ACCOUNT_SUSPENDED, "There is a problem with your User access. Please contact your system administrator.");
        errorMessages.put(ERROR_USER_ACTIVATION_FAIL, "Invalid activation code,please verify activation code and try again.");
        errorMessages.put(ERROR_COMMON_ONLY_ONE_ACTIVE_SESSION_ALLOWED, "Only one active sdk session is allowed.");
        errorMessages.put(ERROR_SUBMIT_PAYMENT_REFUND_CARD_READER_NOT_ACTIVATED, "Card reader not yet active. Please call support.");
        errorMessages.put(ERROR_SUBMIT_PAYMENT_REFUND_WAITING_FOR_CARD_TIMEOUT, "Transaction cancelled, timeout waiting for card.");

        errorMessages.put(ERROR_COMMON_INVALID_CLIENTKEY_APPID_BUNDLEID, "Authorisation failed. Invalid appid or client key.");

        errorMessages.put(ERROR_COMMON_SERVICE_TEMPORARILY_UNAVAILABLE, "Service is temporarily unavailable, please try again later.");

        errorMessages.put(ERROR_COMMON_CONNECTIVITY_ISSUE, "Unable to connect, please ensure internet connection is available and try again.");
        errorMessages.put(ERROR_COMMON_CARD_READER_NOT_CONNECTED, "Unable to connect to card reader, please ensure card reader is active and try again.");

        errorMessages.put(ERROR_SEND_RECEIPT, "Send receipt error");
        errorMessages.put(ERROR_SUBMIT_PAYMENT_REFUND_CARD_READ_ERROR, "Unable to read the card. Please try again.");
        errorMessages.put(ERROR_SUBMIT_PAYMENT_REFUND_TRANSACTION_CANCEL_FAILED, "Transaction cancellation failed, please check last transaction status in history.");
        errorMessages.put(ERROR_SEND_RECEIPT_INVALID_EMAIL, "Unable to email receipt, please verify email address and try again.");
        errorMessages.put(ERROR_GET_TRANSACTION_DETAILS, "Unable to retrieve transaction details, please try again.");
        errorMessages.put(ERROR_GET_TRANSACTIONS, "Unable to retrieve transactions history, please try again or call support.");
        errorMessages.put(ERROR_TRANSACTIONS_NOT_FOUND, "No transactions found for this merchant.");
        errorMessages.put(ERROR_SUBMIT_PAYMENT_REFUND_NOT_ORIGINAL_TRANSACTION_CARD, "Please use same card as original transaction.");
        errorMessages.put(ERROR_CARD_READER_ACTIVATION_FAILED, "The connected card reader can't be registered.");
        errorMessages.put(ERROR_CARD_READER_UPDATE_FAILED_BATTERY_NOT_ENOUGH, "Low battery. Please recharge card reader and try again.");
        errorMessages.put(ERROR_CARD_READER_UPDATE_FAILED_ATTEMPTS_EXCEEDED, "Unable to update card reader, please call support.");
        errorMessages.put(ERROR_CARD_READER_UPDATE_FAILED, "Card reader update failed, please try again.");
        errorMessages.put(ERROR_CARD_READER_UPDATE_RECORD_NOT_FOUND, "Unable to update card reader - record not found, please call support.");
        errorMessages.put(ERROR_CARD_READER_NOT_AUTHORISED, "Unauthorised card reader, please call support.");
        errorMessages.put(ERROR_CARD_READER_UPDATE_SECURITY_SETTINGS_FAILED, "Unable to update card reader security settings, please try again.");
        errorMessages.put(ERROR_CARD_READER_NOT_UPDATED, "Transaction cancelled. Card reader update required.");
        errorMessages.put(ERROR_SUBMIT_REFUND_NO_REFUND_CAPABILITY, "Refund not allowed, please call your system administrator.");
        errorMessages.put(ERROR_LOGIN_USER_NOT_AUTHENTICATED, "Invalid user Id or PIN, please check your details and try again.");
        errorMessages.put(ERROR_FORGOT_PIN_INVALID_MUID_FORMAT, "User ID format is incorrect.");
        errorMessages.put(ERROR_FORGOT_PIN_SEND_RESET_EMAIL_FAIL, "Unable to reset PIN at this time, please try again later or call support if error persists.");
        errorMessages.put(ERROR_SUBMIT_PAYMENT_REFUND_CARD_NOT_SUPPORTED, "Card type not supported, please use another card.");

        errorMessages.put(ERROR_CARD_READER_UPDATE_FILE_DOWNLOAD_FAILED, "Download update files failed.");

        errorMessages.put(ERROR_SUBMIT_PAYMENT_REFUND_WAIT_FOR_PIN_TIME_OUT, "Transaction cancelled, timeout waiting for PIN.");
        errorMessages.put(ERROR_SUBMIT_PAYMENT_REFUND_TRANSACTION_UNKNOWN_STATUS, "Transaction might have not been processed. Check transaction history to see if transaction was successful.");
        errorMessages.put(ERROR_SUBMIT_PAYMENT_REFUND_INVALID_CARD_NO_FALLBACK_ALLOWED, "Unable to read card data,transaction cancelled.");
        errorMessages.put(ERROR_SUBMIT_PAYMENT_REFUND_WAIT_FOR_ACCOUNT_SELECTION_TIME_OUT, "Transaction cancelled, timeout waiting for account selection.");
        errorMessages.put(ERROR_SUBMIT_PAYMENT_REFUND_TRANSACTION_NOT_AUTHORISED_FOR_REFUND, "Transaction not authorised for refund. Please check your transaction request Id.");

        errorMessages.put(ERROR_SUBMIT_PAYMENT_REFUND_TRANSACTION_REFUNDED, "Transaction amount already refunded.");
        errorMessages.put(ERROR_SUBMIT_PAYMENT_REFUND_AMOUNT_EXCEEDS_AUTHORISED_AMOUNT, "Refund amount exceeds authorised amount.");
        errorMessages.put(ERROR_SUBMIT_PAYMENT_REFUND_CONTACTLESS_NOT_SUPPORTED, "Contactless not supported.");

        errorMessages.put(ERROR_SUBMIT_PAYMENT_REFUND_CONTACTLESS_FALLBACK_TO_CHIP_OR_SWIPE, "Please Insert or Swipe card.");
        errorMessages.put(ERROR_SUBMIT_PAYMENT_REFUND_CONTACTLESS_FALLBACK_TO_CHIP ,"Please insert card.");

        errorMessages.put(ERROR_CARD_READER_UPDATE_VERIFICATION_FAILED, "Update verification failed. Please try again.");

        errorMessages.put(ERROR_SESSION_EXPIRED, "Session expired, please login again.");

        errorMessages.put(ERROR_SUBMIT_PAYMENT_REFUND_CONTACTLESS_TRANSACTION_DECLINED_FALLBACK_TO_CHIP, "Transaction retry, please insert card.");

        errorMessages.put(ERROR_TRANSACTION_DETAIL_NOT_FOUND_FOR_INVOICE_NUMBER, "Transaction not found for Invoice Number.");

        errorMessages.put(ERROR_LOGIN_PASSWORD_USED, "Password already been used. Please use a different password.");

        errorMessages.put(ERROR_SUBMIT_REFUND_WAITING_FOR_MERCHANT_SIGNATURE_TIMEOUT, "Transaction cancelled, timeout waiting for merchant signature.");

        errorMessages.put(ERROR_SEND_RECEIPT_PRINTER_NOT_CONNECTED, "Printer not detected.");
        errorMessages.put(ERROR_GET_USER_RECEIPT, "Unable to get the receipt, please try again.");

        errorMessages.put(ERROR_COMMON_INCOMPATIBLE_CARD_READER_CONNECTED, "The connected card reader is incompatible with this app.");
        errorMessages.put(ERROR_COMMON_INVALID_MINTEGRATE_VERSION, "Please update the current version of the app to process this request.");
        errorMessages.put(ERROR_LOGIN_WEAK_NEW_PIN, "Please create a PIN without repeating or sequential numbers.");
        errorMessages.put(ERROR_LOGIN_FAILED_USER_MERCHANT_SUSPENDED, "There is a problem with your User access. Please contact your system administrator.");
        errorMessages.put(ERROR_LOGIN_ACTIVATION_ACCOUNT_TERMINATED, "There is a problem with your User access. Please contact your system administrator.");
        errorMessages.put(ERROR_CARD_READER_ACTIVATION_ALREADY_REGISTERED_WITH_ANOTHER_COMPANY, "Card reader activation failed, already registered with another company.");
        errorMessages.put(ERROR_CARD_READER_ACTIVATION_SLOTS_NOT_AVAILABLE, "Card reader activation failed, please call support.");
        errorMessages.put(ERROR_CARD_READER_UNABLE_TO_COMMUNICATE, "Unable to communicate with card reader, please try again.");
        errorMessages.put(ERROR_SUBMIT_PAYMENT_REFUND_NO_APPLICATION_SELECTED, "No application selected, please select application.");
        errorMessages.put(ERROR_SUBMIT_VOID_PARTIAL_VOID_NOT_SUPPORTED, "Partial void is not supported.");
        // These two messages are read from ResourceStringUtils fields at the moment this method
        // runs. If such a field held null, the key would map to null and getDetailedError would
        // return null for that code.
        errorMessages.put(ERROR_SUBMIT_PAYMENT_REFUND_INCORRECT_ACCOUNT_TYPE, ResourceStringUtils.error_submit_payment_refund_card_not_linked_to_account);
        errorMessages.put(ERROR_SUBMIT_PAYMENT_REFUND_MAG_STRIPE_DATA_READ_ERROR, ResourceStringUtils.error_unable_read_card_try_again);
    }

    /**
     * Returns a new Pair of the given code and its message, or null when the code has no entry or
     * maps to null. For example, 10014 yields (10014, "Transaction cancelled by user.") and an
     * unlisted value such as 12345 yields null.
     */
    public static Pair<Integer, String> getDetailedError(int errorCode)
    {
        // The map is empty only before the first call, because populateErrorMessages always adds
        // entries and none are ever removed, so the table is built once.
        if (errorMessages.size() == 0)
        {
            populateErrorMessages();
        }

        // Stays null unless both checks below pass.
        Pair<Integer, String> copyOfError = null;

        // errorCode is autoboxed to Integer to match the key type; any value outside the mapped
        // constants fails here.
        if (errorMessages.containsKey(errorCode))
        {
            String errorMessage = errorMessages.get(errorCode);

            // containsKey alone is not enough because HashMap accepts null values. A key mapped to
            // null passes the test above, and this check keeps the result null instead of
            // producing a Pair with a null message.
            if (errorMessage != null)
            {
                // The Pair echoes the caller's errorCode instead of reading it back from the map;
                // the two are equal because it was the lookup key.
                copyOfError = new Pair<>(errorCode, errorMessage);
            }
        }

        return copyOfError;
    }

    /**
     * Does not consult errorMessages: the caller supplies description, which may differ from the
     * table's text. The arguments are reordered for ErrorCallbackTask's constructor as code,
     * description, origin, originState, errorState, callback, session. A change to either
     * signature must keep this mapping aligned.
     */
    public static void postErrorMessage(final Callback responseCallback, Session session, int errorCode, String description, int errorState, int origin, DebugDetails.OriginStates originState)
    {
        // A new Handler bound to the main looper is created on every call, so this method can be
        // used from any thread. It returns at once, and the task runs later on the main thread,
        // after messages already queued there.
        new Handler(Looper.getMainLooper()).post(new ErrorCallbackTask(errorCode, description, origin, originState, errorState, responseCallback, session));
    }

    /**
     * Mutable holder for a code, a message and optional DebugDetails. The fields start as 0, null
     * and null, and nothing here ties code to an entry in errorMessages.
     */
    public static class Error
    {
        private int code;
        private String message;
        private DebugDetails debugDetails;

        public int getCode()
        {
            return code;
        }

        public void setCode(int code)
        {
            this.code = code;
        }

        public String getMessage()
        {
            return message;
        }

        public void setMessage(String message)
        {
            this.message = message;
        }

        /**
         * DebugDetails itself extends Error, so a DebugDetails can carry a nested DebugDetails of
         * its own.
         */
        public DebugDetails getDebugDetails()
        {
            return debugDetails;
        }

        public void setDebugDetails(DebugDetails debugDetails)
        {
            this.debugDetails = debugDetails;
        }
    }

    /**
     * Adds an origin and an integer state to the code, message and debugDetails fields it inherits
     * from Error.
     */
    public static class DebugDetails extends Error
    {
        /**
         * Records where an error arose. getErrorOrigin exposes the ordinal, so these constants
         * count 0 to 7 in declaration order: MARK_ORIGIN_AS_PAYMENT_SERVER is 0 and
         * MARK_ORIGIN_AS_OTHER is 7. Inserting or reordering constants changes the numbers callers
         * see.
         */
        public enum OriginStates
        {
            MARK_ORIGIN_AS_PAYMENT_SERVER,
            MARK_ORIGIN_AS_AUTH_SERVER,
            MARK_ORIGIN_AS_ACCESS_CONTROL_SERVER,
            MARK_ORIGIN_AS_KEY_INJECTION,
            MARK_ORIGIN_AS_TMS,
            MARK_ORIGIN_AS_DEVICE_INFO,
            MARK_ORIGIN_AS_UPDATE_TRAN_STATUS,
            MARK_ORIGIN_AS_OTHER
        }

        /**
         * Defaults to MARK_ORIGIN_AS_OTHER (ordinal 7) when setErrorOrigin is never called.
         */
        private OriginStates errorOrigin = OriginStates.MARK_ORIGIN_AS_OTHER;
        /**
         * No meaning is assigned here; it defaults to 0 and holds whatever int the caller sets.
         */
        private int errorState;

        /**
         * Returns an int, not the enum, by taking the ordinal. If setErrorOrigin was given null,
         * this call throws NullPointerException.
         */
        public int getErrorOrigin()
        {
            return errorOrigin.ordinal();
        }

        public int getErrorState()
        {
            return errorState;
        }

        /**
         * Accepts the enum while the getter returns its ordinal, so recovering the enum takes
         * OriginStates.values()[getErrorOrigin()].
         */
        public void setErrorOrigin(OriginStates errorOriginEnum)
        {
            errorOrigin = errorOriginEnum;
        }

        /**
         * Stored without validation; any int, including negatives, is accepted.
         */
        public void setErrorState(int state)
        {
            errorState = state;
        }
    }
}
