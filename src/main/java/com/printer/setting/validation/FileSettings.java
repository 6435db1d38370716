/*
 * Keeps settings in an entry named settings.json inside a ZipArchive at the given path. Reads come
 * from the cached map, and every change updates that map and then rewrites the whole entry from it
 * with saveFile().
 */
package com.printer.setting.validation;

import com.draterel.printer.util.ZipArchive;
import com.draterel.printer.model.Setting;
import com.draterel.printer.model.SettingNotFoundException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileSettings
        extends AbstractSettings {
    private String directory;

    public FileSettings(String path) {
        this.directory = path;
    }

    /**
     * Serializes every cached setting, not only changed ones; an IOException becomes
     * SettingNotFoundException.
     */
    private void saveFile()
            throws SettingNotFoundException {
        SettingsFile settingsFile = new SettingsFile(getSettings());
        try {
            String json = settingsFile.toJson();

            ZipArchive archive = new ZipArchive(this.directory);
            archive.addBytes("settings.json", json.getBytes());
        } catch (IOException ex) {
            throw new SettingNotFoundException(ex.getMessage());
        }
    }

    @Override
    public Map<String, String> getValues(List<String> values)
            throws SettingNotFoundException {
        // Values come from the cache without reloading, and filterReadable throws if no name is
        // both known and readable.
        values = filterReadable(values);
        Map<String, String> results = new LinkedHashMap();
        for (String s : values) {
            Setting st = findSetting(s);
            results.put(s, st.getValue());
        }
        return results;
    }

    @Override
    public void putSetting(String name, Setting setting)
            throws SettingNotFoundException {
        Map<String, Setting> settings = getSettings();
        settings.remove(name);
        settings.put(name, setting);
        saveFile();
    }

    @Override
    public void setValue(String name, String value)
            throws SettingNotFoundException {
        applySetting(name, value);
        saveFile();
    }

    @Override
    public void setValues(Map<String, String> values)
            throws SettingNotFoundException {
        // Invalid entries are skipped without error, and the file is written once at the end even
        // when every entry was rejected.
        for (String name : values.keySet()) {
            try {
                applySetting(name, values.get(name));
            } catch (SettingNotFoundException localSettingNotFoundException) {
            }
        }
        saveFile();
    }

    @Override
    protected byte[] loadBytes()
            throws IOException {
        // An IOException here reaches load() and is reported there as malformed settings data.
        ZipArchive file = new ZipArchive(this.directory);
        return file.readEntry("settings.json");
    }

    @Override
    public Map<String, String> applyValues(Map<String, String> values)
            throws SettingNotFoundException {
        setValues(values);
        List<String> settings = new ArrayList();
        settings.addAll(values.keySet());
        // Values are read back from the cache after saving, so a rejected name reports its
        // unchanged value. If every name is write-only or unknown, this throws after the file was
        // already written.
        return getValues(settings);
    }

    @Override
    public void putSettings(Map<String, Setting> settings)
            throws SettingNotFoundException {
        Map<String, Setting> localSettings = getSettings();
        for (String key : settings.keySet()) {
            // Remove then put places each incoming entry at the end of the map's order.
            localSettings.remove(key);
            localSettings.put(key, settings.get(key));
        }
        saveFile();
    }
}
