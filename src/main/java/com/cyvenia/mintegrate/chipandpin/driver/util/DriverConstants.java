/*
 * Shared constants for the driver: Bluetooth service UUIDs, status and tag strings, the country
 * codes used by CountryRules, and numeric limits and device codes.
 */
package com.cyvenia.mintegrate.chipandpin.driver.util;

public class DriverConstants {

    public static final String PACKAGE_NAME = "com.mintegrate.chipandpin.driver";
    /**
     * Both service UUIDs share the Bluetooth base UUID suffix and differ only in the 16-bit short
     * id.
     */
    public static final String HID_SERVICE_UUID = "00001200-0000-1000-8000-00805f9b34fb";
    public static final String SPP_SERVICE_UUID = "00001101-0000-1000-8000-00805f9b34fb";
    public static final String NULL_UUID = "00000000-deca-fade-deca-deafdecacaff";

    public static final String STATUS_OK = "9000";
    /**
     * Same string as the AID in ConfigJson's first card entry.
     */
    public static final String DEFAULT_AID = "A000000025";

    public static final String TAG_CUSTOM_DATA = "DFAE05";
    public static final String TAG_AUTH_DATA = "DFAE57";
    public static final String TAG_SIGNATURE = "DFAE22";
    public static final String TAG_CARD_DATA = "DFA208";
    public static final String TAG_APP_DATA = "DFAE02";
    public static final String TAG_TXN_DATA = "DFAE03";
    public static final String TAG_RESULT_DATA = "DFAE04";

    public static final String TAG_APP_LABEL = "4F";
    public static final String TAG_TEMPLATE = "61";
    public static final String TAG_CRYPTO = "84";
    public static final String TAG_TRACK = "33";

    public static final String TAG_PAN_DATA = "50";

    /**
     * Four-digit zero-padded strings that CountryRules compares with equals, so "36" would not
     * match COUNTRY_AU; COUNTRY_AU is also the fallback when a request has no code.
     */
    public static final String COUNTRY_AU = "0036";
    public static final String COUNTRY_NZ = "0554";
    public static final String COUNTRY_OTHER = "0702";

    public static final int CURRENCY_AUD = 1052;

    public static final int MAX_LENGTH = 65;

    // device codes
    public static final int DEVICE_TIMEOUT_CODE = 1304;
    public static final int DEVICE_BUSY_CODE = 1280;
}
