/*
 * Declares operations for reading and writing printer settings by name, singly or as maps. It also
 * covers listing setting names and definitions and checking per-setting read, write and type
 * information. Each operation can report an unknown name through SettingNotFoundException. The
 * live reads and applySettings can also fail with ConnectionException.
 */
package com.draterel.printer.model;

import com.draterel.printer.error.ProfileException;
import com.draterel.printer.link.ConnectionException;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface SettingsService {

	Map<String, String> getSettings(List<String> settingsList) throws ConnectionException, ProfileException, SettingNotFoundException;

	void setSettings(Map<String, String> settings) throws SettingNotFoundException;

	/**
	 * Unlike setSettings, this returns a map and declares ConnectionException.
	 */
	Map<String, String> applySettings(Map<String,String> settings) throws ConnectionException, SettingNotFoundException;

	void setSetting(String name, String value) throws SettingNotFoundException;

	boolean updateSetting(String name, String value) throws SettingNotFoundException;

	String getSetting(String name) throws ConnectionException, ProfileException, SettingNotFoundException;

	Set<String> getSettingNames() throws SettingNotFoundException;

	/**
	 * Unlike getSetting, this declares neither ConnectionException nor ProfileException.
	 */
	String getCachedSetting(String name) throws SettingNotFoundException;

	Map<String, String> getAllSettings() throws SettingNotFoundException;

	boolean isReadable(String name) throws SettingNotFoundException;

	boolean isWritable(String name) throws SettingNotFoundException;

	String getSettingType(String name) throws SettingNotFoundException;
	
	/**
	 * Returns the full Setting objects, including type, range and access, keyed by name.
	 */
	Map<String, Setting> getSettingDefinitions() throws SettingNotFoundException;

}
