package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.ReceiptResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.SdkConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents ReceiptRequest enabling user to send in transaction id and printer model to get receipt
 */
public class ReceiptRequest extends ApiRequest {

    private String authToken;
    private String transactionId;
    private String printerModel;
    private MintegrateApis.ReceiptApi service;
    int retryCount = 0;

    public ReceiptRequest() {
        super(SdkConfig.getDeviceId(), "/receipt/getuserreceipt");
    }

    public void requestReceipt(final ReceiptListener listener) {

        if (SdkConfig.isSandboxMode()) {
            // If SDK initialized in sandbox mode, use mock implementation
            mockMode = true;
        }
        // Put before buildAdapter() and kept in the shared headers map, so retries and later
        // requests from this instance carry the token too.
        putHeader("X-AuthToken", authToken);
        buildAdapter();
        service = getRestAdapter().create(MintegrateApis.ReceiptApi.class);
        // These go as query parameters; this request has no body.
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("transactionId", transactionId);
        queryMap.put("printerModel", printerModel);
        // Counted before sending. ReceiptCallback resends while this is at most 2.
        retryCount++;
        service.getUserReceipt(queryMap, new ReceiptCallback(this,listener));
    }



    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setPrinterModel(final String printerModel) {
        this.printerModel = printerModel;
    }

    /**
     * Receipt listener to interact with ReceiptRequest
     */
    public interface ReceiptListener {
        /**
         * onSuccess will be invoke when the receipt was retrieved successfully
         *
         * @param response will give ReceiptResponse
         */
        void onSuccess(ReceiptResponse response);

        /**
         * onError will be invoke when the receipt request failed
         */
        void onError(ErrorHolder errorHolder);
    }



}
