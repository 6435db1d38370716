/*
 * Revokes the session's auth token. process first validates a LOGOUT request for the app's
 * package. Only a 200 response then starts LogoutRequest. Neither the validation nor the logout
 * result is reported to any caller: validation errors are ignored, and the logout listeners only
 * clear authValidator. cancel and reset both abort an in-flight logout the same way.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import android.app.Activity;

import com.cyvenia.mintegrate.core.dispatch.RequestOperation;
import com.cyvenia.mintegrate.core.requests.RequestBase;
import com.cyvenia.mintegrate.core.requests.SubmitLogoutRequest;
import com.cyvenia.mintegrate.core.responses.AuthenticationResponse;
import com.cyvenia.mintegrate.core.responses.ValidationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.LogoutRequest;
import com.cyvenia.mintegrate.sdk.validations.ValidationRequest;

public class LogoutHandler implements RequestOperation {

    private SubmitLogoutRequest logoutRequest;
    private Activity activity;
    LogoutRequest authValidator;
    /**
     * The cast throws ClassCastException unless the request is a SubmitLogoutRequest. The null
     * check below has an empty body here, so null arguments are not rejected.
     */
    public LogoutHandler(RequestBase request, Activity activity){
        this.logoutRequest = (SubmitLogoutRequest) request;
        this.activity = activity;
        checkNotNull(activity, request);
    }

    private void validateRequest(String requestType){
        new ValidationRequest(activity.getPackageName(), requestType).validate(new ValidationRequest.ValidationListener() {
            @Override
            public void onSuccess(ValidationResponse result) {
                // The boxed value is compared to an int literal, so it is unboxed and compared by
                // value. Any code other than 200 ends the flow silently.
                if(Integer.valueOf(result.getResponseCode()) == 200){
                    authenticate();
                }
            }

            @Override
            public void onError(ErrorHolder error) {

            }
        });
    }

    /**
     * Send request to revoke token.
     */
    final void authenticate(){
        // Kept in a field so cancel and reset can abort the call while it is in flight.
        authValidator = new LogoutRequest();
        authValidator.setAuthToken(logoutRequest.getAuthToken());
        authValidator.logout(new LogoutRequest.LogoutListener() {
            @Override
            public void onSuccess(AuthenticationResponse response) {
                authValidator = null;

            }

            @Override
            public void onError(ErrorHolder errorHolder) {
                authValidator = null;
            }
        });
    }

    /**
     * Same as cancel: stops the in-flight logout and drops the reference.
     */
    @Override
    public void reset() {
        if(authValidator != null){
            authValidator.cancel();
            authValidator = null;
        }
    }

    @Override
    public void process(Object object) {
        validateRequest("LOGOUT");
    }

    /**
     * Left empty, so calls from the constructor never throw.
     */
    @Override
    public void checkNotNull(Object... object) {

    }

    @Override
    public void cancel() {
        if(authValidator != null){
            authValidator.cancel();
            authValidator = null;
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }
}
