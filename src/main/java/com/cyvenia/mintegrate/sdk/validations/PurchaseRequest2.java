/*
 * Builds and sends a card payment request for a purchase, refund or void. It picks a v2 or v3
 * endpoint depending on whether the device model's ReaderConfig reports chip support. Callers
 * create it with the refund and void flags, set the transaction fields through setters, then call
 * submit. submit assembles a JSON body from device details, location and those fields and posts it
 * through MintegrateApis.GenericPostApi. A PurchaseResponseHandler takes the reply, reports to the
 * PurchaseCallback and may call submit again on the same object, bounded by the package-private
 * retryCount kept here.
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
import com.cyvenia.mintegrate.sdk.validations.mock.MockClient;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.mime.TypedString;

public class PurchaseRequest2 extends ApiRequest {

    protected static final String TAG = PurchaseRequest2.class.getSimpleName();
    private String amount;
    private JSONObject externalData;
    private boolean refund;
    private boolean voidFlag;
    private String authToken;
    private String emvData;
    private boolean manualEntry;
    private boolean checkDuplicate;
    private String transactionToken;
    private String transactionReference;
    private String notes;
    private String gstDescription;
    private String posEntryType;
    /**
     * Defaults to "0" so a purchase or void sent without setSurcharge still carries a surcharge
     * field.
     */
    private String surcharge = "0";
    private String merchantSignatureImage;
    private boolean useV3;
    private boolean signatureEnabled;
    /**
     * submit increments this before each send; PurchaseResponseHandler reads it to bound EOF
     * retries and resets it to 0 when it reports success, an empty reply or a final network error.
     */
    int retryCount;

    private MintegrateApis.GenericPostApi api;

    public PurchaseRequest2(boolean isRefund, boolean isVoid) {
        super(SdkConfig.getPaymentUrl(), "/payments/submitPurchase/v2");
        this.refund = isRefund;
        this.voidFlag = isVoid;

        // A null ReaderConfig leaves both capability flags false, giving v2 endpoints and no
        // signature image.
        ReaderConfig config = EnvironmentRegistry.getInstance().getEnvironment(SdkConfig.getDeviceModel());
        this.useV3 = (config != null)?config.isSupportsChip():false;
        this.signatureEnabled = (config != null)?config.isSupportsPrinter():false;

        // Refund is checked before void, so if both flags are true the request is a refund; a
        // purchase without chip support keeps the v2 path passed to super. submit later makes the
        // same choice from the current flags and does not read this path.
        if (isRefund) {
            if (useV3) {
                this.setPath("/payments/submitRefund/v3");
            } else {
                this.setPath("/payments/submitRefund/v2");
            }
        } else if (isVoid) {
            this.setPath("/payments/submitVoid");
        } else {
            if (useV3) {
                this.setPath("/payments/submitPurchase/v3");
            }
        }
        retryCount=0;
    }

    public JSONObject getExternalData() {
        return externalData;
    }

    public String getNotes() {
        return notes;
    }

    public String getTransactionReference() {
        return transactionReference;
    }

    public String getGstDescription() {
        return gstDescription;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getPosEntryType() {
        return posEntryType;
    }

    public boolean isManualEntry() {
        return manualEntry;
    }

    public boolean isCheckDuplicate() {
        return checkDuplicate;
    }

    public String getSurcharge() {
        return surcharge;
    }

    public boolean isVoid() {
        return voidFlag;
    }

    public boolean isRefund() {
        return refund;
    }

    public void setCheckDuplicate(boolean checkDuplicate) {
        this.checkDuplicate = checkDuplicate;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setExternalData(JSONObject externalData) {
        this.externalData = externalData;
    }

    public void setSurcharge(String surcharge) {
        this.surcharge = surcharge;
    }

    public void setEmvData(String emvData) {
        this.emvData = emvData;
    }

    public void setRefund(boolean refund) {
        this.refund = refund;
    }

    public void setTransactionToken(String transactionToken) {
        this.transactionToken = transactionToken;
    }

    public void setTransactionReference(String transactionReference) {
        this.transactionReference = transactionReference;
    }

    public void setPosEntryType(String posEntryType) {
        this.posEntryType = posEntryType;
    }

    public void setVoid(boolean voidFlag) {
        this.voidFlag = voidFlag;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setManualEntry(boolean manualEntry) {
        this.manualEntry = manualEntry;
    }

    public void setGstDescription(String gstDescription) {
        this.gstDescription = gstDescription;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setMerchantSignatureImage(String merchantSignatureImage) {
        this.merchantSignatureImage = merchantSignatureImage;
    }

    public String getMerchantSignatureImage() {
        return merchantSignatureImage;
    }

    public String getTransactionToken() {
        return transactionToken;
    }

    @Override
    protected void configureMock(MockClient mock) {
        mock.setAmount(this.amount);
    }

    public interface PurchaseCallback {
        void onSuccess(OnlineAuthResponse response);

        void onError(ErrorHolder errorHolder);
    }

    public void submit(final PurchaseCallback callback) {
        // The adapter and API proxy are rebuilt on every call, including the retries the response
        // handler triggers.
        buildAdapter();
        api = getRestAdapter().create(MintegrateApis.GenericPostApi.class);


        JSONObject obj = new JSONObject();
        JSONObject deviceDetails = new JSONObject();

        String requestPath;

        try {
            deviceDetails.put("type", "PED");
            deviceDetails.put("vendor", "MIURA");
            deviceDetails.put("model", SdkConfig.getDeviceType());
            deviceDetails.put("version", "1.0.0");

            deviceDetails.put("serialNumber", SdkConfig.getBaseUrl());

            obj.accumulate("deviceDetail", deviceDetails);

            // With no last known location, zeros are sent as strings rather than doubles.
            Location location = LocationHelper.getLastLocation();
            if (location != null) {
                obj.put("longitude", location.getLongitude());
                obj.put("latitude", location.getLatitude());
            } else {
                obj.put("longitude", "0");
                obj.put("latitude", "0");
            }

            // With org.json, putting a null value removes the key, so unset fields such as
            // posEntryType, notes or externalData are left out of the body.
            obj.put("posEntryType", this.getPosEntryType());
            obj.put("emvData", emvData);
            obj.put("supplementaryEmvData", this.getConfig().getSerialPrefix());

            obj.put("transactionAmount", amount);
            // Surcharge and the duplicate check are sent for purchases and voids only, and
            // checkDuplicate goes out as the string "YES" or "NO".
            if (!isRefund()) {
                obj.put("surcharge", this.getSurcharge());
                obj.put("checkDuplicate", this.isCheckDuplicate() ? "YES" : "NO");
            }
            obj.put("timezone", TimeZone.getDefault().getID());
            obj.put("transactionToken", this.getTransactionToken());
            obj.put("authToken", this.getAuthToken());
            obj.put("notes", this.getNotes());
            obj.put("gstDescription", this.getGstDescription());
            obj.put("externalData", this.getExternalData());
            obj.put("sdkVersion", "2.2.0cp");
            obj.put("platformType", "Android");
            if (isRefund()) {
                obj.put("transactionReference", this.getTransactionReference());
                // The signature image is added only when the reader supports a printer, and a null
                // image adds nothing.
                if(this.signatureEnabled)
                obj.put("merchantSignatureImage", this.getMerchantSignatureImage());
                if (useV3) {
                    requestPath = "/payments/submitRefund/v3";
                } else {
                    requestPath = "/payments/submitRefund/v2";
                }
            } else if (isVoid()) {
                obj.put("transactionReference", this.getTransactionReference());
                if(this.signatureEnabled)
                obj.put("merchantSignatureImage", this.getMerchantSignatureImage());
                requestPath = "/payments/submitVoid";
            } else {
                if (useV3) {
                    requestPath = "/payments/submitPurchase/v3";
                } else {
                    requestPath = "/payments/submitPurchase/v2";
                }
            }
            // The GenericPostApi template already starts with "/" and inserts this value
            // unescaped. So "/payments/submitVoid" becomes "payments/submitVoid", giving the URL
            // path "/payments/submitVoid".
            requestPath = requestPath.replaceFirst("/", "");
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON failure reports error 10001 with result code 0, makes no network call and
            // leaves retryCount unchanged.
            callback.onError(ErrorUtil.createErrorHolder("", 0, 10001));
            return;
        }
        // The first send makes this 1; with the handler's retryCount <= 2 test, EOF failures allow
        // at most three sends in all.
        ++retryCount;
        TypedString body = new TypedString(obj.toString());
        // Each send gets a new handler bound to this request and the same callback, so a retry
        // still reports to the original caller.
        api.postOnlineAuthRequest(requestPath, body, new PurchaseResponseHandler(this, callback));

    }
}
