/*
 * Builds a JSON request envelope from a string map: version "1.0", the integrator API key at top
 * level, and the app-switch API key nested under "data".
 */
package com.cyvenia.mintegrate.sdk.utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBuilder {
    private static final String VERSION_KEY = "version";
    private static final String INTEGRATOR_API_KEY_KEY = "integratorApiKey";
    private static final String APP_SWITCH_API_KEY_KEY = "appSwitchIntegratorApiKey";
    private static final String DATA_KEY = "data";


    /**
     * Returns null for a null or empty map, or on a JSONException. A key absent from the map
     * yields null, which org.json's put treats as removing the field, so that field is left out.
     */
    static public JSONObject buildRequest(HashMap<String, String> data) {
        JSONObject request = null;
        try {
            if (data != null && !data.isEmpty()) {
                JSONObject dataObject = new JSONObject();
                dataObject.put(APP_SWITCH_API_KEY_KEY, data.get(APP_SWITCH_API_KEY_KEY));

                request = new JSONObject();
                request.put(VERSION_KEY, "1.0");
                request.put(INTEGRATOR_API_KEY_KEY, data.get(INTEGRATOR_API_KEY_KEY));
                request.put(DATA_KEY, dataObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            request = null;
        }

        return request;
    }
}
