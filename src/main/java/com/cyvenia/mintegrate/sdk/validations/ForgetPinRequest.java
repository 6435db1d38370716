/*
 * Asks the RevokeAuthApi service to act on the PIN for an email address, passed as a query value
 * in the path, and ForgetPinCallback handles the reply. Callers set the email, then call forgotPin
 * with a listener. Each call rebuilds the adapter and service and raises requestCount, which the
 * callback reads to decide whether to send again.
 */
package com.cyvenia.mintegrate.sdk.validations;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.cyvenia.mintegrate.core.responses.AuthenticationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.SdkConfig;

public class ForgetPinRequest extends ApiRequest {

    private String email;


    /**
     * Package-visible so ForgetPinCallback can compare it against its retry limit and reset it.
     */
    int requestCount = 0;

    private MintegrateApis.RevokeAuthApi service;


    public ForgetPinRequest() {
        super(SdkConfig.getSessionToken(), "/authentication/v1/pin");
        requestCount = 0;
    }

    public String getEmail() {
        return email;
    }

    public void forgotPin(ForgetPinListener listener) {
        // Sandbox mode switches to the mock client, and nothing here switches it back.
        if (SdkConfig.isSandboxMode()) {
            mockMode = true;
        }

        buildAdapter();

        service = getRestAdapter().create(MintegrateApis.RevokeAuthApi.class);
        // Raised before the send, so the first send leaves it at 1.
        requestCount++;
        // The leading slash is dropped so the path becomes relative, with the email as a query
        // value; a null email becomes "null", and the email is URL-encoded.
        String tempPath = String.format("/authentication/v1/pin".substring(1) +"?email=%s", encodeQueryValue(String.valueOf(getEmail())));
        service.revokeAuthentication(tempPath, new ForgetPinCallback(this, listener));
    }

    public void setEmail(String email) {
        this.email = email;
    }

    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public interface ForgetPinListener {
        void onSuccess(AuthenticationResponse authenticationResponse);

        void onError(ErrorHolder error);
    }
}
