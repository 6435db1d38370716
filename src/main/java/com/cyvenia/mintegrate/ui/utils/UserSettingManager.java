/*
 * Keeps the user's settings list in a lazily created singleton and looks up properties by
 * case-insensitive name. init replaces the stored list rather than merging it. clearUserSettings
 * drops the singleton entirely. getInstance builds an empty manager on demand, so lookups before
 * init return null instead of failing. None of the static access is synchronized.
 */
package com.cyvenia.mintegrate.ui.utils;

import com.cyvenia.mintegrate.core.models.UserSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages user settings like User Transaction Limit,
 * Surcharge etc.
 */
public class UserSettingManager {
    // Property keys
    public static String PROPERTY_SURCHARGE = "surcharge";
    public static String PROPERTY_TRANSACTION_LIMIT = "transactionLimit";
    public static String PROPERTY_CAN_REFUND_SELF = "canRefundSelf";
    public static String PROPERTY_CAN_REFUND_ALL_TRANSACTIONS = "canRefundAllTransactions";
    public static String PROPERTY_VIEW_ALL_TRANSACTIONS = "viewAllTransactions";
    public static String PROPERTY_CAN_AUTO_PRINT = "canAutoPrint";
    public static String PROPERTY_AUTHORIZED_PRINTER_MODELS = "authorizedPrinterModels";

    public static String PROPERTY_GST_ENABLED = "gstEnabled";
    public static String PROPERTY_GST_UPPER_LIMIT = "gstUpperLimit";
    public static String PROPERTY_GST_LOWER_LIMIT = "gstLowerLimit";

    private List<UserSetting> settings = new ArrayList<UserSetting>();

    private static UserSettingManager instance;

    /**
     * Expects the property value to be comma-separated "a:b" pairs and keeps the second
     * colon-separated field of each pair. For example, "x:M1,y:M2" gives [M1, M2]. A pair without
     * a colon throws ArrayIndexOutOfBoundsException. A missing or empty property gives an empty
     * list.
     */
    public static List<String> getAuthorizedPrinter() {
        List<String> printers = new ArrayList<String>();
        UserSetting usPrinters = getInstance().getPropertyValue(PROPERTY_AUTHORIZED_PRINTER_MODELS);
        boolean isValid = usPrinters != null && usPrinters.getValue() != null && !usPrinters.getValue().toString().isEmpty();
        if (isValid) {
            String value = usPrinters.getValue().toString();
            if (value != null && !value.isEmpty()) {
                String[] pairs = value.split(",");
                for (String pair : pairs) {
                    printers.add(pair.split(":")[1]);
                }
            } else {
                printers = null;
            }
        }
        return printers;
    }

    public static UserSettingManager getInstance() {
        if (instance == null) {
            instance = new UserSettingManager();
        }

        return instance;
    }

    /**
     * Unlike getInstance, this never creates the instance. It is false before init, after
     * clearUserSettings, or when the stored list is null or empty.
     */
    public static boolean hasUserSettings() {
        return (instance != null && instance.getUserSettings() != null && instance.getUserSettings().size() != 0);
    }

    public static void init(List<UserSetting> userSettings) {
        if (instance == null) {
            instance = new UserSettingManager();
        }

        UserSettingManager.getInstance().addUserSettings(userSettings);
    }

    public static void clearUserSettings() {
        instance = null;
    }

    /**
     * Keeps the caller's list reference without copying it, so later changes the caller makes to
     * that list show up in lookups.
     */
    public void addUserSettings(List<UserSetting> userSettings) {
        this.settings = userSettings;
    }

    /**
     * On duplicate names the first match wins. An entry whose property is null throws
     * NullPointerException at equalsIgnoreCase.
     */
    public UserSetting getPropertyValue(String propertyName) {
        if (settings == null)
            return null;

        if (settings == null || settings.size() == 0)
            return null;

        for (UserSetting setting : settings) {
            if (setting.getProperty().equalsIgnoreCase(propertyName))
                return setting;
        }

        return null;
    }

    public List<UserSetting> getUserSettings() {
        return this.settings;
    }
}
