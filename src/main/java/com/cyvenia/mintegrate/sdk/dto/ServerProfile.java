/*
 * Holds seven string properties, each with a plain getter and setter, and nothing else. Every
 * field starts as null and changes only through its setter, which stores the value as given
 * without checks. No member reads one field to set another.
 */
package com.cyvenia.mintegrate.sdk.dto;

/**
 * Carries the key files of a remote key injection, one per field (see
 * KeyInjectionResponseDeserializer for which file goes where).
 */
public class ServerProfile {

    /**
     * Nothing here ties one field to another, so callers may fill any subset and leave the rest
     * null.
     */
    private String host;
    private String name;
    private String apiKey;
    private String apiSecret;
    private String region;
    private String token;
    private String mode;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getApiSecret() {
        return apiSecret;
    }

    public void setApiSecret(String apiSecret) {
        this.apiSecret = apiSecret;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
