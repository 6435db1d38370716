package com.printer.setting.validation;

import com.draterel.printer.error.ProfileException;
import com.draterel.printer.model.Setting;
import com.draterel.printer.util.JsonMappers;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Reads settings from, and writes them to, JSON in which the settings
 * sit under an "allconfig" key.
 */
public class SettingsFile {

    /** the set of settings we will use to process the input/output */
    private Map<String, Setting> settings;

    public SettingsFile(Map<String, Setting> settings) {
        this.settings = settings;
    }

    /**
     * Expects a top-level "allconfig" object. Parsed entries are added to the shared map,
     * replacing entries with the same names. A missing key makes putAll throw
     * NullPointerException.
     */
    private void parseSettings(String data) throws IOException {
        TypeReference<Map<String , Map<String, Setting>>> config = new ConfigTypeReference(this);

        // Doubling these escapes keeps them as literal backslash text through parsing instead of
        // control characters. For example, \n in the file stays a backslash followed by n in the
        // value.
        data = escapeControlChars(data);
        Map<String, Map<String, Setting>> tmp = JsonMappers.getMapper().readValue(data, config);
        this.settings.putAll(tmp.get("allconfig"));
    }

    /**
     * Doubles the backslash of the \b, \f, \n, \r and \t escape sequences before parsing
     * @param s a string with possibly some of these sequences in it
     * @return the string with the sequences replaced
     */
    private String escapeControlChars(String s) {
        String retVal = s != null?s.replace("\\b", "\\\\b"):s;
        retVal = retVal != null?retVal.replace("\\f", "\\\\f"):retVal;
        retVal = retVal != null?retVal.replace("\\n", "\\\\n"):retVal;
        retVal = retVal != null?retVal.replace("\\r", "\\\\r"):retVal;
        retVal = retVal != null?retVal.replace("\\t", "\\\\t"):retVal;
        return retVal;
    }

    /**
     * Undoes the doubling done by escapeControlChars()
     * @param s a string with possibly some doubled sequences in it
     * @return the string with the sequences replaced
     */
    private String unescapeControlChars(String s) {
        String retVal = s != null?s.replace("\\\\b", "\\b"):s;
        retVal = retVal != null?retVal.replace("\\\\f", "\\f"):retVal;
        retVal = retVal != null?retVal.replace("\\\\n", "\\n"):retVal;
        retVal = retVal != null?retVal.replace("\\\\r", "\\r"):retVal;
        retVal = retVal != null?retVal.replace("\\\\t", "\\t"):retVal;
        return retVal;
    }

    /** Returns the character set tried first for decoding the data.
     * The default is the default charset of the system.
     *
     * @return the character set to use.
     */
    protected Charset getCharset() {
        return Charset.defaultCharset();
    }

    /**
     * Load JSON data into the settings map, decoding it with getCharset() first
     * and with UTF-8 if that fails.
     *
     * @param settingsData the data.
     */
    public void load(byte[] settingsData) throws ProfileException {
        /* parse the byte array into our string map */
        try {
            String tmp = new String(settingsData, getCharset());
            parseSettings(tmp);
        } catch (Exception e) {
            try {
                String tmp = new String(settingsData, "UTF-8");
                parseSettings(tmp);
            }  catch (Exception e2) {
                throw new ProfileException (e2.getLocalizedMessage());
            }
        }

    }

    /**
     * Write the settings map out as indented JSON under an "allconfig" key.
     *
     */
    public String toJson() throws JsonProcessingException {
        // Turns on indentation for the shared mapper, which affects other users of that same
        // mapper.
        String tmp = JsonMappers.getMapper().enable(SerializationFeature.INDENT_OUTPUT).writeValueAsString(this.settings);
        return "{ \"allconfig\":\n" + unescapeControlChars(tmp) +"}";
    }


}
