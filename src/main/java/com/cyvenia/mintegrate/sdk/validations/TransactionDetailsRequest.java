/*
 * Queries the transaction detail endpoint for one transaction, with the auth token sent as a
 * header. The transaction is identified by its request id or else by an invoice number. The
 * constructor installs a Gson converter built on GetTransactionDetailsResponseDeserializer. Each
 * execute call builds the adapter, the query map and a new TransactionDetailsCallback. retryCount
 * is package-visible so the callback can clear it, and retryRequest lets the callback resend
 * through the same execute path.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyvenia.mintegrate.core.requests.GetTransactionDetailsRequest;
import com.cyvenia.mintegrate.core.responses.GetTransactionDetailsResponse;
import com.cyvenia.mintegrate.sdk.deserializers.GetTransactionDetailsResponseDeserializer;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.ErrorUtil;
import com.cyvenia.mintegrate.sdk.utils.SdkConfig;

import java.util.HashMap;
import java.util.Map;

import retrofit.converter.GsonConverter;

public class TransactionDetailsRequest extends ApiRequest {
    private final String TAG = TransactionDetailsRequest.class.getName();
    private GetTransactionDetailsRequest request;
    /**
     * Raised per send by execute and cleared by TransactionDetailsCallback.
     */
    int retryCount = 0;

    public TransactionDetailsRequest(GetTransactionDetailsRequest request) {
        super(SdkConfig.getDeviceId(), "/transactions/getTransactionDetail/v3");
        this.request=request;
        Gson gson = new GsonBuilder().registerTypeAdapter(GetTransactionDetailsResponse.class, new GetTransactionDetailsResponseDeserializer()).create();
        converter = new GsonConverter(gson);
    }

        /**
         * Called by the callback after an early end of stream, reusing the same listener.
         */
        final void retryRequest(final TransactionDetailsListener listener){
           execute(listener);
        }

    public void execute(final TransactionDetailsListener listener){
        if (SdkConfig.isSandboxMode()) {
            mockMode = true;
        }
        // The auth token header is put before the adapter is built.
        putHeader("X-AuthToken", request.getAuthToken());
        buildAdapter();
        MintegrateApis.TransactionsApi apis=getRestAdapter().create(MintegrateApis.TransactionsApi.class);
        Map<String, String> paramsList = new HashMap<>();
        paramsList.put("sdkVersion", "2.2.0cp");
        paramsList.put("platformType", "Android");
        // A transaction summary takes precedence over an invoice number. With no summary and a
        // null or empty invoice, the call fails with 30000, sends nothing and leaves retryCount
        // unchanged.
        if (request.getTransactionSummary()!=null) {
            paramsList.put("transactionRequestId", request.getTransactionSummary().getTransactionRequestId());
        } else if (request.getInvoiceNumber()!=null && !request.getInvoiceNumber().equals("")) {
            paramsList.put("invoiceNo", request.getInvoiceNumber());
        } else{
            if (listener!=null)
                listener.onError(ErrorUtil.createErrorHolder("Invalid Request, missing parameter", 0, 30000));
            return;
        }
        // Counted just before sending; the callback resends only while the count is at most 2.
        retryCount++;
        apis.getTransactionDetail(paramsList, new TransactionDetailsCallback(this, listener));
    }
        public interface TransactionDetailsListener{
            void onSuccess(GetTransactionDetailsResponse response);
            void onError(ErrorHolder error);
        }

}
