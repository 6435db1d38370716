package com.cyvenia.mintegrate.core.models;

/**
 * The settings of one region environment. The reader fields it inherits carry the environment's
 * options (see environments.properties beside EnvironmentRegistry for what each one means).
 */
public class EnvironmentConfig extends ReaderConfig {

    private String token;
    private String baseUrl;
    private boolean settingsEnabled;
    private boolean production;
    private int tmsCheckIntervalMinutes;

    public EnvironmentConfig(String token) {
        this.token = token;
    }

    /**
     * The address of the validate service; the system property mintegrate.TOKEN.baseUrl, when
     * set, takes the place of the configured one.
     */
    public String getBaseUrl() {
        return System.getProperty("mintegrate." + token + ".baseUrl", baseUrl);
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public boolean isSettingsEnabled() {
        return settingsEnabled;
    }

    public void setSettingsEnabled(boolean settingsEnabled) {
        this.settingsEnabled = settingsEnabled;
    }

    public boolean isProduction() {
        return production;
    }

    public void setProduction(boolean production) {
        this.production = production;
    }

    public int getTmsCheckIntervalMinutes() {
        return tmsCheckIntervalMinutes;
    }

    public void setTmsCheckIntervalMinutes(int tmsCheckIntervalMinutes) {
        this.tmsCheckIntervalMinutes = tmsCheckIntervalMinutes;
    }
}
