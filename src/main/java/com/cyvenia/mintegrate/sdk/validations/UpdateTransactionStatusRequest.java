/*
 * Posts a transaction status update carrying the same JSON fields as the info update, after first
 * checking that the network is available. When NetworkUtil reports no network, execute fails fast
 * with 70003, so no adapter is built and nothing is sent. Otherwise it builds the body from the
 * setter-provided fields and passes the reply to UpdateTransactionCallback. The Context given to
 * the constructor is used only for that network check, and no retry count is kept.
 */
package com.cyvenia.mintegrate.sdk.validations;

import android.content.Context;

import com.cyvenia.mintegrate.core.responses.UpdateTransactionStatusResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.ErrorUtil;
import com.cyvenia.mintegrate.sdk.utils.NetworkUtil;
import com.cyvenia.mintegrate.sdk.utils.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.mime.TypedString;

public class UpdateTransactionStatusRequest extends ApiRequest {

    protected static final String TAG = UpdateTransactionStatusRequest.class
            .getSimpleName();

    private String transactionReference;
    private String authToken;
    private String posEntryType;
    private String emvData;

    private MintegrateApis.TransactionStatusApi api;
    /**
     * Used only by the network check in execute and held for the object's lifetime.
     */
    private Context context;

    public UpdateTransactionStatusRequest(Context context) {
        super(SdkConfig.getPaymentUrl(), "/payments/updateTransactionStatus");
        this.context = context;
    }

    public String getTransactionReference() {
        return transactionReference;
    }

    public void execute(final UpdateTransactionStatusListener listener) {
        if (SdkConfig.isSandboxMode()) {
            mockMode = true;
        }

        // The error carries an internal message and external code 70003; the listener must be
        // non-null.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ErrorHolder errorHolder = new ErrorHolder();
            errorHolder.setInternalErrorMessage("Network not available");
            errorHolder.setExternalError(70003);
            listener.onError(errorHolder);
            return;
        } else {

            // The adapter is built only after the network check passes.
            buildAdapter();

            api = getRestAdapter().create(MintegrateApis.TransactionStatusApi.class);
            JSONObject jsonObject = new JSONObject();

            try {
                // Null fields are left out of the body, because org.json drops keys put with null.
                jsonObject.put("transactionReference", getTransactionReference());
                jsonObject.put("authToken", getAuthToken());
                jsonObject.put("posEntryType", getPosEntryType());
                jsonObject.put("emvData", getEmvData());
                jsonObject.put("sdkVersion", "2.2.0cp");
                jsonObject.put("platformType", "Android");
            } catch (JSONException e) {
                e.printStackTrace();
                // Reported as 10001 with the JSON exception message, and no request is sent.
                listener.onError(ErrorUtil.createErrorHolder(e.getMessage(), 0, 10001));
                return;
            }
            TypedString str = new TypedString(jsonObject.toString());
            api.updateTransactionStatus(str, new UpdateTransactionCallback(this, listener));
        }
    }

    public void setTransactionReference(String transactionReference) {
        this.transactionReference = transactionReference;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setPosEntryType(String posEntryType) {
        this.posEntryType = posEntryType;
    }

    public void setEmvData(String emvData) {
        this.emvData = emvData;
    }

    public String getPosEntryType() {
        return posEntryType;
    }

    public String getEmvData() {
        return emvData;
    }

    public interface UpdateTransactionStatusListener {
        void onSuccess(UpdateTransactionStatusResponse response);

        void onError(ErrorHolder error);
    }
}
