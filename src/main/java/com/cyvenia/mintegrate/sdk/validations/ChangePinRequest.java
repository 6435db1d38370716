/*
 * Sends a PIN change as a JSON body holding authToken and pin to the PinApi service, and
 * ChangePinCallback handles the reply. Callers set the token and PIN, then call changePin with a
 * listener. Each call rebuilds the adapter and service, raises retryCount and sends, and the
 * callback may call changePin again on the same object.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.AuthenticationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.SdkConfig;
import com.cyvenia.mintegrate.sdk.validations.mock.MockClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.mime.TypedString;

public class ChangePinRequest extends ApiRequest {

    private String pin;
    private String authToken;
    /**
     * Package-visible so ChangePinCallback can read it against its retry limit and reset it;
     * counts sends since the last reset.
     */
    int retryCount = 0;

    private MintegrateApis.PinApi service;


    public ChangePinRequest() {
        super(SdkConfig.getSessionToken(), "/authentication/v1/pin");
        retryCount = 0;
    }


    private String getPin() {
        return pin;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void changePin(ChangePinListener listener) {
        // Sandbox mode switches the request to the mock client; nothing here sets mockMode back to
        // false.
        if (SdkConfig.isSandboxMode()) {
            mockMode = true;
        }

        buildAdapter();

        service = getRestAdapter().create(MintegrateApis.PinApi.class);

        JSONObject json = new JSONObject();
        try {
            json.put("authToken", getAuthToken());
            json.put("pin", getPin());

        } catch (JSONException e) {
            e.printStackTrace();
            ErrorHolder errorHolder = new ErrorHolder();
            // A failed body build is reported as 25004 and returns before anything is counted or
            // sent.
            errorHolder.setExternalError(25004);
            listener.onError(errorHolder);
            return;
        }

        // Raised only once the body is built, so a failed build uses none of the retry budget.
        retryCount++;

        TypedString ts = new TypedString(json.toString());
        service.updatePin(ts, new ChangePinCallback(this, listener));
    }

    @Override
    protected void configureMock(MockClient mockClient) {
        // The mock client is given the PIN set on this request.
        mockClient.setPIN(pin);
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public interface ChangePinListener {
        void onSuccess(AuthenticationResponse authenticationResponse);

        void onError(ErrorHolder error);
    }
}
