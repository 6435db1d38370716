/*
 * Shares setting lookup, validation and caching across settings stores. Settings live in an
 * insertion-ordered map loaded lazily by getSettings(), which calls load() to parse the bytes a
 * subclass's loadBytes() returns. Lookups go through findSetting(), which throws for unknown
 * names. Writes go through applySetting(), which validates before changing a cached Setting;
 * subclasses do the actual reading and writing against their store.
 */
package com.printer.setting.validation;

import com.draterel.printer.error.ProfileException;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.model.Setting;
import com.draterel.printer.model.SettingNotFoundException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractSettings implements Settings {
    /**
     * Keeps load order, and applySetting moves changed entries to the end of it.
     */
    protected Map<String, Setting> settings = new LinkedHashMap();

    @Override
    public String getValue(String s) throws ConnectionException, ProfileException, SettingNotFoundException {
        // findSetting throws first for unknown names, so the write-only check and the store query
        // only see known settings.
        if (findSetting(s).isWriteOnly()) {
            throw new SettingNotFoundException("Setting [" + s + "] is write only");
        }
        Map<String, String> m = getValues(new ArrayList(Arrays.asList(s)));
        // A null result and a result lacking the name both mean the value was not returned.
        if ((m == null) || (!m.containsKey(s))) {
            throw new SettingNotFoundException("Setting " + s + " not availble from device");
        }
        return m.get(s);
    }

    @Override
    public abstract Map<String, String> getValues(List<String> paramList) throws ConnectionException, ProfileException, SettingNotFoundException;

    @Override
    public abstract void setValue(String paramString1, String paramString2) throws SettingNotFoundException;

    protected abstract byte[] loadBytes()
            throws ConnectionException, IOException;

    /**
     * Unknown and write-only names are dropped silently; the call fails only when none remain. For
     * ["a","b"] with a write-only and b unknown, it throws.
     */
    protected List<String> filterReadable(List<String> names)
            throws SettingNotFoundException {
        List<String> ns = new ArrayList();
        for (String name : names) {
            if (getSettings().containsKey(name) && !findSetting(name).isWriteOnly()) {
                ns.add(name);
            }
        }
        if (ns.isEmpty()) {
            throw new SettingNotFoundException("Found no valid settings to retrieve.");
        }
        return ns;
    }

    protected void load()
            throws SettingNotFoundException {
        try {
            byte[] bytes = loadBytes();
            // An empty read keeps the current map. Parsing fills a new map that replaces the cache
            // only after SettingsFile.load succeeds, so a failed parse leaves the old settings in
            // place.
            if (bytes.length > 0) {
                LinkedHashMap<String, Setting> settings = new LinkedHashMap();
                SettingsFile settingsFile = new SettingsFile(settings);
                settingsFile.load(bytes);
                this.settings = settings;
            }
        } catch (ConnectionException e) {
            throw new SettingNotFoundException(e.getLocalizedMessage());
        } catch (Exception e) {
            throw new SettingNotFoundException("Malformed settings data");
        }
    }

    /**
     * Checks run in order: read-only, then range, then the write, and a NumberFormatException from
     * isValid gets its own message. The value is written only when it differs or the setting is
     * write-only, so write-only settings are always re-applied.
     */
    protected void applySetting(String name, String value) throws SettingNotFoundException {
        Setting s = findSetting(name);
        if (s != null) {
            if (s.isReadOnly()) {
                throw new SettingNotFoundException("Setting [" + name + "] is read only.");
            }
            try {
                if (!s.isValid(value)) {
                    throw new SettingNotFoundException("Setting [" + name + "] is not in range [" + s.getRange() + "]");
                }
            } catch (NumberFormatException localNumberFormatException) {
                throw new SettingNotFoundException("Error in range check for [" + name + "] with value [" + value + "]");
            }
            if ((s.getValue() == null) || (!s.getValue().equals(value)) || (s.isWriteOnly())) {
                s.setValue(value);

                Map<String, Setting> settings = getSettings();
                if (settings != null) {
                    // Remove then put moves the entry to the end of the LinkedHashMap iteration
                    // order instead of only replacing it.
                    settings.remove(name);
                    settings.put(name, s);
                }
            }
        }
    }

    @Override
    public boolean isReadOnly(String name)
            throws SettingNotFoundException {
        return findSetting(name).isReadOnly();
    }

    @Override
    public Set<String> getNames() throws SettingNotFoundException {
        return getSettings().keySet();
    }

    @Override
    public boolean isWriteOnly(String name)
            throws SettingNotFoundException {
        return findSetting(name).isWriteOnly();
    }

    @Override
    public boolean isValidValue(String name, String value)
            throws SettingNotFoundException {
        return findSetting(name).isValid(value);
    }

    @Override
    public Map<String, String> getAllValues()
            throws SettingNotFoundException {
        // Reloads on every call, so values come from the store rather than the cache, unless the
        // store returns no bytes.
        load();
        Map<String, String> values = new LinkedHashMap();
        for (String s : getSettings().keySet()) {
            values.put(s, getSettings().get(s).getValue());
        }
        return values;
    }

    @Override
    public boolean isVisible(String name)
            throws SettingNotFoundException {
        return findSetting(name).isReadable();
    }

    @Override
    public Map<String, Setting> getSettings()
            throws SettingNotFoundException {
        // An empty map counts as not loaded, so a store with no settings is reloaded on each
        // access.
        if ((this.settings == null) || (this.settings.isEmpty())) {
            load();
        }
        return this.settings;
    }

    @Override
    public boolean isTransient(String name)
            throws SettingNotFoundException {
        return findSetting(name).isWritable();
    }

    @Override
    public String getRange(String name)
            throws SettingNotFoundException {
        return findSetting(name).getRange();
    }

    protected Setting findSetting(String name)
            throws SettingNotFoundException {
        Setting s = getSettings().get(name);
        if (s == null) {
            throw new SettingNotFoundException("Setting [" + name + "] not found.");
        }
        return s;
    }

    @Override
    public String getSettingDetail(String name) throws SettingNotFoundException {
        return findSetting(name).getType().toString();
    }

    @Override
    public Setting getSetting(String name) throws SettingNotFoundException {
        return findSetting(name);
    }
}
