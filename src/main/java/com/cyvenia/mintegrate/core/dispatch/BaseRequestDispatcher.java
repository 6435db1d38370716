/*
 * Starts a generic RequestBase by handing it, with its callback, session and activity, to
 * OperationRegistry.start keyed by the BaseRequestHandler class, and returns the registry's
 * RequestOperation unchanged.
 */
package com.cyvenia.mintegrate.core.dispatch;

import android.app.Activity;

import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.OperationRegistry;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.requests.RequestBase;

public class BaseRequestDispatcher
{
    static public RequestOperation startRequest(RequestBase request, Callback callback, Session session, Activity activity)
    {
        return OperationRegistry.start(BaseRequestHandler.class, request, callback, session, activity);
    }
}
