/*
 * Passes a SubmitRefundRequest, callback, session and activity unchanged to
 * OperationRegistry.start and returns its RequestOperation.
 */
package com.cyvenia.mintegrate.core.dispatch;

import android.app.Activity;

import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.OperationRegistry;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.requests.SubmitRefundRequest;

/**
 * Entry point for refunds. It registers under the SubmitRefundOperation key.
 */
public class SubmitRefundDispatcher
{
    /**
     * No argument is validated here; nulls are forwarded to the registry untouched.
     */
    static public RequestOperation startRefund(SubmitRefundRequest request, Callback callback, Session session, Activity activity)
    {
        return OperationRegistry.start(SubmitRefundOperation.class, request, callback, session, activity);
    }
}
