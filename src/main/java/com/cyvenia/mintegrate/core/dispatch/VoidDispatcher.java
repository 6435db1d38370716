package com.cyvenia.mintegrate.core.dispatch;

import android.app.Activity;

import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.OperationRegistry;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.requests.SubmitVoidRequest;

/**
 * Entry point for voiding a transaction. It registers the request under the SubmitVoidOperation key.
 */
public class VoidDispatcher
{
    /**
     * The returned operation handle comes straight from the registry and is not inspected here.
     */
    static public RequestOperation startVoid(SubmitVoidRequest request, Callback callback, Session session, Activity activity)
    {
        return OperationRegistry.start(SubmitVoidOperation.class, request, callback, session, activity);
    }
}
