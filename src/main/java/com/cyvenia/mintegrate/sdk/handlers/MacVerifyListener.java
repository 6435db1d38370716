/*
 * Receives a MAC verification result for a TerminalUpdateManager: either outcome first closes the
 * owner's verify service, then success reports the update finished and failure reports an error
 * holder to the owner's listener.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.services.MiuraVerifyMACService;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;

class MacVerifyListener implements MiuraVerifyMACService.MiuraVerifyMacServiceListener {
    final TerminalUpdateManager owner;

    MacVerifyListener(TerminalUpdateManager aOwner)
    {
        owner = aOwner;
    }

    @Override
    public void onCardReaderConnected()
    {

    }

    @Override
    public void onComplete()
    {
       owner.verifyService.closeService();
       owner.listener.onFinished(true,owner.noTmsData);
    }

    @Override
    public void onError(MIURAError error)
    {
        owner.verifyService.closeService();
        if(owner.listener != null)
        {
            ErrorHolder holder = new ErrorHolder();

            // The reader's own code and message go in the internal fields, and 45003 is the
            // external code, the same one the manager's own onError reports.
            holder.setInternalError(error.getErrorCode());
            holder.setInternalErrorMessage(error.getErrorMessage());
            holder.setExternalError(45003);

            owner.listener.onFailed(holder);
        }
    }
}
