/*
 * Sends a transaction receipt to the request's SMS and email details as a small state machine
 * driven through process. From Initial it asks the access control server to validate
 * "SEND_RECEIPT". On code 200, SendReceiptValidationCallback moves the handler to
 * WaitingForSendingReceipt and calls process again, which builds and sends the receipt request. On
 * a 200 reply, SendReceiptResponseCallback moves it to Completed, and process then reports
 * completion with no result object. The callbacks read and write the package-visible state,
 * callback and session fields directly.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import android.app.Activity;

import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.dispatch.RequestOperation;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.requests.RequestBase;
import com.cyvenia.mintegrate.core.requests.SendReceiptRequest;
import com.cyvenia.mintegrate.sdk.validations.SendReceiptRequest2;
import com.cyvenia.mintegrate.sdk.validations.ValidationRequest;

/**
 * SendReceiptHandler used to create and handle SendReceiptRequest
 *
 */

public class SendReceiptHandler implements RequestOperation {
    private final static String TAG = "SendReceiptHandler";
    /**
     * Package-visible so the validation and response callbacks can advance it before calling
     * process again.
     */
    SendReceiptState state = SendReceiptState.Initial;
    Callback callback;
    Session session;
    private SendReceiptRequest request;
    private SendReceiptRequest2 validation;
    private Activity activity;

    public SendReceiptHandler(RequestBase request, Callback callback, Session session,
                              Activity activity) throws MintegrateException {
        this.activity = activity;
        this.callback = callback;
        this.request = (SendReceiptRequest) request;
        this.session = session;
        // The fields are assigned first, but a null activity, request or callback still aborts
        // construction with MintegrateException; session is not checked.
        checkNotNull(activity, request, callback);
    }

    private void sendReceipt() {
        // The request object is kept in validation so that reset can cancel it while it is in
        // flight.
        validation = new SendReceiptRequest2((request).getAuthToken(), request
                .getTransactionRequestId(),
                (request).getSMS(), (request).getEmail());
        validation.sendReceipt(new SendReceiptResponseCallback(this));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {
        // Returning to Initial means the next process call starts again with validation.
        this.state = SendReceiptState.Initial;
        if (validation != null) {
            validation.cancel();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void process(Object message) {
        switch (this.state) {
            case Initial:
                // Validation is asynchronous; the flow continues only when
                // SendReceiptValidationCallback calls back into process.
                new ValidationRequest(activity.getPackageName(),
                        "SEND_RECEIPT").validate(new SendReceiptValidationCallback(this));
                // Configuration for sending the MAC request for validation
                break;
            case WaitingForSendingReceipt:
                sendReceipt();
                break;
            case Completed:
                // Completion carries no response payload; the response callback checks callback
                // for null before moving to this state.
                callback.onCompletion(session, null);
                break;

            // WaitingForPrinterSelection lands here and does nothing.
            default:
                break;
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void checkNotNull(Object... object) throws MintegrateException {
        for (Object o : object) {
            if (o == null)
                throw new MintegrateException(
                        "Object passed to Mintegrate SDK is null");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancel() {
        this.reset();
        // Clearing callback after reset makes a late receipt response see null, so it reports
        // nothing on success.
        this.callback = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        this.cancel();
    }

    protected enum SendReceiptState {
        Initial, WaitingForSendingReceipt, WaitingForPrinterSelection, Completed;

        /**
         * Enum.valueOf throws IllegalArgumentException for an unknown name and
         * NullPointerException for null.
         */
        public static SendReceiptState fromName(String name) {
            return Enum.valueOf(SendReceiptState.class, name);
        }

        /**
         * Returns a fresh copy, so a caller that changes the array affects no one else.
         */
        public static SendReceiptState[] getAllStates() {
            return values().clone();
        }
    }
}
