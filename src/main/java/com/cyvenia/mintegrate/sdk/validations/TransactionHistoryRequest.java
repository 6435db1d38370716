/*
 * Fetches transaction history for the session by sending filters from a GetTransactionsRequest as
 * query parameters, with the auth token as a header. execute rebuilds the adapter and the
 * parameter map on each call and hands the reply to TransactionHistoryCallback. On an early end of
 * stream the callback may call execute again. retryCount is shared with that callback: it is
 * raised here per send and cleared there.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.requests.GetTransactionsRequest;
import com.cyvenia.mintegrate.core.responses.TransactionsResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.ErrorUtil;
import com.cyvenia.mintegrate.sdk.utils.LogUtil;
import com.cyvenia.mintegrate.sdk.utils.SdkConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class TransactionHistoryRequest extends ApiRequest {
    private static final String TAG = TransactionHistoryRequest.class.getName();
    private GetTransactionsRequest request;
    /**
     * Recreated on every execute.
     */
    private MintegrateApis.TransactionsApi api;
    int retryCount = 0;

    public TransactionHistoryRequest(GetTransactionsRequest request) {
        super(SdkConfig.getDeviceId(), "/transactions/getTransactionHistory/v3");
        this.request = request;
    }

    public void execute(final TransactionHistoryListener listener) {
        if (SdkConfig.isSandboxMode()) {
            mockMode = true;
        }
        putHeader("X-AuthToken", request.getAuthToken());
        buildAdapter();
        api = getRestAdapter().create(MintegrateApis.TransactionsApi.class);
        Map<String, String> paramList = new HashMap<>();
        // limit and isLatest are always sent as text; startDate and endDate are put even when
        // null.
        paramList.put("limit", String.valueOf(request.getNumberofRecords()));
        paramList.put("isLatest", String.valueOf(request.isLatest()));
        paramList.put("startDate", request.getStartDate());
        paramList.put("endDate", request.getEndDate());
        paramList.put("sdkVersion", "2.2.0cp");
        paramList.put("platformType", "Android");
        if (request.getTransactionsRequestId() != null) {
            paramList.put("transactionRequestId", request.getTransactionsRequestId());
        }
        // Only a non-empty search string is URL-encoded as UTF-8. An empty string is still sent
        // under stanSearchKey, and null leaves the key out.
        String searchString = (request.getSearchString() != null) ? request.getSearchString() : null;
        try {
            if (searchString != null && searchString.length() > 0)
                searchString = URLEncoder.encode(searchString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java platforms must support UTF-8, so this path is not expected; if taken, it
            // reports 40000 and nothing is sent.
            LogUtil.logDebug(TAG, e.getMessage());
            if (listener != null) {
                listener.onError(ErrorUtil.createErrorHolder(e.getMessage(), 0, 40000));
            }
            return;
        }
        if (null != searchString) {
            paramList.put("stanSearchKey", searchString);
        }
        // Optional filters are added only when set, and unlike the search string they are not
        // encoded here.
        if (request.getCardHolderName() != null) {
            paramList.put("cardHolderName", request.getCardHolderName());
        }
        if (request.getCardNumber() != null) {
            paramList.put("cardNumber", request.getCardNumber());
        }
        if (request.getSalesNotes() != null) {
            paramList.put("salesNote", request.getSalesNotes());
        }

        // Counted just before sending; the callback resends only while the count is at most 2.
        retryCount++;
        api.getTransactionHistory(paramList, new TransactionHistoryCallback(this, listener));

    }

    public interface TransactionHistoryListener {
        void onSuccess(TransactionsResponse response);

        void onError(ErrorHolder error);
    }

}
