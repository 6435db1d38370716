/*
 * Reads and writes UI settings in one SharedPreferences file named after the package. Auth token,
 * receipt email, receipt phone and user name are stored per store. Auto-print, auto-logout
 * duration, confirm-amount, first launch, default payment mode, transaction start date and the
 * prompt time are stored globally. setFilePath must be called first because it sets the file name
 * and every key prefix. Each public accessor delegates to a private typed helper that opens the
 * file in mode 0 (MODE_PRIVATE). Writes use commit.
 */
package com.cyvenia.mintegrate.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UISharedPreferencesUtil {

    /**
     * Each key field holds a full preference key, built as the package name plus a suffix. For the
     * per-store values, callers append the store identifier at each access.
     */
    private static String mAuthTokenKey;
    private static String mTransactionReceiptEmail;
    private static String mTransactionReceiptSMS;
    private static String mDefaultPaymentMode;
    private static String mUserName;
    private static String mTransactionStartDate;
    private static String mAutoPrintKey;
    private static String mSmartTMSDisplayedTime;
    private static String mAutoLogoutDuration;
    private static String mConfirmAmount;
    private static String mFirstTimeLaunch;

    private static String mFile;
    private static String TAG = UISharedPreferencesUtil.class.getName();

    /**
     * For package "com.example.app" and store "42", the key is "com.example.app.authToken42". The
     * method returns "" when nothing is stored.
     */
    public static String getAuthToken(Context applicationContext, String storeIdentifier) {
        String authToken = getStringValue(mAuthTokenKey + storeIdentifier, applicationContext, "");

        return authToken;
    }

    /**
     * Returns 300 when no value has been saved. The unit is not fixed here and follows whatever
     * saveAutoLogoutDuration was given.
     */
    public static long getAutoLogoutDuration(Context applicationContext) {
        long autoLogoutDuration = getLongValue(mAutoLogoutDuration, applicationContext, 300L);
        return autoLogoutDuration;
    }

    public static boolean getAutoPrint(Context applicationContext) {
        boolean autoPrint = getBooleanValue(mAutoPrintKey, applicationContext, false);

        return autoPrint;
    }

    /**
     * The default is true, so the confirm-amount step stays on until it is explicitly saved as
     * false.
     */
    public static boolean getConfirmAmount(Context applicationContext) {
        boolean isConfirmAmountEnabled = getBooleanValue(mConfirmAmount, applicationContext, true);
        return isConfirmAmountEnabled;
    }

    /**
     * Reading a key that was stored under a different type makes SharedPreferences throw
     * ClassCastException, so each key must always be saved and read with the same helper type.
     */
    private static boolean getBooleanValue(String tag, Context applicationContext, boolean defaultValue) {
        SharedPreferences pref = applicationContext.getSharedPreferences(mFile, 0);

        return pref.getBoolean(tag, defaultValue);
    }

    private static int getIntValue(String tag, Context applicationContext, int defaultValue) {
        SharedPreferences pref = applicationContext.getSharedPreferences(mFile, 0);

        return pref.getInt(tag, defaultValue);
    }

    private static long getLongValue(String tag, Context applicationContext, long defaultValue) {
        SharedPreferences pref = applicationContext.getSharedPreferences(mFile, 0);

        return pref.getLong(tag, defaultValue);
    }

    public static String getReceiptEmail(Context applicationContext, String storeIdentifier) {
        String email = getStringValue(mTransactionReceiptEmail + storeIdentifier, applicationContext, "");

        return email;
    }

    public static String getReceiptPhoneNumber(Context applicationContext, String storeIdentifier) {
        String phoneNumber = getStringValue(mTransactionReceiptSMS + storeIdentifier, applicationContext, "");
        return phoneNumber;
    }

    public static String getSmartTMSPromptDisplayedTime(Context applicationContext) {
        return getStringValue(mSmartTMSDisplayedTime, applicationContext, "");
    }

    private static String getStringValue(String tag, Context applicationContext, String defaultValue) {
        SharedPreferences pref = applicationContext.getSharedPreferences(mFile, 0);

        return pref.getString(tag, defaultValue);
    }

    public static String getTransactionStartDate(Context applicationContext) {
        String startDate = getStringValue(mTransactionStartDate, applicationContext, "");

        return startDate;
    }

    /**
     * The default is true, so this reports a first launch until saveFirstTimeLaunch stores false.
     */
    public static boolean isFirstTimeLaunch(Context applicationContext) {
        boolean mIsFirstTimeLaunch = getBooleanValue(mFirstTimeLaunch, applicationContext, true);
        return mIsFirstTimeLaunch;
    }

    /**
     * Stores the current epoch time in milliseconds as a decimal string.
     * getSmartTMSPromptDisplayedTime returns it, or "" if it was never saved, so callers must
     * parse it and handle the empty case.
     */
    public static void putSmartTMSPromptDisplayedTime(Context applicationContext) {
        saveStringValue(mSmartTMSDisplayedTime, String.valueOf(System.currentTimeMillis()), applicationContext);
    }

    public static void saveAuthToken(String authToken, Context applicationContext, String storeIdentifier) {
        saveStringValue(mAuthTokenKey + storeIdentifier, authToken, applicationContext);
    }

    public static void saveAutoLogoutDuration(long duration, Context applicationContext) {
        saveLongValue(mAutoLogoutDuration, duration, applicationContext);
    }

    public static void saveAutoPrint(boolean autoPrint, Context applicationContext) {
        saveBooleanValue(mAutoPrintKey, autoPrint, applicationContext);
    }

    /**
     * commit() writes to disk synchronously on the calling thread. The boolean success result it
     * returns is discarded here and in the other save helpers.
     */
    private static void saveBooleanValue(String tag, boolean value, Context applicationContext) {
        SharedPreferences pref;
        SharedPreferences.Editor editor;

        pref = applicationContext.getSharedPreferences(mFile, 0);
        editor = pref.edit();
        editor.putBoolean(tag, value);
        editor.commit();
    }

    private static void saveIntValue(String tag, int value, Context applicationContext) {
        SharedPreferences pref;
        SharedPreferences.Editor editor;

        pref = applicationContext.getSharedPreferences(mFile, 0);
        editor = pref.edit();
        editor.putInt(tag, value);
        editor.commit();
    }

    private static void saveLongValue(String tag, long value, Context applicationContext) {
        SharedPreferences pref;
        SharedPreferences.Editor editor;

        pref = applicationContext.getSharedPreferences(mFile, 0);
        editor = pref.edit();
        editor.putLong(tag, value);
        editor.commit();
    }

    public static void saveReceiptEmail(String email, Context applicationContext, String storeIdentifier) {
        saveStringValue(mTransactionReceiptEmail + storeIdentifier, email, applicationContext);
    }

    public static void saveReceiptPhoneNumber(String phoneNumber, Context applicationContext, String storeIdentifier) {
        saveStringValue(mTransactionReceiptSMS + storeIdentifier, phoneNumber, applicationContext);
    }

    private static void saveStringValue(String tag, String value, Context applicationContext) {
        SharedPreferences pref;
        SharedPreferences.Editor editor;

        pref = applicationContext.getSharedPreferences(mFile, 0);
        editor = pref.edit();
        editor.putString(tag, value);
        editor.commit();
    }

    public static void saveTransactionStartDate(String startDate, Context applicationContext) {
        saveStringValue(mTransactionStartDate, startDate, applicationContext);
    }

    /**
     * Uses the same per-store key that getCachedUserName reads.
     */
    public static void saveUserName(String userName, Context applicationContext, String storeIdentifier) {
        saveStringValue(mUserName + storeIdentifier, userName, applicationContext);
    }

    /**
     * Derives the file name and all eleven keys from the package name. Every other method depends
     * on these fields, so this must run before any read or write.
     */
    public static void setFilePath(Context context) {
        mFile = context.getPackageName();

        mAuthTokenKey = mFile + ".authToken";
        mTransactionReceiptEmail = mFile + ".receiptEmail";
        mTransactionReceiptSMS = mFile + ".receiptSMS";
        mDefaultPaymentMode = mFile + ".paymentMode";
        mUserName = mFile + ".userName";
        mTransactionStartDate = mFile + ".transactionStartDate";
        mAutoPrintKey = mFile + ".mAutoPrint";
        mSmartTMSDisplayedTime = mFile + ".smartTMSDisplayedTime";
        mAutoLogoutDuration = mFile + ".autoLogoutDuration";
        mConfirmAmount = mFile + ".confirmAmount";
        mFirstTimeLaunch = mFile + ".firstTimeLaunch";
    }

    public static String getCachedUserName(Context applicationContext, String storeIdentifier) {
        String userName = getStringValue(mUserName + storeIdentifier, applicationContext, "");

        return userName;
    }

    /**
     * Returns 0 when no mode has been saved.
     */
    public static int getDefaultPaymentMode(Context applicationContext) {
        return getIntValue(mDefaultPaymentMode, applicationContext, 0);
    }

    public static void saveConfirmAmount(boolean confirmAmount, Context applicationContext) {
        saveBooleanValue(mConfirmAmount, confirmAmount, applicationContext);
    }

    public static void saveDefaultPaymentMode(int defaultPaymentMode, Context applicationContext) {
        saveIntValue(mDefaultPaymentMode, defaultPaymentMode, applicationContext);
    }

    public static void saveFirstTimeLaunch(boolean mIsFirstTimeLaunch, Context applicationContext) {
        saveBooleanValue(mFirstTimeLaunch, mIsFirstTimeLaunch, applicationContext);
    }
}
