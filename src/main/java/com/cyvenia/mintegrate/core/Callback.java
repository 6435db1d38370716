/*
 * Listener for how an operation ends: either a completion response or an error, each delivered
 * with its session.
 */
package com.cyvenia.mintegrate.core;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.BaseResponse;

public interface Callback {
    void onCompletion(Session session, BaseResponse baseResponse);

    void onError(Session session, MintegrateError.Error error);
}
