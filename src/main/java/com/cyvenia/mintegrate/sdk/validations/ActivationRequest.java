/*
 * Sends a device activation code together with an auth token as a JSON POST and reports the
 * outcome to an ActivationListener through ActivationCallback. Callers set the code and token,
 * then call activate. activate switches to the mock client in sandbox mode, rebuilds the Retrofit
 * adapter, serialises both values and sends them. retryCount is shared with ActivationCallback:
 * activate raises it before every send, and the callback reads it to decide whether to retry and
 * resets it when done.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.AuthenticationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.SdkConfig;
import com.cyvenia.mintegrate.sdk.validations.mock.MockClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.mime.TypedString;

/**
 * Represents ActivationRequest enabling user to send in activate code and authentication token
 */
public class ActivationRequest extends ApiRequest {

    private String authToken;
    private String activationCode;
    private MintegrateApis.ActivationApi service;
    int retryCount = 0;


    public ActivationRequest() {
        // The base URL passed to ApiRequest is the value of SdkConfig.getSessionToken();
        // buildAdapter prefixes a scheme when it has none.
        super(SdkConfig.getSessionToken(), "/authentication/v1/activation");
    }

    public String getAuthToken() {
        return authToken;
    }

    public void activate(final ActivationListener listener) {
        if (SdkConfig.isSandboxMode()) {
            // If SDK initialized in sandbox mode, use mock implementation
            mockMode = true;
        }
        // The adapter is rebuilt on every call, including callback retries, so the headers and
        // signature are computed again each time.
        buildAdapter();
        service = getRestAdapter().create(MintegrateApis.ActivationApi.class);
        JSONObject jsonObject = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so an unset code or token is
            // left out of the body.
            jsonObject.put("activationCode", getActivationCode());
            jsonObject.put("authToken", getAuthToken());
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorHolder errorHolder = new ErrorHolder();
            errorHolder.setExternalError(25007);
            listener.onError(errorHolder);
            // Returns before retryCount is raised and before anything is sent.
            return;
        }

        retryCount++;
        TypedString body = new TypedString(jsonObject.toString());
        service.activateDevice(body, new ActivationCallback(this, listener));
    }

    @Override
    protected void configureMock(final MockClient client) {
        // buildAdapter calls this only in mock mode; it gives the mock client this request's
        // activation code.
        client.setActivationCode(this.activationCode);
    }


    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(final String activationCode) {
        this.activationCode = activationCode;
    }

    /**
     * Activation listener interacting ActivationRequest
     */
    public interface ActivationListener {
        /**
         * onSuccess will be invoke when activation completed successfully
         *
         * @param response will give activation response containing details
         */
        void onSuccess(AuthenticationResponse response);

        /**
         * onError will be invoke when activation failed
         */
        void onError(ErrorHolder errorholder);
    }

}
