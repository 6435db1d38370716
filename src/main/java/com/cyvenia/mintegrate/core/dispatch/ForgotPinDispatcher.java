/*
 * Starts a ForgotPINRequest by passing it, its callback, session and activity to
 * OperationRegistry.start under the ForgotPinHandler class key, and returns the registry's
 * RequestOperation.
 */
package com.cyvenia.mintegrate.core.dispatch;

import android.app.Activity;

import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.OperationRegistry;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.requests.ForgotPINRequest;

public class ForgotPinDispatcher
{
    static public RequestOperation startForgotPin(ForgotPINRequest request, Callback callback, Session session, Activity activity)
    {
        return OperationRegistry.start(ForgotPinHandler.class, request, callback, session, activity);
    }
}
