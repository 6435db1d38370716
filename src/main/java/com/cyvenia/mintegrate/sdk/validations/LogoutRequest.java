/*
 * Deletes an auth token through the DeleteAuthApi service, and LogoutCallback handles the reply.
 * Callers set the token, then call logout with a listener. Each call puts the token in the
 * X-AuthToken header, rebuilds the adapter and service, raises requestCount and sends.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.AuthenticationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.SdkConfig;

public class LogoutRequest extends ApiRequest {

    private String authToken;

    int requestCount = 0;

    private MintegrateApis.DeleteAuthApi service;


    public LogoutRequest() {
        super(SdkConfig.getSessionToken(), "/authentication/v1/authTokens");
        requestCount = 0;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void logout(LogoutListener listener) {
        if (SdkConfig.isSandboxMode()) {
            mockMode = true;
        }

        // The token travels in the X-AuthToken header, not in the query value below.
        putHeader("X-AuthToken", getAuthToken());

        buildAdapter();

        service = getRestAdapter().create(MintegrateApis.DeleteAuthApi.class);

        requestCount++;
        // Drops the leading slash and formats an empty value, giving
        // "authentication/v1/authTokens?authToken=".
        String tempPath = String.format("/authentication/v1/authTokens".substring(1) + "?authToken=%s", "");
        service.deleteAuthentication(tempPath, new LogoutCallback(this, listener));
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public interface LogoutListener {
        void onSuccess(AuthenticationResponse authenticationResponse);

        void onError(ErrorHolder error);
    }
}
