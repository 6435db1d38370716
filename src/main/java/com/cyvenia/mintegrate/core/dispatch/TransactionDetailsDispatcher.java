/*
 * Starts a GetTransactionDetailsRequest by handing it, with its callback, session and activity, to
 * OperationRegistry.start keyed by the empty TransactionDetailsHandler interface, and returns the
 * resulting RequestOperation.
 */
package com.cyvenia.mintegrate.core.dispatch;

import android.app.Activity;

import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.OperationRegistry;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.requests.GetTransactionDetailsRequest;

public class TransactionDetailsDispatcher
{
    static public RequestOperation startTransactionDetails(GetTransactionDetailsRequest request, Callback callback, Session session, Activity activity)
    {
        return OperationRegistry.start(TransactionDetailsHandler.class, request, callback, session, activity);
    }
}
