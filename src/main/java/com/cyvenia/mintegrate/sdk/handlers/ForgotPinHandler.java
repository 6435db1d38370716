/*
 * Runs a forgot-PIN request in two network steps. process starts an access validation of type
 * FORGOT_PIN for the app's package, and a 200 result triggers verifyMuid, which sends the
 * request's MUID as the email of a forgot-PIN call. Results come back through
 * ForgotPinValidationCallback and ForgotPinAuthCallback, which read the package-private callback,
 * session and validator fields. Cancel, reset and destroy all cancel a pending validation.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import android.app.Activity;

import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.dispatch.RequestOperation;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.requests.ForgotPINRequest;
import com.cyvenia.mintegrate.core.requests.RequestBase;
import com.cyvenia.mintegrate.core.responses.BaseResponse;
import com.cyvenia.mintegrate.sdk.validations.ForgetPinRequest;
import com.cyvenia.mintegrate.sdk.validations.ValidationRequest;

public class ForgotPinHandler implements RequestOperation {
    private Activity activity;


    private ForgotPINRequest preRequest;

    /**
     * Package-private, like session and validator, so the callback classes can report through it.
     */
    Callback callback;

    Session session;
    ValidationRequest validator;
    private String tag = "ForgotPINHandler";

    public ForgotPinHandler(RequestBase request,  Callback callback, Session session, Activity activity) throws MintegrateException {
        this.session = session;
        // The cast runs before the null check, so a request of another type throws
        // ClassCastException here.
        this.preRequest =(ForgotPINRequest) request;
        this.callback = callback;
        this.activity = activity;
        // Session is not checked and may be null.
        checkNotNull(this.activity, this.preRequest, this.callback);
    }

    private void dismissValidator() {
        if(validator != null) {
            // Nulling after cancel turns repeated dismiss calls, such as cancel followed by
            // onDestroy, into no-ops.
            validator.cancel();
            validator = null;
        }
    }

    private void startValidation() {
        validator = new ValidationRequest(activity.getPackageName(), "FORGOT_PIN");
        validator.validate(new ForgotPinValidationCallback(this));
    }

    final void verifyMuid() {
        ForgetPinRequest mForgetPinRequest = new ForgetPinRequest();
        // Created before the call so the auth callback can hand it to onCompletion on success.
        BaseResponse baseResponse = new BaseResponse();
        mForgetPinRequest.setEmail(preRequest.getMuid());
        mForgetPinRequest.forgotPin(new ForgotPinAuthCallback(this, baseResponse));
    }

    @Override
    public void cancel() {
        dismissValidator();
    }

    @Override
    public void process(Object payload) {
        startValidation();
    }

    @Override
    public void checkNotNull(Object... args) throws MintegrateException {
        for (int i = 0; i < args.length; i++) {
            Object obj = args[i];
            if (obj == null)
                throw new MintegrateException("Object passed to Mintegrate SDK is null");
        }
    }

    @Override
    public void reset() {
        dismissValidator();
    }

    @Override
    public void onResume() {
        // NOP
    }

    @Override
    public void onDestroy() {
        dismissValidator();
    }
}
