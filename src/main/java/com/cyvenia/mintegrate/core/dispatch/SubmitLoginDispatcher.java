package com.cyvenia.mintegrate.core.dispatch;

import android.app.Activity;

import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.OperationRegistry;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.requests.SubmitLoginRequest;

/**
 * Entry point for login. It registers the request under the SubmitLoginOperation key.
 */
public class SubmitLoginDispatcher
{
    /**
     * Failed logins are reported through the callback using the 25000-range codes.
     */
    static public RequestOperation startLogin(SubmitLoginRequest request, Callback callback, Session session, Activity activity)
    {
        return OperationRegistry.start(SubmitLoginOperation.class, request, callback, session, activity);
    }
}
