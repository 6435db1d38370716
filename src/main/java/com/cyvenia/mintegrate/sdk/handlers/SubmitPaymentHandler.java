/*
 * Payment handler built on ChipAndPinSubmitHandler: the constructor hands request, activity and
 * session to the superclass, installs the callback with setCallback, then passes activity, request
 * and callback to checkNotNull.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import android.app.Activity;

import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.requests.RequestBase;

public class SubmitPaymentHandler extends ChipAndPinSubmitHandler {

   private static final String TAG = "SubmitPaymentHandler";

    /**
     * The superclass constructor runs first, so it receives these arguments before checkNotNull
     * examines them.
     */
    public SubmitPaymentHandler(RequestBase request, Callback callback, Session session, Activity activity) throws MintegrateException {
        super(request,activity,session);
        setCallback(callback);
        checkNotNull(activity,request,callback);

    }
}
