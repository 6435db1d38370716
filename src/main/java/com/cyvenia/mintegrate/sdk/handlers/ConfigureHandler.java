/*
 * Stores signature-verification settings from a configure request in shared preferences, then
 * reports completion to the caller. The constructor captures the request, callback, session and
 * activity context. process does the work in its single handled state: it encrypts the PIN before
 * saving it and saves the enable flag only when it is set. No network or reader work is involved,
 * so completion is reported synchronously inside process.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import android.app.Activity;
import android.content.Context;

import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.dispatch.RequestOperation;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.requests.ConfigureRequest;
import com.cyvenia.mintegrate.core.requests.RequestBase;
import com.cyvenia.mintegrate.sdk.utils.CipherProvider;
import com.cyvenia.mintegrate.sdk.utils.SharedPreferencesUtil;

/**
 * Configures the SDK for all the common setting used by it
 */
public class ConfigureHandler implements RequestOperation {
    private static final String TAG = "ConfigureHandler";
    private ConfigureState state = ConfigureState.Initial;
    private ConfigureRequest preRequest;
    private Context context;
    private Callback callback;
    private Session sdkBase;


    public ConfigureHandler(RequestBase request, Callback callback, Session session, Activity activity) throws MintegrateException {
        // The cast runs before the null check, so a null request passes the cast and is rejected
        // by checkNotNull.
        this.preRequest = (ConfigureRequest) request;
        // Any null among request, callback or activity aborts construction; the session is not
        // checked.
        checkNotNull(request, callback, activity);
        state = ConfigureState.Initial;
        this.callback = callback;
        sdkBase = session;
        context = activity;
    }

    @Override
    public void cancel() {
    }

    @Override
    public void process(Object payload) {
        // Only Initial has a branch and no shown code moves state elsewhere, so each call to
        // process saves the settings again and calls onCompletion again.
        switch (state) {
            case Initial:
                // A null or empty PIN leaves any previously saved PIN as it is.
                if ((preRequest.getSignatureVerificationPIN() != null) && (!preRequest.getSignatureVerificationPIN().isEmpty()))
                    SharedPreferencesUtil.savePin(CipherProvider.getInstance().encrypt(preRequest.getSignatureVerificationPIN()), this.context);
                // The flag is a nullable object, so null means the stored status is left
                // untouched.
                if (preRequest.isEnableSignatureVerification() != null) {
                    SharedPreferencesUtil.saveSignatureStatus(preRequest.isEnableSignatureVerification(), this.context);
                }
                // No response object is built; the callback receives null.
                callback.onCompletion(sdkBase, null);
                break;

        }
    }

    @Override
    public void checkNotNull(Object... args) throws MintegrateException {
        // Throws on the first null found; an empty argument list passes.
        for (int i = 0; i < args.length; i++) {
            Object obj = args[i];
            if (obj == null) {
                throw new MintegrateException("Object passed to Mintegrate SDK is null");
            }
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    enum ConfigureState {
        Initial, Completed, Cancelled
    }
}
