/*
 * Starts a configure request: the ConfigureRequest and its callback, session and activity go
 * unchanged to OperationRegistry.start keyed by ConfigureHandler, and the RequestOperation it
 * returns is passed back.
 */
package com.cyvenia.mintegrate.core.dispatch;

import android.app.Activity;

import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.OperationRegistry;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.requests.ConfigureRequest;

public class ConfigureDispatcher
{
    static public RequestOperation startConfigure(ConfigureRequest request, Callback callback, Session session, Activity activity)
    {
        return OperationRegistry.start(ConfigureHandler.class, request, callback, session, activity);
    }
}
