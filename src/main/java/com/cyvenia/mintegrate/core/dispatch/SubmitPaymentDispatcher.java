/*
 * Forwards a SubmitPaymentRequest with its callback, session and activity to
 * OperationRegistry.start and returns the RequestOperation it yields.
 */
package com.cyvenia.mintegrate.core.dispatch;

import android.app.Activity;

import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.OperationRegistry;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.requests.SubmitPaymentRequest;

/**
 * Entry point for card-present payments. It registers under the SubmitPaymentOperation key.
 */
public class SubmitPaymentDispatcher
{
    /**
     * Nothing is checked here, so a null request or callback reaches the registry as is.
     */
    static public RequestOperation startPayment(SubmitPaymentRequest request, Callback callback, Session session, Activity activity)
    {
        return OperationRegistry.start(SubmitPaymentOperation.class, request, callback, session, activity);
    }
}
