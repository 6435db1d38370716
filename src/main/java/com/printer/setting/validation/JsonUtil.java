package com.printer.setting.validation;

import com.draterel.printer.error.ProfileException;
import com.draterel.printer.util.JsonMappers;
import com.draterel.printer.util.StringUtils;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;

public class JsonUtil {

   
    /**
     * Any parse failure becomes ProfileException, with the raw response decoded in the platform
     * charset.
     */
    public static Map<String, String> parseResponse(byte[] response) throws ProfileException {
        try {
            return StringUtils.parseJsonBytes(response);
        } catch (Exception e) {
            throw new ProfileException("Error processing response from device: [" + new String(response) + "]");
        }
    }

    /**
     * True only if the whole string parses as a JSON tree; all errors give false.
     */
    public static boolean isJson(String response){
        boolean isJson = false;
        try {
            ObjectMapper om = new ObjectMapper();
            JsonParser jp = om.getFactory().createParser(response);
            om.readTree(jp);
            isJson =  true;
        } catch (Exception e) {}
        return isJson;
    }

    /* Builds a query of the form
     * {}{"key":null,"key":null}
     */
    public static byte[] buildQuery(List<String> keys)  {
        StringBuilder query = new StringBuilder("{}{");
        for (String key: keys) {
            query.append("\"");
            query.append(key);
            query.append("\"");
            query.append(":null,");
        }
        /* Remove the trailing comma */
        query.deleteCharAt(query.length() - 1);
        query.append("}");
        return query.toString().getBytes();
    }

    /**
     * Convert a map to a Json byte array, with the
     *  required header
     * @param data
     * @return byte array
     */
    public static byte[] toJsonBytes(Map<String, String> data) {
        StringBuilder output = new StringBuilder("{}");
        try {
            output.append(JsonMappers.getMapper().writeValueAsString(data));
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return output.toString().getBytes();
    }

    /**
     * readTree must succeed on the whole buffer, and the separate parser must then see a first
     * token and read every following value to the end. Incomplete bytes therefore give false.
     */
    public static boolean isJsonBytes(byte[] response){
        boolean isJson = false;
        try {
            ObjectMapper om = new ObjectMapper();
            JsonParser jp = om.getFactory().createParser(response);
            om.readTree(response);
            boolean hasToken = jp.nextToken() != null;
            while (jp.nextToken() != null) { }
            isJson =  hasToken;
        } catch (Exception e) {}
        return isJson;
    }

}
