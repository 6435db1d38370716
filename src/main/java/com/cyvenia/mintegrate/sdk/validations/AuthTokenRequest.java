package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.AuthenticationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.ErrorUtil;
import com.cyvenia.mintegrate.sdk.utils.SdkConfig;
import com.cyvenia.mintegrate.sdk.validations.mock.MockClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.mime.TypedString;

/**
 * Represents Authentication request construct their creation from parent class {@link com.cyvenia.mintegrate.sdk.validations.ApiRequest}
 */
public class AuthTokenRequest extends ApiRequest {

    private String mobileUserId;
    private String pin;
    private MintegrateApis.AuthTokenApi service;
    int retryCount = 0;

    public AuthTokenRequest() {
        super(SdkConfig.getSessionToken(), "/authentication/v1/authTokens");
        retryCount = 0;
    }

    public String getPin() {
        return pin;
    }

    /**
     * Rebuilds the adapter and service on every call. AuthTokenCallback calls this again to retry,
     * reusing the same mobileUserId and pin.
     */
    public void requestAuthToken(final AuthTokenListener listener) {
        if (SdkConfig.isSandboxMode()) {
            // If SDK initialized in sandbox mode, use mock implementation
            mockMode = true;
        }
        buildAdapter();
        service = getRestAdapter().create(MintegrateApis.AuthTokenApi.class);
        JSONObject jsonObject = new JSONObject();
        try {
            // Keys whose value is null are left out of the body by org.json.
            jsonObject.put("mobileUserId", getMobileUserId());
            jsonObject.put("pin", getPin());
        } catch (JSONException e) {
            e.printStackTrace();
            // A failed body build reports external code 25000 with an empty message and sends
            // nothing.
            listener.onError(ErrorUtil.createErrorHolder("", 0,
                    25000));
            return;
        }

        // Counted before sending. AuthTokenCallback resends while this is at most 2.
        retryCount++;
        TypedString body = new TypedString(jsonObject.toString());
        service.createAuthToken(body, new AuthTokenCallback(this, listener));
    }

    @Override
    protected void configureMock(final MockClient client) {
        client.setUserID(this.mobileUserId);
    }


    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getMobileUserId() {
        return mobileUserId;
    }

    public void setMobileUserId(final String mobileUserId) {
        this.mobileUserId = mobileUserId;
    }

    /**
     * AuthTokenListener interface responsible for interaction with AuthToken request
     */
    public interface AuthTokenListener {
        /**
         * onSuccess will be invoke when the auth token request completed successfully
         *
         * @param response will give Authentication response
         */
        void onSuccess(AuthenticationResponse response);

        /**
         * onError will be invoke when the auth token request failed
         *
         * @param errorholder will give Reason for failure
         */
        void onError(ErrorHolder errorholder);
    }


}
