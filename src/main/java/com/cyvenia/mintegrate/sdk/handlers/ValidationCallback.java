/*
 * Receives the server's update check for a TerminalUpdateManager and decides whether to start
 * downloads, finish with nothing to do, reject, or fail. Both outcomes clear the owner's validator
 * reference.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.responses.TMSResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.ErrorUtil;
import com.cyvenia.mintegrate.sdk.utils.SdkConfig;
import com.cyvenia.mintegrate.sdk.validations.TerminalUpgradeRequest;

class ValidationCallback implements TerminalUpgradeRequest.UpgradeListener {
    final TerminalUpdateManager owner;
    final boolean forceRefresh;

    ValidationCallback(TerminalUpdateManager aOwner,boolean refresh)
    {
        owner = aOwner;
        forceRefresh = refresh;
    }

    /**
     * A null response, or a code other than "200" or "201", is ignored without telling the
     * listener. Example: a first 200 with three groups and forceRefresh false queues the files and
     * sets tmsValidated, and a second 200 with data then fails.
     */
    @Override
    public void onSuccess(TMSResponse response, boolean logEnabled) {
        owner.tmsValidator = null;
        
        if(response != null)
        {
           String codeStr = response.getResponseCode();
           boolean updateRequired =
                   codeStr.equals(String.valueOf(200));

           boolean updateNotRequired = codeStr.equals(String.valueOf(201));

           if (updateRequired || updateNotRequired)
           {
               SdkConfig.setLoggingEnabled(logEnabled);
               int count = response.getData().size();

               owner.tmsResponse = response;

               if(owner.tmsValidated && updateRequired && count!=0)
               {
                   if(owner.listener != null)
                   {
                       owner.listener.onFailed(
                               ErrorUtil.createErrorHolder("TMS validation failed",0,45009));
                   }
               } else
               {
                   // Only a 200 with no groups sets noTmsData; a 201 with no groups finishes with
                   // the flag unchanged.
                   if(updateRequired && count==0)
                   {
                       owner.noTmsData = true;
                   }
                   
                   if(count == 0)
                   {
                       if(owner.listener != null)
                       {
                           owner.listener.onFinished(false,owner.noTmsData);
                       }

                   }else if(!forceRefresh || owner.tmsValidated || owner.hasOnlyCustomization(owner.tmsResponse))
                   {
                       // Reached when no forced refresh was asked, the manager was validated
                       // before, or the data holds only terminal settings; otherwise a forced
                       // refresh is rejected.
                       owner.queueFiles(response.getData());
                   }else
                   {
                       if(owner.listener != null)
                       {
                           owner.listener.onValidationRejected();
                       }
                   }

                   // Set only after queueFiles has already started the first download.
                   if(updateRequired && count != 0)
                   {
                       owner.tmsValidated = true;
                   }
               }
           }
        }
    }

    @Override
    public void onError(ErrorHolder holder) {
        owner.tmsValidator = null;
        owner.installService.cancel(true);
        if(owner.listener != null)
        {
            owner.listener.onFailed(holder);
        }

    }
}
