/*
 * Receives the transaction detail fetch result for a TransactionDetailsHandler: success stores the
 * response and calls process, which delivers it, and failure posts the error to the handler's
 * callback.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.GetTransactionDetailsResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.TransactionDetailsRequest;

class TransactionDetailsCallback implements TransactionDetailsRequest.TransactionDetailsListener
{
    final TransactionDetailsHandler owner;

    TransactionDetailsCallback(TransactionDetailsHandler aOwner)
    {
        owner=aOwner;
    }

    @Override
    public void onSuccess(GetTransactionDetailsResponse response)
    {
        // The response is stored first, because process in the Completed state passes
        // owner.response to the callback.
        owner.response = response;
        owner.process(null);
    }

    @Override
    public void onError(ErrorHolder holder)
    {
        // The origin is marked as other, while ValidationResponseCallback marks failures as coming
        // from the access control server; the owner's state is left at Completed.
        MintegrateError.postErrorMessage
                (owner.callback,
                        owner.session,
                        holder.getInternalError(),
                        holder.getInternalErrorMessage(),
                        holder.getExternalError(),
                        0,
                        MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER);
    }

}
