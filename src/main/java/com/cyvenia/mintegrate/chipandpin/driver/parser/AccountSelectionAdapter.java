/*
 * Converts a Gson JSON tree into an AccountSelectionConfig by reading the "accountSelection"
 * object, and returns null when that key is missing. Three optional arrays fill separate lists:
 * "cardConfig" entries become application configs, "lineIds" entries become categories of
 * name/value items, and "keyIds" entries become sections of account items. "version" becomes the
 * title. Every field is guarded by a has() check, so an absent key leaves its setter uncalled, but
 * a member of the wrong JSON type makes Gson throw a runtime exception out of the method.
 */
package com.cyvenia.mintegrate.chipandpin.driver.parser;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cyvenia.mintegrate.chipandpin.driver.dto.AccountSelectionConfig;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Deserializes the account selection configuration from JSON
 * and wraps it in a POJO
 */
public class AccountSelectionAdapter implements JsonDeserializer {
    /**
     * Gson calls this for the type it was registered against; all of the work is done in
     * parseConfig.
     */
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return parseConfig(json, typeOfT, context);
    }

    /**
     * Example: {"accountSelection":{"version":"2"}} gives a config whose title is "2" with no
     * lists set, while {} gives null. A json that is not an object makes getAsJsonObject throw.
     */
    public AccountSelectionConfig parseConfig(JsonElement json, Type typeOfT, JsonDeserializationContext context){
        AccountSelectionConfig config = new AccountSelectionConfig();
        JsonObject object = json.getAsJsonObject();

        // The config built above is discarded, so callers must handle a null result.
        if(!object.has("accountSelection")) config = null;
        else {
            JsonObject accountObject = object.getAsJsonObject("accountSelection");
            // "version" is stored through setTitle; no separate version field is set here.
            if (accountObject.has("version"))
                config.setTitle(accountObject.get("version").getAsString());

            if (accountObject.has("cardConfig")) {
                // Each array element must be a JSON object; a bare string element throws from
                // getAsJsonObject.
                JsonArray applicationArray = accountObject.getAsJsonArray("cardConfig");
                ArrayList<AccountSelectionConfig.ApplicationConfig> applicationConfigs = new ArrayList<>();

                //actual application array parsing
                for (int i = 0; i < applicationArray.size(); i++) {
                    JsonObject singleObject = applicationArray.get(i).getAsJsonObject();
                    AccountSelectionConfig.ApplicationConfig applicationConfig = new AccountSelectionConfig.ApplicationConfig();
                    if (singleObject.has("AID")) {

                        // Every AID element is read as a string and wrapped in its own Identifier,
                        // keeping array order, and the list is stored with setTags.
                        JsonArray identifiersObject = singleObject.getAsJsonArray("AID");
                        ArrayList<AccountSelectionConfig.Identifier> identifiers = new ArrayList<>();

                        for(int j = 0; j < identifiersObject.size(); j++){
                            AccountSelectionConfig.Identifier identifier = new AccountSelectionConfig.Identifier();
                            identifier.setValue(identifiersObject.get(j).getAsString());
                            identifiers.add(identifier);
                        }
                        //end of identifiers parsing
                        applicationConfig.setTags(identifiers);
                    }

                    if (singleObject.has("BIN-RANGE")){
                        JsonArray binObject = singleObject.getAsJsonArray("BIN-RANGE");
                        ArrayList<AccountSelectionConfig.ConfigOption> configOptions = new ArrayList<>();

                        for (int k = 0; k < binObject.size(); k++){

                            // Each BIN-RANGE entry becomes one ConfigOption whose text is the
                            // minimum and whose code is the maximum; an entry with neither key
                            // still adds an empty option.
                            JsonObject configObject = binObject.get(k).getAsJsonObject().getAsJsonObject();
                            AccountSelectionConfig.ConfigOption configOption = new AccountSelectionConfig.ConfigOption();

                            if (configObject.has("BIN-MinRange")){
                                configOption.setText(configObject.get("BIN-MinRange").getAsString());
                            }

                            if (configObject.has("BIN-MaxRange")){
                                configOption.setCode(configObject.get("BIN-MaxRange").getAsString());
                            }
                            configOptions.add(configOption);
                        }
                        applicationConfig.setOptions(configOptions);
                    }

                    //more properties of the application config
                    if (singleObject.has("lineConfigId")) {
                        // On an application, lineConfigId is stored with setAid and keyConfigId
                        // with setLabel.
                        applicationConfig.setAid(singleObject.get("lineConfigId").getAsString());
                    }

                    if (singleObject.has("keyConfigId")) {
                        applicationConfig.setLabel(singleObject.get("keyConfigId").getAsString());
                    }

                    // An element with none of the known keys is still added as an empty
                    // ApplicationConfig, so the list length always equals the array length.
                    applicationConfigs.add(applicationConfig);
                }
                config.setApplications(applicationConfigs);
            }

            //extract line configs
            if (accountObject.has("lineIds")) {
                // Each lineIds entry becomes a Category titled by lineConfigId, with comment
                // stored as its code and its lineConfig items as name/value pairs taken from line
                // and lineIndex.
                JsonArray readerArray = accountObject.getAsJsonArray("lineIds");
                ArrayList<AccountSelectionConfig.Category> readerCategories = new ArrayList<>();

                for (int i = 0; i < readerArray.size(); i++) {
                    AccountSelectionConfig.Category readerCategory = new AccountSelectionConfig.Category();
                    JsonObject singleObject = readerArray.get(i).getAsJsonObject();

                    if (singleObject.has("lineConfigId")) {
                        readerCategory.setTitle(singleObject.get("lineConfigId").getAsString());
                    }

                    if (singleObject.has("comment")) {
                        readerCategory.setCode(singleObject.get("comment").getAsString());
                    }

                    //for line config
                    if (singleObject.has("lineConfig")) {
                        ArrayList<AccountSelectionConfig.NameValue> lineConfigs = new ArrayList<>();
                        JsonArray readerConfigObject = singleObject.getAsJsonArray("lineConfig");

                        for(int j = 0; j < readerConfigObject.size(); j++){
                            JsonObject objectLine = readerConfigObject.get(j).getAsJsonObject();
                            AccountSelectionConfig.NameValue nameValue = new AccountSelectionConfig.NameValue();
                            if(objectLine.has("line")){
                                nameValue.setName(objectLine.get("line").getAsString());
                            }

                            if (objectLine.has("lineIndex")){
                                nameValue.setValue( objectLine.get("lineIndex").getAsString());
                            }
                            // Items are added even when both keys are missing, so positions stay
                            // aligned with the JSON array.
                            lineConfigs.add(nameValue);
                        }
                        readerCategory.setItems(lineConfigs);
                    }

                    readerCategories.add(readerCategory);
                }
                //set the line config objects
                config.setCategories(readerCategories);
            }

            //extract keys data
            if (accountObject.has("keyIds")){
                ArrayList<AccountSelectionConfig.Section> sections = new ArrayList<>();
                // Each keyIds entry becomes a Section titled by keyConfigId, with comment as its
                // code and its keyConfig items as AccountItems.
                JsonArray sectionsArray = accountObject.getAsJsonArray("keyIds");

                for (int k = 0; k < sectionsArray.size(); k++){
                    AccountSelectionConfig.Section section = new AccountSelectionConfig.Section();

                    JsonObject singleObject = sectionsArray.get(k).getAsJsonObject();
                    if (singleObject.has("keyConfigId")){
                        section.setTitle(singleObject.get("keyConfigId").getAsString());
                    }

                    if(singleObject.has("comment")){
                        section.setCode(singleObject.get("comment").getAsString());
                    }

                    if (singleObject.has("keyConfig")){
                        JsonArray accountItemsArray = singleObject.getAsJsonArray("keyConfig");
                        ArrayList<AccountSelectionConfig.AccountItem> sectionItems = new ArrayList<>();

                        for (int j = 0; j < accountItemsArray.size(); j++){
                            AccountSelectionConfig.AccountItem accountItem = new AccountSelectionConfig.AccountItem();
                            JsonObject singleItemObject = accountItemsArray.get(j).getAsJsonObject();

                            // On an account item, keymap is stored with setLabel, cardType with
                            // setAid, lineConfigId with setCardNumber, keyConfigId with
                            // setExpiryDate and accountTypeId with setCardType.
                            if (singleItemObject.has("keymap")){
                                accountItem.setLabel(singleItemObject.get("keymap").getAsString());
                            }

                            if(singleItemObject.has("cardType")){
                                accountItem.setAid(singleItemObject.get("cardType").getAsString());
                            }

                            if(singleItemObject.has("lineConfigId")){
                                accountItem.setCardNumber(singleItemObject.get("lineConfigId").getAsString());
                            }

                            if(singleItemObject.has("keyConfigId")){
                                accountItem.setExpiryDate(singleItemObject.get("keyConfigId").getAsString());
                            }

                            if (singleItemObject.has("accountTypeId")){
                                accountItem.setCardType(singleItemObject.get("accountTypeId").getAsString());
                            }

                            sectionItems.add(accountItem);
                        }
                        section.setAccountItems(sectionItems);
                    }

                    sections.add(section);
                }
                config.setSections(sections);

            }
        }
        // Setters run only for present keys, so any list whose key was absent keeps whatever
        // AccountSelectionConfig's constructor gave it.
        return  config;
    }
}
