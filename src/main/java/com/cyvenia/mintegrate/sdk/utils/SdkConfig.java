/*
 * Keeps the SDK's runtime configuration in static fields, so every value is shared by the whole
 * process and each setter overwrites the previous value for all readers. Values start as null or
 * false until the setters run. Request classes read them later, some at construction time. A list
 * of user settings can be stored and searched by property name.
 */
package com.cyvenia.mintegrate.sdk.utils;

import android.content.Context;

import com.cyvenia.mintegrate.core.models.UserSetting;

import java.util.ArrayList;
import java.util.Iterator;

public class SdkConfig {

    public static final String ALLOW_FALLBACK_KEY = "allowFallback";
    public static final String SUPPORT_AMEX_EMV_KEY = "supportAmexEmv";

    /**
     * Once set, the stored context stays reachable for as long as this class is loaded.
     */
    private static Context appContext;
    private static String baseUrl;
    private static String apiKey;
    private static String integratorSecret;
    private static String paymentUrl;
    private static String sessionToken;
    private static String merchantId;
    /**
     * Several request constructors read this value, so it must be set before those requests are
     * created.
     */
    private static String deviceId;
    private static String clientId;
    private static boolean testMode;

    private static String deviceType;
    private static String deviceModel;
    private static boolean loggingEnabled;
    private static String locale;
    private static String merchantName;
    private static String terminalId;

    private static ArrayList<UserSetting> userSettings;
    private static boolean sandboxMode;

    static {
        // This sets the same value as the default, so mock mode stays off until
        // setSandboxMode(true) is called. The request classes check this flag on each send.
        sandboxMode = false;
    }


    public static void setAppContext(Context appContext) {
        SdkConfig.appContext = appContext;
    }

    public static void setPaymentUrl(String paymentUrl) {
        SdkConfig.paymentUrl = paymentUrl;
    }

    public static void setUserSettings(ArrayList<UserSetting> userSettings) {
        // Stores the caller's list itself, not a copy, so later changes to that list are seen by
        // findUserSetting and getUserSettings.
        SdkConfig.userSettings = userSettings;
    }

    public static void setSandboxMode(boolean sandboxMode) {
        SdkConfig.sandboxMode = sandboxMode;
    }

    public static boolean isSandboxMode() {
        return sandboxMode;
    }

    public static String getPaymentUrl() {
        return paymentUrl;
    }

    public static void setApiKey(String apiKey) {
        SdkConfig.apiKey = apiKey;
    }

    public static void setLoggingEnabled(boolean loggingEnabled) {
        SdkConfig.loggingEnabled = loggingEnabled;
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static void setIntegratorSecret(String integratorSecret) {
        SdkConfig.integratorSecret = integratorSecret;
    }

    public static void setTestMode(boolean testMode) {
        SdkConfig.testMode = testMode;
    }

    public static String getIntegratorSecret() {
        return integratorSecret;
    }

    public static void setMerchantName(String merchantName){
        SdkConfig.merchantName = merchantName;
    }

    public static String getTerminalId() {
        return terminalId;
    }

    public static void setTerminalId(String terminalId) {
        SdkConfig.terminalId = terminalId;
    }

    public static String getMerchantName(){
        return merchantName;
    }

    public static void setMerchantId(String merchantId) {
        SdkConfig.merchantId = merchantId;
    }

    public static String getMerchantId() {
        return merchantId;
    }

    public static void setBaseUrl(String baseUrl) {
        SdkConfig.baseUrl = baseUrl;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setSessionToken(String sessionToken) {
        SdkConfig.sessionToken = sessionToken;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setDeviceId(String deviceId) {
        SdkConfig.deviceId = deviceId;
    }

    public static String getSessionToken() {
        return sessionToken;
    }

    public static void setClientId(String clientId) {
        SdkConfig.clientId = clientId;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setLocale(String locale) {
        SdkConfig.locale = locale;
    }

    public static String getClientId() {
        return clientId;
    }

    public static void setDeviceType(String deviceType) {
        SdkConfig.deviceType = deviceType;
    }

    /**
     * Returns the first setting whose property equals the name, ignoring case, or null when the
     * list is null, empty or has no match. For example, "ALLOWFALLBACK" finds a setting stored as
     * "allowFallback".
     */
    public static UserSetting findUserSetting(String settingName) {

        UserSetting foundSetting = null;

        if(userSettings == null || userSettings.size() == 0) {
            return foundSetting;
        }

        if(userSettings != null && userSettings.size() != 0) {
            for (UserSetting iUserSetting : userSettings) {
                // A null settingName never matches, since equalsIgnoreCase returns false for null.
                if (iUserSetting.getProperty().equalsIgnoreCase(settingName)) {
                    foundSetting = iUserSetting;
                    break;
                }
            }
        }

        return foundSetting;
    }

    public static String getLocale() {
        return locale;
    }

    public static void setDeviceModel(String deviceModel) {
        SdkConfig.deviceModel = deviceModel;
    }

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    /**
     * Returns the same list object that was stored, so callers that modify it change what
     * findUserSetting searches.
     */
    public static ArrayList<UserSetting> getUserSettings() {
        return userSettings;
    }

    public static String getDeviceType() {
        return deviceType;
    }

    public static String getDeviceModel() {
        return deviceModel;
    }

}
