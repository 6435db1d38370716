/*
 * Converts a terminal-management JSON reply into a TMSResponse whose data map groups file entries
 * under their group's type string. Each group in the data array supplies a key, and each of its
 * files becomes a MerchantInfo whose setters carry the file's name, version, URL and optional mac.
 */
package com.cyvenia.mintegrate.sdk.deserializers;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cyvenia.mintegrate.core.models.MerchantInfo;
import com.cyvenia.mintegrate.core.responses.TMSResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TMSResponseDeserializer  implements JsonDeserializer {

    public TMSResponse deserializeTMSResponse(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        JsonObject jsonObject = json.getAsJsonObject();

        TMSResponse tmsResponse = new TMSResponse();

        tmsResponse.setResponseCode(jsonObject.get("responseCode").getAsString());

        // Unlike the other replies, errorMessage may be entirely absent here.
        if (jsonObject.has("errorMessage") && !jsonObject.get("errorMessage").isJsonNull())
            tmsResponse.setErrorMessage(jsonObject.get("errorMessage").getAsString());

        if (jsonObject.has("data") && !jsonObject.get("data").isJsonNull()) {

            JsonArray jsonArray = jsonObject.get("data").getAsJsonArray();

            for (int i = 0; i < jsonArray.size(); i++) {

                JsonObject iMerchantInfo = jsonArray.get(i).getAsJsonObject();
                // A group without a type, or with a null type, is keyed under the empty string.
                String merchantId = "";
                if (iMerchantInfo.has("type") && !iMerchantInfo.get("type").isJsonNull())
                    merchantId = iMerchantInfo.get("type").getAsString();

                // files is required for every group; a missing key throws a NullPointerException.
                JsonArray iFiles = iMerchantInfo.get("files").getAsJsonArray();
                List<MerchantInfo> dataFiles = new ArrayList<MerchantInfo>();

                for (int j = 0; j < iFiles.size(); j++) {

                    JsonObject iFile = iFiles.get(j).getAsJsonObject();
                    MerchantInfo dataFile = new MerchantInfo();

                    dataFile.setMerchantId(merchantId);
                    // The file fields reuse MerchantInfo setters: fileName goes to merchantName,
                    // fileVersion to terminalId, url to address and mac to phone. The first three
                    // are required.
                    dataFile.setMerchantName(iFile.get("fileName").getAsString());
                    dataFile.setTerminalId(iFile.get("fileVersion").getAsString());
                    dataFile.setAddress(iFile.get("url").getAsString());
                    if (iFile.has("mac") && !iFile.get("mac").isJsonNull())
                        dataFile.setPhone(iFile.get("mac").getAsString());

                    dataFiles.add(dataFile);
                }
                // put replaces an existing entry, so two groups with the same type, say "A", leave
                // only the second group's files under "A".
                tmsResponse.getData().put(merchantId, dataFiles);
            }
        }

        return tmsResponse;
    }

    /**
     * Gson entry point, delegating to the typed method.
     */
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return deserializeTMSResponse(json, typeOfT, context);
    }
}
