/*
 * Adapts the core Callback interface to a ChipAndPinSubmitHandler: a completed request goes to its
 * completeSubmission and an error goes to its notifyError, each with the session that produced it.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.BaseResponse;

class SessionCallbackAdapter implements Callback {
    final ChipAndPinSubmitHandler owner;

    SessionCallbackAdapter(ChipAndPinSubmitHandler aOwner) {
        owner = aOwner;
    }

    @Override
    public void onCompletion(Session session, BaseResponse response)
    {
        owner.completeSubmission(session, response);
    }

    @Override
    public void onError(Session session, MintegrateError.Error error)
    {
        owner.notifyError(session,error);
    }
}
