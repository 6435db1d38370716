/*
 * Decides whether a fetched transaction can take the refund amount held in the owning
 * RefundCheck's request, and reports each outcome once through the RefundCallback. The checks run
 * in order: the user may refund; the transaction is not itself a refund, has a request id and is
 * approved or pending signature; then the amount rules apply. The first check that fails sets its
 * external error code and ends the decision, and success passes a null error holder.
 */
package com.cyvenia.mintegrate.sdk.refund;

import com.cyvenia.mintegrate.core.responses.GetTransactionDetailsResponse;
import com.cyvenia.mintegrate.core.responses.GetTransactionsResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.TransactionDetailsRequest;

class RefundResponseHandler implements TransactionDetailsRequest.TransactionDetailsListener {

    /**
     * Source of the requested amount and of the partial refund flag read during the check.
     */
    final RefundCheck refundCheck;
    final RefundCheck.RefundCallback callback;

    RefundResponseHandler(RefundCheck refundCheck, RefundCheck.RefundCallback callback) {
        this.refundCheck = refundCheck;
        this.callback = callback;
    }

    @Override
    public void onSuccess(GetTransactionDetailsResponse response) {
        ErrorHolder error = new ErrorHolder();
        if (response.isUserCanRefund()) {
            if (!response.isRefund() &&
                    !response.getTransactionRequestId().isEmpty() && (
                    response.getPaymentStatus() == GetTransactionsResponse.TransactionSummary.PAYMENT_STATUS.PAYMENT_APPROVED ||
                            response.getPaymentStatus() == GetTransactionsResponse.TransactionSummary.PAYMENT_STATUS.PAYMENT_PENDING_SIGNATURE)) {

                // An amount that is empty, not numeric after stripping, or beyond int range throws
                // NumberFormatException and ends in code 10001 with the parser's message.
                try {
                    // amounts are compared as integers after removing the separators
                    int transactionAmount = Integer.valueOf(response.getAmount().replaceAll("\\.", "").replaceAll("\\,", "").replaceAll("\\.", "").replaceAll("\\,", ""));

                    // Stays 0 when the response reports no refunded amount, either null or empty.
                    int refundAmount = 0;
                    String respRefundedAmount = response.getRefundedAmount();
                    if (null != respRefundedAmount && !respRefundedAmount.isEmpty()) {
                        refundAmount = Integer.valueOf(respRefundedAmount.replaceAll("\\.", "").replaceAll("\\,", ""));
                    }

                    // Separators are removed, not interpreted, so "12.50" becomes 1250 and
                    // "1,250.00" becomes 125000; the three amounts are compared as these raw digit
                    // strings.
                    int refundRequestAmount = Integer.valueOf(refundCheck.request.getAmount().replaceAll("\\.", "").replaceAll("\\,", ""));

                    // Example: transaction 1000, already refunded 400, requested 700. 400 < 1000
                    // passes, but 400 + 700 = 1100 > 1000, so the result is code 10020.
                    if (refundAmount >= transactionAmount) {
                        error.setExternalError(10022);
                        callback.onResult(response, false, error);

                    } else if (refundAmount + refundRequestAmount > transactionAmount) {
                        error.setExternalError(10020);
                        callback.onResult(response, false, error);

                    } else if (refundCheck.getPartialRefund() && refundRequestAmount != transactionAmount) {
                        // With partialRefund set, a request of 500 on a 1000 transaction is
                        // rejected here even when nothing was refunded before.
                        error.setExternalError(10033);
                        callback.onResult(response, false, error);

                    } else {
                        callback.onResult(response, true, null);
                    }

                } catch (NumberFormatException ne) {
                    error.setExternalError(10001);
                    error.setInternalErrorMessage(ne.getMessage());
                    callback.onResult(response, false, error);
                }

            } else {
                error.setExternalError(10019);
                callback.onResult(response, false, error);
            }
        } else {
            error.setExternalError(10029);
            callback.onResult(response, false, error);
        }
    }

    @Override
    public void onError(ErrorHolder error) {
        // The incoming holder's external error is replaced with 10019, and no response is passed
        // on.
        error.setExternalError(10019);
        callback.onResult(null, false, error);
    }
}
