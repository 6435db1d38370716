/*
 * Submits a purchase for online authorisation as a JSON POST and hands the reply to
 * OnlineAuthCallback for the PurchaseListener. Callers set the amount, tokens, notes and an
 * optional reference and signature image, then call submitPurchase. submitPurchase rebuilds the
 * adapter, gathers the last known location, time zone and platform fields into a body, and posts
 * it to the configured path with its leading slash removed. Whether a reference and signature
 * image are sent depends on a static flag shared by every PurchaseRequest and on the reader's
 * printer support.
 */
package com.cyvenia.mintegrate.sdk.validations;

import android.location.Location;

import com.cyvenia.mintegrate.core.models.ReaderConfig;
import com.cyvenia.mintegrate.core.responses.OnlineAuthResponse;
import com.cyvenia.mintegrate.sdk.dto.EnvironmentRegistry;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.ErrorUtil;
import com.cyvenia.mintegrate.sdk.utils.LocationHelper;
import com.cyvenia.mintegrate.sdk.utils.SdkConfig;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.mime.TypedString;

public class PurchaseRequest extends ApiRequest {

    private String transactionToken;
    private String transactionAmount;
    private String authToken;
    /**
     * Static, so setReferenceEnabled changes the body of every PurchaseRequest submitted
     * afterwards, not just one instance.
     */
    private static boolean referenceEnabled;
    private String transactionReference;
    private String notes;
    private String merchantSignatureImage;
    protected static final String TAG = PurchaseRequest.class.getSimpleName();
    private MintegrateApis.GenericPostApi service;
    int retryCount = 0;

    /**
     * Purchase Request for submitting a transaction for online authorisation
     */
    public PurchaseRequest() {
        super(SdkConfig.getPaymentUrl(), "/payments/submitPurchase/v2");

    }

    public static void setReferenceEnabled(boolean referenceEnabled) {
        PurchaseRequest.referenceEnabled = referenceEnabled;
    }

    public static boolean isReferenceEnabled() {
        return referenceEnabled;
    }

    public String getTransactionToken() {
        return transactionToken;
    }

    public void submitPurchase(final PurchaseListener listener) {
        // buildAdapter chooses its client from mockMode as it currently stands; this method does
        // not change that flag.
        buildAdapter();

        service = getRestAdapter().create(MintegrateApis.GenericPostApi.class);
        JSONObject jsonObject = new JSONObject();
        try {
            // add in the last known location, if any
            Location loc = LocationHelper.getLastLocation();
            // With a location, the coordinates go out as JSON numbers; without one, each goes out
            // as the string "0".
            if(loc!=null) {
                jsonObject.put("longitude", loc.getLongitude());
                jsonObject.put("latitude", loc.getLatitude());
            } else {
                jsonObject.put("longitude", "0");
                jsonObject.put("latitude", "0");
            }
            jsonObject.put("transactionAmount", transactionAmount);
            // getID gives a zone identifier such as "Europe/London".
            jsonObject.put("timezone", TimeZone.getDefault().getID());
            jsonObject.put("transactionToken", getTransactionToken());
            jsonObject.put("authToken", getAuthToken());
            jsonObject.put("notes", getNotes());
            jsonObject.put("sdkVersion", "2.2.0cp");
            jsonObject.put("platformType", "Android");
            // The reference depends only on the static flag. The signature image also needs a
            // reader config that reports printer support, and is omitted otherwise.
            if (isReferenceEnabled()) {
                jsonObject.put("transactionReference", getTransactionReference());
                ReaderConfig cfg = EnvironmentRegistry.getInstance().getEnvironment(SdkConfig.getDeviceModel());
                if(cfg.isSupportsPrinter()) {
                    jsonObject.put("merchantSignatureImage", getMerchantSignatureImage());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onError(ErrorUtil.createErrorHolder("", 0,
                    10001));
            // Returns before retryCount is raised; the listener gets external 10001.
            return;
        }

        // relative path without the leading "/"
        String path = getPath().replaceFirst("/", "");

        // Raised before sending, so the counter includes this attempt.
        retryCount++;
        TypedString body = new TypedString(jsonObject.toString());
        // path is the configured path minus its first slash: "/payments/submitPurchase/v2" becomes
        // "payments/submitPurchase/v2" and is passed to the API method as its own argument.
        service.postOnlineAuthRequest(path, body, new OnlineAuthCallback(this, listener));
    }

    public void setTransactionAmount(String transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setTransactionToken(String transactionToken) {
        this.transactionToken = transactionToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setTransactionReference(String transactionReference) {
        this.transactionReference = transactionReference;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setMerchantSignatureImage(String merchantSignatureImage) {
        this.merchantSignatureImage = merchantSignatureImage;
    }

    public String getTransactionReference() {
        return transactionReference;
    }

    public String getNotes() {
        return notes;
    }

    public String getMerchantSignatureImage() {
        return merchantSignatureImage;
    }

    /**
     * Purchase Listener for interacting with PurchaseRequest
     */
    public interface PurchaseListener {
        /**
         * will invoke once the transaction has completed successfully.
         *
         * @param onlineAuthResponse will receive response in a format of OnlineAuthResponse
         */
        void onSuccess(OnlineAuthResponse onlineAuthResponse);

        /**
         * will invoke once the transaction failed.
         */
        void onError(ErrorHolder errorholder);
    }

}
