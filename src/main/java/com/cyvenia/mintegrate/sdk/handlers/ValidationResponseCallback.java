/*
 * Receives the access check result for a TransactionDetailsHandler: a 200 moves the handler on to
 * fetching details, and an error is posted to the handler's callback, marked as coming from the
 * access control server.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.ValidationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.ValidationRequest;

class ValidationResponseCallback implements ValidationRequest.ValidationListener
{
    final TransactionDetailsHandler owner;

    ValidationResponseCallback(TransactionDetailsHandler aOwner)
    {
        owner = aOwner;
    }

    @Override
    public void onSuccess(ValidationResponse response)
    {

        // The code is parsed as an integer, so a non-numeric code throws NumberFormatException,
        // and any number other than 200 ends the flow without a callback.
        int responseCode = Integer.valueOf(response.getResponseCode());

        if(responseCode == 200)
        {

            // Advancing the state before process is what starts the detail fetch.
            owner.state= TransactionDetailsHandler.TransactionDetailsState.WaitingForTransactionDetail;
            owner.process(null);

        }

    }

    @Override
    public void onError(ErrorHolder holder)
    {
        MintegrateError.postErrorMessage
                (owner.callback,
                        owner.session,
                        holder.getInternalError(),
                        holder.getInternalErrorMessage(),
                        holder.getExternalError(),
                        0,
                        MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_ACCESS_CONTROL_SERVER);

    }
}
