/*
 * Fetches transaction history in two asynchronous steps: an access control check for
 * "GET_TRANS_HISTORY", then the history request itself. process acts on the current state, and
 * each asynchronous reply sets the next state and calls process again.
 * TransactionsValidationCallback moves the handler from Initial to WaitingForHistory. The handler
 * is also its own history listener: it collects the summaries into one response, which process
 * then passes to onCompletion. Every process call first checks the network and posts error 70003
 * when there is no connection.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import android.app.Activity;

import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.dispatch.RequestOperation;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.requests.GetTransactionsRequest;
import com.cyvenia.mintegrate.core.requests.RequestBase;
import com.cyvenia.mintegrate.core.responses.GetTransactionsResponse;
import com.cyvenia.mintegrate.core.responses.TransactionsResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.DateFormatUtil;
import com.cyvenia.mintegrate.sdk.utils.NetworkUtil;
import com.cyvenia.mintegrate.sdk.validations.TransactionHistoryRequest;
import com.cyvenia.mintegrate.sdk.validations.ValidationRequest;

import java.text.ParseException;

/*
 * TransactionsHandler used to create and handle GetTransactionsRequest
 */

public class TransactionsHandler implements RequestOperation, TransactionHistoryRequest.TransactionHistoryListener {

    private final static String TAG = "TransactionsHandler";
    /**
     * Package-visible so TransactionsValidationCallback can advance it.
     */
    TransactionsState state = TransactionsState.Initial;
    Callback callback;
    Session session;
    private GetTransactionsRequest request;
    /**
     * Created once in the constructor; onSuccess appends to its summary list, and process delivers
     * it on completion.
     */
    private GetTransactionsResponse response;
    private TransactionHistoryRequest validation;
    private Activity activity;

    public TransactionsHandler(RequestBase request, Callback callback, Session session, Activity activity) throws MintegrateException {

        // Checked before any field is set, so a null request, callback or activity aborts
        // construction with MintegrateException; session is not checked.
        this.checkNotNull(request, callback, activity);
        this.state = TransactionsState.Initial;
        this.callback = callback;
        this.session = session;
        this.request = (GetTransactionsRequest) request;
        response = new GetTransactionsResponse();
        this.activity = activity;
    }

    private void validateTransactions() {
        // Set before the request is sent, so that when onSuccess calls process, the Completed
        // branch delivers the response instead of requesting history again.
        this.state = TransactionsState.Completed;
        validation = new TransactionHistoryRequest(request);
        validation.execute(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {
        // Returning to Initial makes the next process call validate again, and any history request
        // already created is cancelled.
        this.state = TransactionsState.Initial;
        if (validation != null) {
            validation.cancel();
        }
    }

    /**
     * callback method by TransactionHistoryListener interface
     *
     * @param transactionsResponse
     */
    @Override
    public void onSuccess(TransactionsResponse transactionsResponse) {
        // Each summary is added even when its date cannot be reformatted.
        for (GetTransactionsResponse.TransactionSummary summary : transactionsResponse.getTransactionList()) {
            if (summary.getTransactionDate() != null) {
                try {
                    summary.setTransactionDate(DateFormatUtil
                            .reformatDate(summary.getTransactionDate(),
                                    "dd/MM/yyyy HH:mm:ss",
                                    "dd/MM/yyyy HH:mm:ss"));
                } catch (ParseException e) {
                    // On a ParseException the date keeps the value it was received with.
                    e.printStackTrace();
                }
            }
            response.getTransactionSummaries().add(summary);
        }
        // The total comes from the service, not from the number of summaries added here.
        response.setTotal(transactionsResponse.getTotal());
        // The state is already Completed from validateTransactions, so this call delivers the
        // response.
        process(null);
    }

    /**
     * callback method by TransactionHistoryListener interface called on failure
     *
     * @param errorHolder
     */
    @Override
    public void onError(ErrorHolder errorHolder) {
        // The origin is marked as other, while validation failures are marked as the access
        // control server.
        MintegrateError.postErrorMessage(callback, session, errorHolder.getInternalError(),
                errorHolder.getInternalErrorMessage(),
                errorHolder.getExternalError(), 0,
                MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void process(Object message) {
        // The network check runs before the state switch, so with no connection no state advances
        // and error 70003 is posted whatever the state.
        if (!NetworkUtil.isNetworkAvailable(activity))
            MintegrateError.postErrorMessage(callback, session,
                    0, null,
                    70003, 0,
                    MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER);
        else {
            switch (state) {
                // The reply arrives through TransactionsValidationCallback, which sets
                // WaitingForHistory and calls process again.
                case Initial:
                    // Configuration for sending the MAC request for
                    // validation
                    new ValidationRequest(activity.getPackageName(),
                            "GET_TRANS_HISTORY").validate(new TransactionsValidationCallback(this));
                    break;
                case WaitingForHistory:
                    validateTransactions();
                    break;
                case Completed:
                    // callback is null after cancel, so a late reply completes without reporting.
                    if (callback != null)
                        callback.onCompletion(session, response);
                    break;
                // Cancelled lands here and does nothing.
                default:
                    break;
            }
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

        // reset returns the state to Initial and cancels the history request; clearing callback
        // afterwards stops a later Completed step from reporting.
        this.reset();
        this.callback = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {

    }

    enum TransactionsState {
        Initial, WaitingForHistory, Completed, Cancelled;

        /**
         * Enum.valueOf throws IllegalArgumentException for an unknown name and
         * NullPointerException for null.
         */
        public static TransactionsState fromName(String name) {
            return Enum.valueOf(TransactionsState.class, name);
        }

        /**
         * Returns a fresh copy, so a caller that changes the array affects no one else.
         */
        public static TransactionsState[] getAllStates() {
            return values().clone();
        }
    }

}
