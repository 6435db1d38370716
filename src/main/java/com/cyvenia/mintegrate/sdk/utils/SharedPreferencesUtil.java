/*
 * Keeps SDK state as static get/save pairs in one private SharedPreferences file named after the
 * host app's package name. The state covers app-switch transaction details, PIN and signature
 * settings, reader identity and device info, the chip retry count, and per-file TMS hashes and
 * dates. setFilePath must run first, because it assigns the file name and every key that the other
 * methods read. Writes use commit, so each save finishes on the calling thread before returning.
 */
package com.cyvenia.mintegrate.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvenia.mintegrate.core.responses.SubmitPaymentResponse;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class SharedPreferencesUtil {

    /**
     * The file name for every preference access and the prefix for most keys; it is null until
     * setFilePath runs.
     */
    private static String keyPrefix;
    private static String pinKey;
    private static String signatureStatusKey;
    private static String pinEnableKey;

    private static String readerSerialKey;
    private static String readerTypeKey;
    private static String deviceInfoKey;
    private static String appSwitchPidKey;

    private static String transactionRequestIdKey;
    private static String transactionStatusKey;
    private static String transactionDateKey;
    private static String transactionAmountKey;

    private static String accountTypeKey;
    private static String surchargeAmountKey;

    /**
     * Public key names, also assigned in setFilePath; the two terminal settings keys are fixed
     * strings without the package prefix.
     */
    public static String mTerminalSettingsFileName;
    public static String mTerminalSettingsFileVersion;
    public static String mPackageNameKey;
    public static String mExternalRefIdKey;
    public static String mUserNameKey;
    public static String mReturnUrlKey;
    public static String mOperationKey;

    /**
     * Same value as Context.MODE_PRIVATE, so the preferences file is private to the calling app.
     */
    private static final int MODE_PRIVATE = android.content.Context.MODE_PRIVATE;

    private static String maxChipRetryKey;

    private static String LOG_TAG = "SharedPreferencesUtil";

    /**
     * Signature status reads as true until a value is saved.
     */
    private static final Boolean DEFAULT_SIGNATURE_STATUS = true;

    private static int getIntPref(String key, Context context, int defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(keyPrefix, MODE_PRIVATE);
        return pref.getInt(key, defaultValue);
    }

    /**
     * Missing values read as "[]", the text of an empty JSON array; only getDeviceInfo uses this
     * getter.
     */
    private static String getStringPref(String key, Context context) {
        SharedPreferences pref = context.getSharedPreferences(keyPrefix, MODE_PRIVATE);
        return pref.getString(key, "[]");
    }

    private static String getStringPrefOrDefault(String key, Context context, String defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(keyPrefix, MODE_PRIVATE);
        return pref.getString(key, defaultValue);
    }

    private static void putIntPref(String key, int value, Context context) {
        SharedPreferences pref = context.getSharedPreferences(keyPrefix, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        // commit writes synchronously, and its success flag is ignored here and in the other put
        // helpers.
        editor.commit();
    }

    private static void putStringPref(String key, String value, Context context) {
        SharedPreferences pref = context.getSharedPreferences(keyPrefix, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private static void putJsonPref(String key, JSONArray value, Context context) {
        SharedPreferences pref = context.getSharedPreferences(keyPrefix, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value.toString());
        editor.commit();
    }

    private static void putBooleanPref(String key, boolean value, Context context) {
        SharedPreferences pref = context.getSharedPreferences(keyPrefix, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private static boolean getBooleanPref(String key, Context context, boolean defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(keyPrefix, MODE_PRIVATE);
        return pref.getBoolean(key, defaultValue);
    }

    private static boolean hasPref(String key, Context context) {
        SharedPreferences pref = context.getSharedPreferences(keyPrefix, MODE_PRIVATE);
        return pref.contains(key);
    }

    /**
     * Removes one key; removing a missing key leaves the stored values unchanged.
     */
    public static void clearSharedPreferences(String key, Context context) {
        SharedPreferences pref = context.getSharedPreferences(keyPrefix, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Removes the eleven per-transaction app-switch keys. User name, PIN, reader, device info,
     * chip retry, signature and terminal settings values stay.
     */
    public static void clearTransactionDetails(Context context) {
        SharedPreferencesUtil.clearSharedPreferences(mExternalRefIdKey, context);
        SharedPreferencesUtil.clearSharedPreferences(mPackageNameKey, context);
        SharedPreferencesUtil.clearSharedPreferences(mOperationKey, context);
        SharedPreferencesUtil.clearSharedPreferences(mReturnUrlKey, context);
        SharedPreferencesUtil.clearSharedPreferences(transactionStatusKey, context);
        SharedPreferencesUtil.clearSharedPreferences(transactionDateKey, context);
        SharedPreferencesUtil.clearSharedPreferences(transactionAmountKey, context);
        SharedPreferencesUtil.clearSharedPreferences(transactionRequestIdKey, context);
        SharedPreferencesUtil.clearSharedPreferences(appSwitchPidKey, context);
        SharedPreferencesUtil.clearSharedPreferences(accountTypeKey, context);
        SharedPreferencesUtil.clearSharedPreferences(surchargeAmountKey, context);
    }

    /**
     * Resets the chip retry count to 0, which is also the value read when none is stored.
     */
    public static void defaultMaxChipRetryCountAllow(Context context) {
        SharedPreferencesUtil.putIntPref(maxChipRetryKey, 0, context);
    }

    public static String getAppSwitchAppPID(Context context) {
        return SharedPreferencesUtil.getStringPrefOrDefault(appSwitchPidKey, context, "");
    }

    public static String getAppSwitchUserName(Context context) {
        return SharedPreferencesUtil.getStringPrefOrDefault(mUserNameKey, context, "");
    }

    /**
     * The caller's file name is used as the key exactly as given, without the package prefix, so
     * it shares the key space with all other entries.
     */
    public static String getCachedSignatureHashValue(String fileName, Context context) {
        return SharedPreferencesUtil.getStringPrefOrDefault(fileName, context, "");
    }

    /**
     * When nothing is stored, the "[]" default yields an empty array; stored text that is not a
     * JSON array yields null.
     */
    public static JSONArray getDeviceInfo(Context context) {
        String data = SharedPreferencesUtil.getStringPref(deviceInfoKey, context);
        JSONArray deviceInfo;

        try {
            deviceInfo = new JSONArray(data);
        } catch (JSONException e) {
            deviceInfo = null;
            e.printStackTrace();
        }

        return deviceInfo;
    }

    public static String getExternalRefId(Context context) {
        return SharedPreferencesUtil.getStringPrefOrDefault(mExternalRefIdKey, context, "");
    }

    public static int getMaxChipRetryCountAllow(Context context) {
        return SharedPreferencesUtil.getIntPref(maxChipRetryKey, context, 0);
    }

    public static String getOperation(Context context) {
        return SharedPreferencesUtil.getStringPrefOrDefault(mOperationKey, context, "");
    }

    public static String getPackageName(Context context) {
        return SharedPreferencesUtil.getStringPrefOrDefault(mPackageNameKey, context, "");
    }

    /**
     * Unlike the other string getters, a missing PIN reads as null, not as an empty string.
     */
    public static String getPin(Context context) {
        return SharedPreferencesUtil.getStringPrefOrDefault(pinKey, context, null);
    }

    /**
     * PIN entry reads as enabled until a value is saved.
     */
    public static boolean getPinEnable(Context context) {
        return SharedPreferencesUtil.getBooleanPref(pinEnableKey, context, true);
    }

    public static String getReaderType(Context context) {
        return SharedPreferencesUtil.getStringPrefOrDefault(readerTypeKey, context, "");
    }

    public static String getReturnUrl(Context context) {
        return SharedPreferencesUtil.getStringPrefOrDefault(mReturnUrlKey, context, "");
    }

    public static String getSerialNumber(Context context) {
        return SharedPreferencesUtil.getStringPrefOrDefault(readerSerialKey, context, "");
    }

    public static boolean getSignatureStatus(Context context) {
        return SharedPreferencesUtil.getBooleanPref(signatureStatusKey, context, DEFAULT_SIGNATURE_STATUS);
    }

    /**
     * Dates are stored as millisecond strings under fileName + "-date". A missing entry reads "0"
     * and is replaced by the current time, so an unknown date looks like now. A stored value that
     * is not a number throws NumberFormatException.
     */
    public static Date getTMSUpdateDate(String fileName, Context context) {
        Long millis = Long.valueOf(getStringPrefOrDefault(fileName + "-date", context, "0"));

        if (millis == 0) {
            millis = System.currentTimeMillis();
        }

        return new Date(millis);
    }

    public static String getTerminalSettingsFileName(Context context) {
        return SharedPreferencesUtil.getStringPrefOrDefault(mTerminalSettingsFileName, context, "");
    }

    public static String getTerminalSettingsFileVersion(Context context) {
        return SharedPreferencesUtil.getStringPrefOrDefault(mTerminalSettingsFileVersion, context, "");
    }

    /**
     * Defaults differ per key: account type falls back to "CREDIT", and the surcharge falls back
     * to "0".
     */
    public static String getTransactionAccountType(Context context) {
        return SharedPreferencesUtil.getStringPrefOrDefault(accountTypeKey, context, "CREDIT");
    }

    public static String getTransactionAmount(Context context) {
        return SharedPreferencesUtil.getStringPrefOrDefault(transactionAmountKey, context, "");
    }

    public static String getTransactionDate(Context context) {
        return SharedPreferencesUtil.getStringPrefOrDefault(transactionDateKey, context, "");
    }

    public static String getTransactionRequestId(Context context) {
        return SharedPreferencesUtil.getStringPrefOrDefault(transactionRequestIdKey, context, "");
    }

    public static String getTransactionStatus(Context context) {
        return SharedPreferencesUtil.getStringPrefOrDefault(transactionStatusKey, context, "");
    }

    public static String getTransactionSurchargeAmount(Context context) {
        return SharedPreferencesUtil.getStringPrefOrDefault(surchargeAmountKey, context, "0");
    }

    /**
     * True once a non-empty package name has been saved; clearTransactionDetails makes it false
     * again.
     */
    public static boolean hasContents(Context context) {
        return getPackageName(context).length() > 0;
    }

    /**
     * Distinguishes an explicitly saved value from the default true that getSignatureStatus
     * returns.
     */
    public static boolean isSignatureStatusKeyFound(Context context) {
        return hasPref(signatureStatusKey, context);
    }

    /**
     * Logs seven of the transaction values; the PID, user name, account type and surcharge are not
     * logged.
     */
    public static void log(Context context) {
        LogUtil.logInfo(LOG_TAG, "PackageName: " + getPackageName(context));
        LogUtil.logInfo(LOG_TAG, "externalId: " + getExternalRefId(context));
        LogUtil.logInfo(LOG_TAG, "Operation: " + getOperation(context));
        LogUtil.logInfo(LOG_TAG, "Transaction Amount: " + getTransactionAmount(context));
        LogUtil.logInfo(LOG_TAG, "Transaction Date: " + getTransactionDate(context));
        LogUtil.logInfo(LOG_TAG, "Transaction Request Id: " + getTransactionRequestId(context));
        LogUtil.logInfo(LOG_TAG, "Transaction Status: " + getTransactionStatus(context));
    }

    public static void putDeviceInfo(JSONArray deviceInfo, Context context) {
        SharedPreferencesUtil.putJsonPref(deviceInfoKey, deviceInfo, context);
    }

    public static void saveAppSwitchAppPID(String appPID, Context context) {
        SharedPreferencesUtil.putStringPref(appSwitchPidKey, appPID, context);
    }

    /**
     * Overwrites six transaction values from one payment response; status and account type are
     * stored as their toString text.
     */
    public static void saveAppSwitchTranDetails(SubmitPaymentResponse submitPaymentResponse, Context context) {
        SharedPreferencesUtil.putStringPref(transactionAmountKey, submitPaymentResponse.getTransactionAmount(), context);
        SharedPreferencesUtil.putStringPref(transactionDateKey, submitPaymentResponse.getTransactionDate(), context);
        SharedPreferencesUtil.putStringPref(transactionRequestIdKey, submitPaymentResponse.getTransactionRequestID(), context);
        SharedPreferencesUtil.putStringPref(transactionStatusKey, submitPaymentResponse.getTransactionStatus().toString(), context);
        SharedPreferencesUtil.putStringPref(accountTypeKey, submitPaymentResponse.getAccountType().toString(), context);
        SharedPreferencesUtil.putStringPref(surchargeAmountKey, submitPaymentResponse.getSurchargeAmount(), context);
    }

    public static void saveAppSwitchUserName(String username, Context context) {
        SharedPreferencesUtil.putStringPref(mUserNameKey, username, context);
    }

    public static void saveCachedSignatureHashValue(String filename, String hashValue, Context context) {
        SharedPreferencesUtil.putStringPref(filename, hashValue, context);
    }

    public static void saveExternalRefId(String externalRefId, Context context) {
        SharedPreferencesUtil.putStringPref(mExternalRefIdKey, externalRefId, context);
    }

    public static void saveMaxChipRetryCountAllow(int count, Context context) {
        SharedPreferencesUtil.putIntPref(maxChipRetryKey, count, context);
    }

    public static void saveOperation(String operation, Context context) {
        SharedPreferencesUtil.putStringPref(mOperationKey, operation, context);
    }

    public static void savePackageName(String packageName, Context context) {
        SharedPreferencesUtil.putStringPref(mPackageNameKey, packageName, context);
    }

    public static void savePin(String pin, Context context) {
        SharedPreferencesUtil.putStringPref(pinKey, pin, context);
    }

    public static void savePinEnable(boolean enable, Context context) {
        SharedPreferencesUtil.putBooleanPref(pinEnableKey, enable, context);
    }

    public static void saveReaderType(String id, Context context) {
        SharedPreferencesUtil.putStringPref(readerTypeKey, id, context);
    }

    public static void saveReturnUrl(String returnUrl, Context context) {
        SharedPreferencesUtil.putStringPref(mReturnUrlKey, returnUrl, context);
    }

    public static void saveSerialNumber(String id, Context context) {
        SharedPreferencesUtil.putStringPref(readerSerialKey, id, context);
    }

    public static void saveSignatureStatus(boolean signatureFlag, Context context) {
        SharedPreferencesUtil.putBooleanPref(signatureStatusKey, signatureFlag, context);
    }

    /**
     * Counterpart of getTMSUpdateDate; a saved 0 reads back as the current time.
     */
    public static void saveTMSUpdateDate(String fileName, long millis, Context context) {
        SharedPreferencesUtil.putStringPref(fileName + "-date", String.valueOf(millis), context);
    }

    public static void saveTerminalSettingsFileName(Context context, String fileName) {
        SharedPreferencesUtil.putStringPref(mTerminalSettingsFileName, fileName, context);
    }

    public static void saveTerminalSettingsFileVersion(Context context, String version) {
        SharedPreferencesUtil.putStringPref(mTerminalSettingsFileVersion, version, context);
    }

    /**
     * Must be called before any other method. Example: a package named p gives the file p and keys
     * such as p.pin and p.transactionAmount.
     */
    public static void setFilePath(Context context) {
        keyPrefix = context.getPackageName();
        pinKey = keyPrefix + ".pin";
        mPackageNameKey = keyPrefix + ".packagename";
        mExternalRefIdKey = keyPrefix + ".externalRefId";
        signatureStatusKey = keyPrefix + ".signatureStatus";
        mUserNameKey = keyPrefix + ".appswitchusername";
        mReturnUrlKey = keyPrefix + ".returnurl";
        mOperationKey = keyPrefix + ".operation";
        transactionAmountKey = keyPrefix + ".transactionAmount";
        transactionDateKey = keyPrefix + ".transactionDate";
        transactionRequestIdKey = keyPrefix + ".transactionRequestId";
        transactionStatusKey = keyPrefix + ".transactionStatus";

        accountTypeKey = keyPrefix + ".transactionAccountType";
        surchargeAmountKey = keyPrefix + ".transactionSurchargeAmount";

        maxChipRetryKey = keyPrefix + ".mMaxChipRetryCountAllow";
        pinEnableKey = keyPrefix + ".mPinEnableKey";
        readerTypeKey = keyPrefix + ".mReaderDeviceKey";
        readerSerialKey = keyPrefix + ".mReaderSerialKey";
        deviceInfoKey = keyPrefix + ".mReaderDeviceInfo";
        appSwitchPidKey = keyPrefix + ".mAppSwitchAppsPid";
        // These two keys are fixed strings without the package prefix.
        mTerminalSettingsFileName = ".terminalSettingsFileName";
        mTerminalSettingsFileVersion = ".terminalSettingsFileVersion";
    }

    //TMS update
    public static final String DEVICE_INFO_TMS_DEVICE_SERIAL = "serialnumber";
    /**
     * Fixed key names without the package prefix.
     */
    public static final String DEVICE_INFO_TMS_DATE = "date";
    public static final String DEVICE_INFO_TMS_SIGNATURE = "signature";
}
