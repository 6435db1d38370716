/*
 * Passes a generic RequestBase and its callback, session and activity straight to
 * OperationRegistry.start under the BaseRequestWithActivityHandler class key, adds no checks, and
 * returns the resulting RequestOperation.
 */
package com.cyvenia.mintegrate.core.dispatch;

import android.app.Activity;

import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.OperationRegistry;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.requests.RequestBase;

public class BaseRequestWithActivityDispatcher
{
    static public RequestOperation startRequest(RequestBase request, Callback callback, Session session, Activity activity)
    {
        return OperationRegistry.start(BaseRequestWithActivityHandler.class, request, callback, session, activity);
    }
}
