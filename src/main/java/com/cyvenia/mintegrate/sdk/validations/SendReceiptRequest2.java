/*
 * Sends a receipt notification request for one transaction to a phone number and an email address.
 * The auth token goes in a header and the details go in query parameters. retryCount is
 * package-visible so SendReceiptCallback can read it for retries and reset it once a result
 * arrives.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.SendReceiptResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.SdkConfig;

import java.util.HashMap;
import java.util.Map;

public class SendReceiptRequest2 extends ApiRequest {

    private static final String TAG = SendReceiptRequest2.class.getName();

    int retryCount;
    private String authToken;
    private String transactionRequestId;
    private String phoneNumber;
    private String email;

    public interface SendReceiptListener {
        void onSuccess(SendReceiptResponse sendReceiptResponse);
        void onError(ErrorHolder errorHolder);
    }

    public SendReceiptRequest2(String authToken, String transactionRequestId, String phoneNumber, String email) {
        super(SdkConfig.getDeviceId(), "/notifications/v1/receipts");
        this.authToken = authToken;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.transactionRequestId = transactionRequestId;
        this.retryCount = 0;
    }

    public void sendReceipt(final SendReceiptRequest2.SendReceiptListener listener) {

        if(SdkConfig.isSandboxMode()) {
            mockMode = true;
        }

        // The header and adapter are set up again on each attempt, so a retry from the callback
        // repeats the whole setup.
        putHeader("X-AuthToken", authToken);

        buildAdapter();

        MintegrateApis.ReceiptNotificationApi service = getRestAdapter().create(MintegrateApis.ReceiptNotificationApi.class);

        Map<String, String> queryParameters = new HashMap<String, String>();
        // transactionId is always an empty string; only transactionRequestId carries the caller's
        // identifier.
        queryParameters.put("transactionId", "");
        queryParameters.put("transactionRequestId", transactionRequestId);
        queryParameters.put("phoneNumber", phoneNumber);
        queryParameters.put("email", email);

        // The count is raised before the call is queued, so the callback sees 1 on the first
        // attempt.
        retryCount++;

        service.getReceiptNotifications(queryParameters, new SendReceiptCallback(this, listener));
    }

}
