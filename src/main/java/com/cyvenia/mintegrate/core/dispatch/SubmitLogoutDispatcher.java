/*
 * Hands a SubmitLogoutRequest and activity to OperationRegistry.start keyed by LogoutOperation,
 * using the overload that takes no callback or session.
 */
package com.cyvenia.mintegrate.core.dispatch;

import android.app.Activity;

import com.cyvenia.mintegrate.core.OperationRegistry;
import com.cyvenia.mintegrate.core.requests.SubmitLogoutRequest;

public class SubmitLogoutDispatcher
{
    static public RequestOperation startLogout(SubmitLogoutRequest request, Activity activity)
    {
        return OperationRegistry.start(LogoutOperation.class, request, activity);
    }
}
