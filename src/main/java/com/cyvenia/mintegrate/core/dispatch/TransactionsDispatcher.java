/*
 * Starts a GetTransactionsRequest by forwarding it, its callback, session and activity to
 * OperationRegistry.start under the empty TransactionsHandler interface key, and returns the
 * registry's RequestOperation.
 */
package com.cyvenia.mintegrate.core.dispatch;

import android.app.Activity;

import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.OperationRegistry;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.requests.GetTransactionsRequest;

public class TransactionsDispatcher
{
    static public RequestOperation startTransactions(GetTransactionsRequest request, Callback callback, Session session, Activity activity)
    {
        return OperationRegistry.start(TransactionsHandler.class, request, callback, session, activity);
    }
}
