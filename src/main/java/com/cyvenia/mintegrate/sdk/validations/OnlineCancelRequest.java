/*
 * Builds a cancellation for a transaction in progress, sends it as a JSON POST to the payment URL,
 * and reports through a CancelListener via OnlineCancelCallback. Callers set the auth token,
 * transaction token and reference, entry type and EMV data, and for contactless-capable readers a
 * reversal reason, then call submitCancel. submitCancel checks connectivity first, then rebuilds
 * the adapter, assembles the body and sends it. retryCount is shared with the callback, which
 * calls submitCancel again on EOF failures and resets the count on a final outcome.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.models.ReaderConfig;
import com.cyvenia.mintegrate.core.responses.OnlineAuthResponse;
import com.cyvenia.mintegrate.sdk.dto.EnvironmentRegistry;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.ErrorUtil;
import com.cyvenia.mintegrate.sdk.utils.NetworkUtil;
import com.cyvenia.mintegrate.sdk.utils.SdkConfig;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.mime.TypedString;

/**
 * Represents Online Cancel request for ongoing transaction
 */
public class OnlineCancelRequest extends ApiRequest {

    private String authToken;
    /**
     * Log tag, also used by OnlineCancelCallback.
     */
    protected static final String TAG = OnlineCancelRequest.class.getSimpleName();
    private MintegrateApis.CancelApi service;
    private String posEntryType;
    private String transactionReference;
    private String reversalReasonCode;
    private String emvData;
    private String transactionToken;
    int retryCount = 0;

    public OnlineCancelRequest() {
        super(SdkConfig.getPaymentUrl(), "/payments/submitCancel");
    }

    public String getAuthToken() {
        return authToken;
    }

    /**
     * To Send cancel request for ongoing transaction
     *
     * @param listener returns response in a format of onlineauthresponse
     */
    public void submitCancel(final CancelListener listener) {
        if (SdkConfig.isSandboxMode()) {
            // If SDK initialized in sandbox mode, use mock implementation
            mockMode = true;
        }
        // With no network, nothing is built or sent, retryCount is not raised, and the listener
        // gets external 70003.
        if(!NetworkUtil.isNetworkAvailable(SdkConfig.getAppContext())) {
            ErrorHolder errorHolder = new ErrorHolder();
            errorHolder.setInternalErrorMessage("Network not available");
            errorHolder.setExternalError(70003);
            listener.onError(errorHolder);
        } else {
            buildAdapter();
            service = getRestAdapter().create(MintegrateApis.CancelApi.class);
            JSONObject jsonObject = new JSONObject();
            try {
                JSONObject deviceDetails = new JSONObject();
                deviceDetails.put("type", "PED");
                deviceDetails.put("vendor", "MIURA");
                deviceDetails.put("model", SdkConfig.getDeviceType());
                deviceDetails.put("version", "1.0.0");
                // On a fresh object accumulate stores the value under a plain key, so deviceDetail
                // is a single nested object, not an array.
                jsonObject.accumulate("deviceDetail", deviceDetails);
                jsonObject.put("posEntryType", getPosEntryType());
                jsonObject.put("emvData", emvData);
                jsonObject.put("longitude", "0");
                jsonObject.put("latitude", "0");
                jsonObject.put("transactionReference", transactionReference);
                // getDisplayName gives a long, locale-dependent name such as "Central European
                // Standard Time", not a zone ID.
                jsonObject.put("timezone", TimeZone.getDefault().getDisplayName());
                jsonObject.put("transactionToken", transactionToken);
                jsonObject.put("authToken", getAuthToken());
                jsonObject.put("sdkVersion", "2.2.0cp");
                jsonObject.put("platformType", "Android");
                ReaderConfig cfg = EnvironmentRegistry.getInstance().getEnvironment(SdkConfig.getDeviceModel());
                // reversalReasonCode is sent only when the reader config for the current device
                // model reports contactless support; otherwise it is omitted even if set.
                if(cfg.isSupportsContactless()) {
                    jsonObject.put("reversalReasonCode",getReversalReasonCode());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onError(ErrorUtil.createErrorHolder("", 0,
                        10011));
                // Returns before retryCount is raised, so a failed build does not count as an
                // attempt.
                return;
            }

            // Raised before sending. OnlineCancelCallback retries only while this is at most 2,
            // which allows three attempts in total.
            retryCount++;
            TypedString body = new TypedString(jsonObject.toString());
            service.submitCancel(body, new OnlineCancelCallback(this,listener));
        }
    }

    public void setTransactionReference(final String transactionReference) {
        this.transactionReference = transactionReference;
    }

    public String getReversalReasonCode() {
        return reversalReasonCode;
    }

    public void setEmvData(String emvData) {
        this.emvData = emvData;
    }

    public void setTransactionToken(String transactionToken) {
        this.transactionToken = transactionToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setPosEntryType(String posEntryType) {
        this.posEntryType = posEntryType;
    }

    public void setReversalReasonCode(String reversalReasonCode) {
        this.reversalReasonCode = reversalReasonCode;
    }
    public String getPosEntryType() {
        return posEntryType;
    }

    /**
     * Cancel Listener to interact with user
     */
    public interface CancelListener {
        /**
         * onSuccess will invoke when the transaction was completed successfully.
         *
         * @param onlineAuthResponse will respond with OnlineAuthResponse format
         */
        void onSuccess(OnlineAuthResponse onlineAuthResponse);

        /**
         * onError will be invoke when transaction failed
         */
        void onError(ErrorHolder errorholder);
    }
}
