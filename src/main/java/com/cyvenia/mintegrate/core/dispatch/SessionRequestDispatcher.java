package com.cyvenia.mintegrate.core.dispatch;

import android.app.Activity;

import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.OperationRegistry;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.requests.RequestBase;

/**
 * Routes a generic RequestBase to PrintReceiptOperation and does no checks of its own.
 */
public class SessionRequestDispatcher
{
    /**
     * Arguments are forwarded in the same order every dispatcher uses: request, callback, session,
     * activity.
     */
    static public RequestOperation startRequest(RequestBase request, Callback callback, Session session, Activity activity)
    {
        return OperationRegistry.start(PrintReceiptOperation.class, request, callback, session, activity);
    }
}
