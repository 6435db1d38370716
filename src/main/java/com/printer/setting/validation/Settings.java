/*
 * Defines the operations AbstractSettings, DeviceSettings and FileSettings share for reading,
 * validating and writing named settings. Each name maps to a Setting, and a missing or unusable
 * setting is reported as SettingNotFoundException.
 */
package com.printer.setting.validation;

import com.draterel.printer.error.ProfileException;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.model.Setting;
import com.draterel.printer.model.SettingNotFoundException;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract interface Settings {
    public abstract String getValue(String paramString)
            throws ConnectionException, ProfileException, SettingNotFoundException;

    public abstract Map<String, String> getValues(List<String> paramList)
            throws ConnectionException, ProfileException, SettingNotFoundException;

    /**
     * In FileSettings this replaces the named Setting and rewrites the stored file.
     */
    public abstract void putSetting(String paramString, Setting paramSetting)
            throws SettingNotFoundException;

    public abstract void setValue(String paramString1, String paramString2)
            throws SettingNotFoundException;

    /**
     * The shown implementations apply each entry and skip entries that fail validation without
     * throwing.
     */
    public abstract void setValues(Map<String, String> paramMap)
            throws SettingNotFoundException;

    /**
     * Works like setValues but returns a name-to-value map: the parsed device reply in
     * DeviceSettings, or the cached values in FileSettings.
     */
    public abstract Map<String, String> applyValues(Map<String, String> paramMap)
            throws SettingNotFoundException;

    public abstract boolean isReadOnly(String paramString)
            throws SettingNotFoundException;

    public abstract Set<String> getNames()
            throws SettingNotFoundException;

    public abstract void putSettings(Map<String, Setting> paramMap)
            throws SettingNotFoundException;

    public abstract boolean isWriteOnly(String paramString)
            throws SettingNotFoundException;

    public abstract boolean isValidValue(String paramString1, String paramString2)
            throws SettingNotFoundException;

    /**
     * AbstractSettings reloads from the store before collecting values.
     */
    public abstract Map<String, String> getAllValues()
            throws SettingNotFoundException;

    /**
     * AbstractSettings answers with the Setting's isReadable().
     */
    public abstract boolean isVisible(String paramString)
            throws SettingNotFoundException;

    public abstract Map<String, Setting> getSettings()
            throws SettingNotFoundException;

    /**
     * AbstractSettings answers with the Setting's isWritable().
     */
    public abstract boolean isTransient(String paramString)
            throws SettingNotFoundException;

    public abstract String getRange(String paramString)
            throws SettingNotFoundException;

    public abstract String getSettingDetail(String paramString)
            throws SettingNotFoundException;

    public abstract Setting getSetting(String paramSetting)
            throws SettingNotFoundException;
}
