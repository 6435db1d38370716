/*
 * Posts transaction update data as a JSON body and passes the reply to
 * UpdateTransactionInfoCallback. The body holds the entry type, reference, EMV data and auth
 * token, plus SDK version and platform. Callers set the four fields through the setters before
 * execute, which reads them back through the getters while building the body. The adapter and API
 * are rebuilt on every execute.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.UpdateTransactionsResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.ErrorUtil;
import com.cyvenia.mintegrate.sdk.utils.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.mime.TypedString;

public class UpdateTransactionInfoRequest extends ApiRequest {
     protected static final String TAG = UpdateTransactionInfoRequest.class
            .getSimpleName();

    private String authToken;
    private String transactionReference;
    private String posEntryType;
    private String emvData;
    private int retryCount;

    private MintegrateApis.TransactionInfoApi api;

    public UpdateTransactionInfoRequest(){
        super(SdkConfig.getPaymentUrl(),"/payments/updatetransactioninfo");
        retryCount = 0;
    }

    public String getEmvData() {
        return emvData;
    }

    public void execute(final UpdateTransactionInfoListener listener){
        if (SdkConfig.isSandboxMode()) {
            mockMode = true;
        }
        buildAdapter();
        api=getRestAdapter().create(MintegrateApis.TransactionInfoApi.class);
        JSONObject jsonObject =new JSONObject();

        try {
            // A null field is left out of the body, because org.json drops keys put with null.
            jsonObject.put("posEntryType", getPosEntryType());
            jsonObject.put("transactionReference", getTransactionReference());
            jsonObject.put("emvData", getEmvData());
            jsonObject.put("authToken", getAuthToken());
            jsonObject.put("sdkVersion", "2.2.0cp");
            jsonObject.put("platformType", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
            // JSON failures are reported as 10001 with the exception's message and nothing is
            // sent; the listener must be non-null here.
            listener.onError(ErrorUtil.createErrorHolder(e.getMessage(), 0, 10001));
            return;
        }
        retryCount++;
        TypedString str= new TypedString(jsonObject.toString());
        // UpdateTransactionInfoCallback maps the reply without any resend, so one call here yields
        // at most one send.
        api.updateTransactionInfo(str, new UpdateTransactionInfoCallback(this, listener));

    }

    public void setEmvData(String emvData) {
        this.emvData = emvData;
    }
    public String getTransactionReference() {
        return transactionReference;
    }

    public void setTransactionReference(String transactionReference) {
        this.transactionReference = transactionReference;
    }

    public void setAuthToken(String authToken){
        this.authToken=authToken;
    }

    public void setPosEntryType(String posEntryType) {
        this.posEntryType = posEntryType;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getPosEntryType() {
        return posEntryType;
    }

    public interface UpdateTransactionInfoListener{

        void onSuccess(UpdateTransactionsResponse response);
        void onError(ErrorHolder error);
    }
}
