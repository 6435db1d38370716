/*
 * Submits a captured signature for a payment. The setters fill in the token, references, entry
 * type, EMV data and encoded image, and submit sends them as a JSON body to the signature
 * confirmation endpoint. submit first checks connectivity, then builds the body, counts the
 * attempt and queues the call with SignatureConfirmationCallback, which may call submit again on
 * EOF failures. The body is built from the fields at send time, so they must be set before submit.
 */
package com.cyvenia.mintegrate.sdk.validations;

import android.content.Context;

import com.cyvenia.mintegrate.core.responses.OnlineAuthResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.ErrorUtil;
import com.cyvenia.mintegrate.sdk.utils.NetworkUtil;
import com.cyvenia.mintegrate.sdk.utils.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.mime.TypedString;

public class SignatureConfirmationRequest extends ApiRequest {

    protected static final String TAG = SignatureConfirmationRequest.class.getSimpleName();

    private MintegrateApis.SignatureConfirmationApi service;
    private String authToken;
    private String merchantReference;
    private String transactionReference;
    private String deviceIp;
    private String posEntryType;
    private String signatureImage;
    private String emvData;

    // Number of attempts made for the current submission
    int retryCount;

    private Context context;

    public interface SignatureConfirmationListener {
        void onSuccess(OnlineAuthResponse onlineAuthResponse);
        void onError(ErrorHolder errorHolder);
    }

    public SignatureConfirmationRequest(Context context) {

        // The payment URL is read from SdkConfig when the object is built, so setPaymentUrl must
        // run first.
        super(SdkConfig.getPaymentUrl(),  "/payments/signatureConfirmation");
        this.retryCount = 0;

        this.context = context;
    }

    public String getAuthToken() {
        return this.authToken;
    }

    public void submit(final SignatureConfirmationListener listener) {

        if(SdkConfig.isSandboxMode()) {
            mockMode = true;
        }

        // With no network, the listener gets code 70003 and nothing is sent. retryCount is not
        // raised, so this path does not use up retries.
        if (!NetworkUtil.isNetworkAvailable(this.context)) {
            ErrorHolder errorHolder = new ErrorHolder();
            errorHolder.setInternalErrorMessage("Network not available");
            errorHolder.setExternalError(70003);
            listener.onError(errorHolder);
        } else {

            buildAdapter();

            this.service = getRestAdapter().create(MintegrateApis.SignatureConfirmationApi.class);

            JSONObject jsonObject = new JSONObject();
            try {
                JSONObject postInfo = new JSONObject();
                postInfo.put("type", "PED");
                postInfo.put("vendor", "MIURA");
                postInfo.put("model", SdkConfig.getDeviceType());
                postInfo.put("version", "1.0.0");

                // accumulate on a key not yet present stores the value as put would, so
                // deviceDetail is a single nested object.
                jsonObject.accumulate("deviceDetail", postInfo);
                jsonObject.put("transactionReference", transactionReference);
                jsonObject.put("deviceIP", deviceIp);
                jsonObject.put("signatureImage", signatureImage);
                // Location and timezone are fixed strings sent on every request, not values read
                // from the device.
                jsonObject.put("longitude", "0");
                jsonObject.put("latitude", "0");
                jsonObject.put("timezone", "Australia/Sydney");
                // JSONObject.put removes the key for a null value, so an unset token, entry type
                // or EMV data leaves that field out of the body.
                jsonObject.put("authToken", getAuthToken());
                jsonObject.put("posEntryType", getPosEntryType());

                jsonObject.put("emvData", getEmvData());
                jsonObject.put("sdkVersion", "2.2.0cp");
                jsonObject.put("platformType", "Android");

            } catch (JSONException e) {
                e.printStackTrace();
                listener.onError(ErrorUtil.createErrorHolder("", 0, 10013));
                return;
            }

            // The attempt is counted only after the body is built, so a JSONException ends with
            // code 10013 without using an attempt.
            retryCount++;
            TypedString typedString = new TypedString(jsonObject.toString());
            this.service.confirmSignature(typedString, new SignatureConfirmationCallback(this, listener));
        }
    }

    public void setSignatureImage(String encodedImage) {
        this.signatureImage = encodedImage;
    }

    public String getPosEntryType() {
        return posEntryType;
    }

    public void setMerchantReference(String merchantReference) {
        this.merchantReference = merchantReference;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public void setTransactionReference(String transactionReference) {
        this.transactionReference = transactionReference;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setPosEntryType(String posEntryType) {
        this.posEntryType = posEntryType;
    }

    public String getEmvData() {
        return emvData;
    }

    public void setEmvData(String emvData) {
        this.emvData = emvData;
    }

}
