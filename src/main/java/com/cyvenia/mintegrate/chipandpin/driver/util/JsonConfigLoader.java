/*
 * Loads the account-selection config into an AccountSelectionConfig using Gson with
 * AccountSelectionAdapter, from either the embedded ConfigJson string or a file path. The outcome
 * goes to ConfigCallback: onConfigLoaded with the parsed data, or onError when reading or parsing
 * fails. All work runs synchronously on the calling thread.
 */
package com.cyvenia.mintegrate.chipandpin.driver.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.cyvenia.mintegrate.chipandpin.driver.dto.AccountSelectionConfig;
import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.parser.AccountSelectionAdapter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;

public class JsonConfigLoader {

    private ConfigCallback listener;

    public JsonConfigLoader(ConfigCallback listener) {
        this.listener = listener;
    }

    public void loadConfig(Context context, String path, boolean embedded) {
        Gson gson = new GsonBuilder().registerTypeAdapter(AccountSelectionConfig.class, new AccountSelectionAdapter()).create();
        try {
            Reader br;

            AccountSelectionConfig data = null;

            // In embedded mode the path is never read.
            if (embedded) {
                // get embedded json
                String json = ConfigJson.getConfigJson();
                br = new StringReader(json);
                JsonReader reader = new JsonReader(br);
                // Only the embedded string is parsed leniently; the file is read with Gson's
                // default handling.
                reader.setLenient(true);
                data = gson.fromJson(reader, AccountSelectionConfig.class);
            } else {
                // read external json file
                FileInputStream is = new FileInputStream(path);
                // Decodes the file with the platform default charset.
                br = new BufferedReader(new InputStreamReader(is));
                data = gson.fromJson(br, AccountSelectionConfig.class);
            }
            br.close();

            if (listener != null) {
                listener.onConfigLoaded(data);
            }
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
            if (listener != null) {
                // error on reading. return error
                MIURAError error = new MIURAError();
                error.setErrorCode(2012);
                error.setErrorMessage("Invalid file contents.");
                listener.onError(error);
            }
        }
    }

    public interface ConfigCallback {
        void onError(MIURAError error);

        void onConfigLoaded(AccountSelectionConfig config);
    }
}
