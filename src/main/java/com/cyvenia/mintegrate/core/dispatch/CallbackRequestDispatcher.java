/*
 * Forwards a generic RequestBase, callback, session and activity to OperationRegistry.start, with
 * CallbackRequestHandler as the class key, and returns whatever RequestOperation the registry
 * produces.
 */
package com.cyvenia.mintegrate.core.dispatch;

import android.app.Activity;

import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.OperationRegistry;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.requests.RequestBase;

public class CallbackRequestDispatcher
{
    static public RequestOperation startRequest(RequestBase request, Callback callback, Session session, Activity activity)
    {
        return OperationRegistry.start(CallbackRequestHandler.class, request, callback, session, activity);
    }
}
