/*
 * Converts a key-injection JSON reply into a KeyInjectionResponse. When a loadFiles object is
 * present, seven of its Base64 fields are decoded and re-encoded as hex strings. They are stored
 * on one ServerProfile, which is placed in a one-element list on the response.
 */
package com.cyvenia.mintegrate.sdk.deserializers;

import android.util.Base64;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;
import com.cyvenia.mintegrate.core.responses.KeyInjectionResponse;
import com.cyvenia.mintegrate.sdk.dto.ServerProfile;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class KeyInjectionResponseDeserializer implements JsonDeserializer {

    public KeyInjectionResponse deserializeKeyInjectionResponse(JsonElement json, Type typeOfT, JsonDeserializationContext context)
    {
        KeyInjectionResponse iKeyInjectionResponse = new KeyInjectionResponse();

        JsonObject jsonObject = json.getAsJsonObject();
        // responseCode must be present, and the errorMessage key must exist even if null; an
        // absent key throws a NullPointerException.
        iKeyInjectionResponse.setResponseCode(jsonObject.get("responseCode").getAsString());

        if (!jsonObject.get("errorMessage").isJsonNull())
            iKeyInjectionResponse.setErrorMessage(jsonObject.get("errorMessage").getAsString());

        if (jsonObject.has("loadFiles") && !jsonObject.get("loadFiles").isJsonNull())
        {
            JsonObject iLoadFile = jsonObject.get("loadFiles").getAsJsonObject();
            if (iLoadFile != null)
            {
                ArrayList<ServerProfile> keyInjections = new ArrayList<ServerProfile>();
                ServerProfile serverProfile = new ServerProfile();
                // All seven keys are required; a missing one throws a NullPointerException. They
                // land in setters whose names differ from the keys (for example hsm_crt goes to
                // setHost), so readers of ServerProfile must use this exact mapping.
                serverProfile.setApiSecret(decodeBase64(iLoadFile.get("dukpt_pin_0001_tr31").getAsString()));
                serverProfile.setRegion(decodeBase64(iLoadFile.get("dukpt_pin_iksn_0001_txt").getAsString()));
                serverProfile.setToken(decodeBase64(iLoadFile.get("dukpt_sred_0001_tr31").getAsString()));
                serverProfile.setMode(decodeBase64(iLoadFile.get("dukpt_sred_iksn_0001_txt").getAsString()));
                serverProfile.setHost(decodeBase64(iLoadFile.get("hsm_crt").getAsString()));
                serverProfile.setName(decodeBase64(iLoadFile.get("kbpk_0001_rsa").getAsString()));
                serverProfile.setApiKey(decodeBase64(iLoadFile.get("kbpk_0001_rsa_sig").getAsString()));
                keyInjections.add(serverProfile);
                iKeyInjectionResponse.setKeyInjections(keyInjections);
            }
        }

        return iKeyInjectionResponse;
    }

    /**
     * Base64 text is decoded with Android's DEFAULT flags and the bytes are returned as hex. For
     * example "AQI=" decodes to bytes 01 02 and yields their two-digit hex pairs. Malformed Base64
     * makes Base64.decode throw IllegalArgumentException.
     */
    public String decodeBase64(String content)
    {
        byte[] data = Base64.decode(content.getBytes(), Base64.DEFAULT);
        return HexUtils.toHexString(data);
    }

    /**
     * Gson entry point, delegating to the typed method.
     */
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return deserializeKeyInjectionResponse(json, typeOfT, context);
    }
}
