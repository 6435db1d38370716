/*
 * Handles the server's reply to a key download on behalf of a KeyInjectionHandler, reading and
 * writing that owner's package fields keyValidator, remoteService and listener. Both callbacks
 * clear keyValidator first. Only the first ServerProfile in the reply is used. It must have all
 * seven fields present before they are passed to remoteService; otherwise remoteService receives a
 * MIURAError and the listener receives an ErrorHolder.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.core.responses.KeyInjectionResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.dto.ServerProfile;
import com.cyvenia.mintegrate.sdk.validations.KeyInjectionRequest;

import java.util.List;

/**
 * Receives the response for the request to download the keys.
 */
class KeyInjectionListener implements KeyInjectionRequest.KeyInjectionListener{
    final KeyInjectionHandler owner;

    KeyInjectionListener(KeyInjectionHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(KeyInjectionResponse result) {
        // Clearing the owner's reference marks the request as finished.
        owner.keyValidator = null;
        if(result == null){
            // A null result ends here without notifying remoteService or the listener.
            return;
        }

        if(result.getKeyInjections() == null || result.getKeyInjections().size() == 0){
            //Server response not found
            owner.reportMissingFiles();
            return;
        }

        try {
            List<ServerProfile> keySet = result.getKeyInjections();
            String host = keySet.get(0).getHost();
            String name = keySet.get(0).getName();
            String apiKey = keySet.get(0).getApiKey();
            String apiSecret = keySet.get(0).getApiSecret();
            String region = keySet.get(0).getRegion();
            String token = keySet.get(0).getToken();
            String mode = keySet.get(0).getMode();

            //Make sure all components are available
            if( host == null || name == null || apiKey == null ||
                    apiSecret == null || region == null || token == null || mode == null ){
                MIURAError miuraError = new MIURAError();
                miuraError.setErrorCode(2001);
                miuraError.setErrorMessage("The required files are not found in the device. Try factory reset.");
                // The failure goes both ways: remoteService gets all-null fields with error 2001,
                // and the listener gets external error 45008. The internal code is parsed from the
                // response code, or is 0 when there is none.
                owner.remoteService.onServerResponse(null, null, null, null, null, null, null, miuraError);
                ErrorHolder error = new ErrorHolder();
                error.setInternalErrorMessage(result.getErrorMessage());
                error.setInternalError(result.getResponseCode() != null ? Integer.valueOf(result.getResponseCode()) : 0);
                error.setExternalError(45008);
                owner.listener.onInjectionError(error);
                return;
            }

            // On success the error argument is null, which is how remoteService tells the two
            // outcomes apart.
            owner.remoteService.onServerResponse(host, name, apiKey, apiSecret, region, token, mode, null);
        }catch (IndexOutOfBoundsException ie){
            owner.reportMissingFiles();
        }
    }

    @Override
    public void onError(ErrorHolder error) {
        // The ErrorHolder's internal code and message are copied into a MIURAError, so
        // remoteService and the listener both learn of the failure.
        owner.keyValidator = null;
        MIURAError miuraError = new MIURAError();
        miuraError.setErrorCode(error.getInternalError());
        miuraError.setErrorMessage(error.getInternalErrorMessage());
        owner.remoteService.onServerResponse(null, null, null, null, null, null, null, miuraError);
        owner.listener.onInjectionError(error);
    }
}
