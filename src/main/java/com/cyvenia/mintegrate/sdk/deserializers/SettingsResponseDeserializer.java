/*
 * Converts a settings JSON reply into a SettingsResponse holding one UserSetting per element of
 * the settings array. Type and subType strings are matched case-insensitively against the enum
 * constants' toString() values. Unmatched strings fall back to UNKNOW. The value is then read
 * according to the type just parsed, so type parsing must stay ahead of value reading.
 */
package com.cyvenia.mintegrate.sdk.deserializers;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cyvenia.mintegrate.core.models.UserSetting;
import com.cyvenia.mintegrate.core.responses.SettingsResponse;

import java.lang.reflect.Type;

public class SettingsResponseDeserializer implements JsonDeserializer {

    public SettingsResponse deserializeSettingsResponse(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        JsonObject jsonObject = json.getAsJsonObject();

        SettingsResponse settingsResponse = new SettingsResponse();

        // responseCode and the errorMessage key must both be present; a null errorMessage value is
        // allowed, a missing key throws.
        settingsResponse.setResponseCode(jsonObject.get("responseCode").getAsString());
        if (!jsonObject.get("errorMessage").isJsonNull())
            settingsResponse.setErrorMessage(jsonObject.get("errorMessage").getAsString());

        // The settings key must exist and hold an array; each element must be a JSON object.
        JsonArray iUserSettings = jsonObject.get("settings").getAsJsonArray();
        for (int i = 0; i < iUserSettings.size(); i++) {

            JsonObject iUserSetting = iUserSettings.get(i).getAsJsonObject();
            // A new UserSetting is made per element and appended even if every field is absent.
            UserSetting userSetting = new UserSetting();
            if (iUserSetting.has("property") && !iUserSetting.get("property").isJsonNull())
                userSetting.setProperty(iUserSetting.get("property").getAsString());
            if (iUserSetting.has("enabled") && !iUserSetting.get("enabled").isJsonNull())
                userSetting.setEnabled(iUserSetting.get("enabled").getAsBoolean());
            if (iUserSetting.has("type") && !iUserSetting.get("type").isJsonNull()) {
                String userSettingType = iUserSetting.get("type").getAsString();
                // compareToIgnoreCase returning 0 means equal ignoring case, so "numeric" matches
                // NUMERIC when its toString() is "NUMERIC". Anything unmatched, such as "date",
                // becomes UNKNOW.
                if (userSettingType.compareToIgnoreCase(UserSetting.Type.NUMERIC.toString()) == 0)
                    userSetting.setType(UserSetting.Type.NUMERIC);
                else if (userSettingType.compareToIgnoreCase(UserSetting.Type.BOOLEAN.toString()) == 0)
                    userSetting.setType(UserSetting.Type.BOOLEAN);
                else if (userSettingType.compareToIgnoreCase(UserSetting.Type.TEXT.toString()) == 0)
                    userSetting.setType(UserSetting.Type.TEXT);
                else
                    userSetting.setType(UserSetting.Type.UNKNOW);
            }
            if (iUserSetting.has("subType") && !iUserSetting.get("subType").isJsonNull()) {
                String userSettingSubType = iUserSetting.get("subType").getAsString();
                // Same matching for subType: unrecognised strings become SubType.UNKNOW.
                if (userSettingSubType.compareToIgnoreCase(UserSetting.SubType.PERCENTAGE.toString()) == 0)
                    userSetting.setSubType(UserSetting.SubType.PERCENTAGE);
                else if (userSettingSubType.compareToIgnoreCase(UserSetting.SubType.AMOUNT.toString()) == 0)
                    userSetting.setSubType(UserSetting.SubType.AMOUNT);
                else
                    userSetting.setSubType(UserSetting.SubType.UNKNOW);
            }
            if (iUserSetting.has("value") && !iUserSetting.get("value").isJsonNull()) {
                // The switch relies on the type set above; if no type was set and getType()
                // returns null, switching on it throws a NullPointerException.
                switch (userSetting.getType()){
                    case NUMERIC:
                        // All three subtype branches store the raw string, so percentage and
                        // amount values are not converted here.
                        if(userSetting.getSubType() == UserSetting.SubType.PERCENTAGE)
                            userSetting.setValue(iUserSetting.get("value").getAsString());
                        else if(userSetting.getSubType() == UserSetting.SubType.AMOUNT)
                            userSetting.setValue(iUserSetting.get("value").getAsString());
                        else
                            userSetting.setValue(iUserSetting.get("value").getAsString());
                        break;
                    case BOOLEAN:
                        // Boolean settings store a Boolean, while numeric and text settings store
                        // Strings, so consumers must check the type before casting the value.
                        userSetting.setValue(iUserSetting.get("value").getAsBoolean());
                        break;
                    case TEXT:
                        userSetting.setValue(iUserSetting.get("value").getAsString());
                        break;
                    // UNKNOW-typed settings keep no value even when the JSON supplies one.
                    default:
                        break;
                }
            }
            if (iUserSetting.has("editAllowed") && !iUserSetting.get("editAllowed").isJsonNull())
                userSetting.setEditAllowed(iUserSetting.get("editAllowed").getAsBoolean());

            // Appends through the list returned by getUserSettings(), keeping the array's order.
            settingsResponse.getUserSettings().add(userSetting);
        }

        return settingsResponse;
    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return deserializeSettingsResponse(json, typeOfT, context);
    }
}
