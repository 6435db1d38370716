package com.cyvenia.mintegrate.core.dispatch;

import android.app.Activity;

import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.OperationRegistry;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.requests.SubmitVTPaymentRequest;

/**
 * Entry point for a VT payment. It hands the request to the registry under the VTPaymentOperation
 * key.
 */
public class VtPaymentDispatcher
{
    /**
     * Returns whatever operation handle the registry produces for this request.
     */
    static public RequestOperation startVtPayment(SubmitVTPaymentRequest request, Callback callback, Session session, Activity activity)
    {
        return OperationRegistry.start(VTPaymentOperation.class, request, callback, session, activity);
    }
}
