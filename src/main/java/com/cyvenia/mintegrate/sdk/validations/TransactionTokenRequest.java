/*
 * Requests a transaction token by posting the auth token as JSON, and lets
 * TransactionTokenCallback report the answer. setAuthToken must be called before execute, because
 * the body is built from the field at send time. retryCount is raised per send here and cleared in
 * the callback.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.TransactionTokenResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.mime.TypedString;

public class TransactionTokenRequest extends ApiRequest {

    private String authToken;
    private MintegrateApis.TransactionTokenApi api;
    int retryCount;

    public TransactionTokenRequest(){
        super(SdkConfig.getSessionToken(),"/authService/getTransactionToken");
        retryCount=0;

    }
    public void execute(final TransactionTokenListener listener){
        if (SdkConfig.isSandboxMode()) {
            mockMode = true;
        }
        buildAdapter();
        api=getRestAdapter().create(MintegrateApis.TransactionTokenApi.class);
        JSONObject tokenJSON =new JSONObject();

        try {
            // org.json drops a key put with a null value, so an unset token sends an empty object.
            tokenJSON.put("authToken", authToken);
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorHolder error=new ErrorHolder();
            // Reported as reason 10001 with no message; the listener must be non-null.
            error.setExternalError(10001);
            listener.onError(error);
            return;
        }
        // Counted just before sending; the callback resends only while the count is at most 2.
        retryCount++;
        TypedString str= new TypedString(tokenJSON.toString());
        api.requestTransactionToken(str,new TransactionTokenCallback(this, listener));

    }
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
    public interface TransactionTokenListener{
        void onSuccess(TransactionTokenResponse response);
        void onError(ErrorHolder error);
    }
}
