/*
 * Fetches user settings from the settings endpoint, sending the auth token as a header and parsing
 * the reply with a custom Gson deserializer. Each fetch raises retryCount. SettingsCallback uses
 * that count to cap EOF resends and resets it when a result arrives.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyvenia.mintegrate.core.responses.SettingsResponse;
import com.cyvenia.mintegrate.sdk.deserializers.SettingsResponseDeserializer;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.SdkConfig;

import retrofit.converter.GsonConverter;

public class SettingsRequest extends ApiRequest {

    int retryCount;
    private String authToken;

    public interface SettingsListener {
        void onSuccess(SettingsResponse settingsResponse);
        void onError(ErrorHolder errorHolder);
    }

    public SettingsRequest(String authToken){

        super(SdkConfig.getDeviceId(), "/settings/v1/user");

        this.retryCount = 0;
        this.authToken = authToken;

        // The converter handed to the base request parses SettingsResponse with
        // SettingsResponseDeserializer instead of Gson's default field mapping. It is set in the
        // constructor, so it is in place before any fetch builds the adapter.
        Gson customGson = new GsonBuilder().registerTypeAdapter(SettingsResponse.class, new SettingsResponseDeserializer()).create();

        converter = new GsonConverter(customGson);
    }

    public void fetchSettings(final SettingsListener listener) {

        if(SdkConfig.isSandboxMode()) {
            mockMode = true;
        }
        putHeader("X-AuthToken", authToken);

        buildAdapter();

        MintegrateApis.SettingsApi service = getRestAdapter().create(MintegrateApis.SettingsApi.class);

        retryCount++;

        service.getUserSettings(new SettingsCallback(this, listener));

    }
}
