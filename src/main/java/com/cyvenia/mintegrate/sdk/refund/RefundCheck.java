package com.cyvenia.mintegrate.sdk.refund;

import com.cyvenia.mintegrate.core.requests.GetTransactionDetailsRequest;
import com.cyvenia.mintegrate.core.responses.GetTransactionDetailsResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.TransactionDetailsRequest;

/**
 * Helper class that fetches the details of a transaction and informs whether it can be refunded
 */
public class RefundCheck {

    /**
     * Defaults to false. When true, RefundResponseHandler rejects with 10033 any requested amount
     * other than the full transaction amount.
     */
    private boolean partialRefund;

    /**
     * Package-private so RefundResponseHandler can read the requested refund amount from it.
     */
    GetTransactionDetailsRequest request;

    /**
     * Constructor
     * @param request original transaction's data
     */
    public RefundCheck(GetTransactionDetailsRequest request) {
        this.request = request;
    }

    /**
     * Makes a request to get details for a transaction to verify if it can be refunded
     * @param callback callback used to notify the result of the check
     */
    public void checkRefund(final RefundCallback callback) {
        // The lookup carries only the auth token and transaction summary. The requested amount
        // stays on the stored request and is read by the handler when the details arrive.
        GetTransactionDetailsRequest testrequest = new GetTransactionDetailsRequest();
        testrequest.setAuthToken(request.getAuthToken());
        testrequest.setTransactionSummary(request.getTransactionSummary());
        TransactionDetailsRequest det = new TransactionDetailsRequest(testrequest);
        // The handler reads getPartialRefund() and the request amount from this object when it
        // runs, not when this call is made.
        det.execute(new RefundResponseHandler(RefundCheck.this, callback));
    }

    /**
     * Sets whether the requested refund amount has to match the full transaction amount
     * @param partialRefund true to reject a refund of any other amount
     */
    public void setPartialRefund (boolean partialRefund) {
        this.partialRefund = partialRefund;
    }

    /**
     * Returns whether the requested refund amount has to match the full transaction amount
     * @return true if a refund of any other amount is rejected
     */
    public boolean getPartialRefund() {
        return partialRefund;
    }

    /**
     * the callback used to notify the result of the check
     */
    public interface RefundCallback {
        void onResult(GetTransactionDetailsResponse transactionDetails, boolean success, ErrorHolder status);
    }

}
