/*
 * Handles a get-transaction-details request by checking the network on every process call and then
 * acting on state; ValidationResponseCallback and TransactionDetailsCallback hold the owner and
 * write its state and response before calling process again.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import android.app.Activity;

import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.dispatch.RequestOperation;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.requests.GetTransactionDetailsRequest;
import com.cyvenia.mintegrate.core.requests.RequestBase;
import com.cyvenia.mintegrate.core.responses.GetTransactionDetailsResponse;
import com.cyvenia.mintegrate.sdk.utils.NetworkUtil;
import com.cyvenia.mintegrate.sdk.validations.TransactionDetailsRequest;
import com.cyvenia.mintegrate.sdk.validations.ValidationRequest;

/**
 * Runs in three steps: access validation, a transaction detail fetch, and completion. Each
 * callback calls process again to advance the state.
 */
public class TransactionDetailsHandler implements RequestOperation {

    /**
     * Read by process to choose the step, and changed by ValidationResponseCallback,
     * requestTransactionDetails and cancel.
     */
    TransactionDetailsState state = TransactionDetailsState.Initial;
    private static final String tag ="TransactionDetails";
    Callback callback;
    Session session;
    private Activity activity;
    private GetTransactionDetailsRequest request;
    private TransactionDetailsRequest detailsValidator;
    /**
     * Starts as an empty response, so process in the Completed state before any fetch succeeds
     * delivers that empty object.
     */
    GetTransactionDetailsResponse response;

    /**
     * Request, callback and activity must be non-null, but session may be null; the request must
     * be a GetTransactionDetailsRequest or the cast throws ClassCastException.
     */
    public TransactionDetailsHandler(RequestBase request, Callback callback, Session session,Activity activity) throws MintegrateException {

        checkNotNull(request, callback, activity);
        this.state = TransactionDetailsState.Initial;
        this.callback = callback;
        this.session = session;
        this.activity = activity;

        this.request = (GetTransactionDetailsRequest)request;
        this.response = new GetTransactionDetailsResponse();
    }



    private void requestTransactionDetails()
    {

        // The state is set to Completed before fetching, so the process call from
        // TransactionDetailsCallback delivers the response.
        this.state = TransactionDetailsState.Completed;
        this.detailsValidator =
        new TransactionDetailsRequest(this.request);

        // A new fetcher is built on each call, and cancel stops only the latest one.
        this.detailsValidator.execute(new TransactionDetailsCallback(this));
    }


    /**
     * Checks the arguments in order and throws on the first null, so the constructor sets no field
     * when any argument is missing.
     */
    @Override
    public void checkNotNull(Object... params) throws MintegrateException {


        for(Object o:params){
            if(o == null){
                throw new MintegrateException("Object passed to Mintegrate SDK is null");
            }

        }

    }


    @Override
    public void onResume() {
    }

    @Override
    public void reset() {
        // With the callback cleared after cancel, a later Completed step delivers nothing.
        this.cancel();
        callback = null;
    }

    @Override
    public void cancel() {
        // Resetting to Initial means the next process starts again from validation.
        this.state = TransactionDetailsState.Initial;
        if(detailsValidator != null)
        {
            detailsValidator.cancel();
        }
    }

    @Override
    public void process(Object param) {
        // Without a network the error is posted and the state is left as it was, so calling
        // process again repeats the same step.
        if(!NetworkUtil.isNetworkAvailable(this.activity))
        {
            MintegrateError.postErrorMessage
                    (this.callback,
                            this.session, 0,
                            null,
                            70003,
                            0,
                            MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER);

        } else {
            // Cancelled has no case, so process does nothing in that state.
            switch (this.state) {
                case Initial:
                    // Sends the package name and the operation name to the access check, whose
                    // answer comes back in ValidationResponseCallback.
                    new ValidationRequest(this.activity.getPackageName(), "GET_TRANS_DETAIL").validate(new ValidationResponseCallback(this));
                    break;
                case WaitingForTransactionDetail:
                    this.requestTransactionDetails();
                    break;
                case Completed:
                    if (this.callback != null) {
                        this.callback.onCompletion(this.session, this.response);
                    }
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
    }

    enum TransactionDetailsState {
        Initial,
        WaitingForTransactionDetail,
        Completed,
        Cancelled;

        /**
         * The name must match a constant exactly, case included; any other string makes
         * Enum.valueOf throw IllegalArgumentException.
         */
        public static TransactionDetailsState parse(String value){

            return Enum.valueOf(TransactionDetailsState.class, value);
        }

        public static TransactionDetailsState[] allStates(){

            // Returns a new array on each call, so a caller may change it without affecting anyone
            // else.
            return TransactionDetailsState.values().clone();
        }

    }
}
