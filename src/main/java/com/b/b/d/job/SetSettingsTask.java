/*
 * Writes a map of setting names to values on the printer. updateSettings and getSettings each
 * resolve the connection, reject line-print-only mode, pass the map to a fresh DeviceSettings and
 * turn SettingNotFoundException into ConnectionException. updateSettings, reached through call,
 * uses setValues and returns null. getSettings returns whatever applyValues produces.
 */
package com.b.b.d.job;

import com.draterel.printer.core.PrinterLanguage;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.model.SettingNotFoundException;
import com.printer.setting.validation.DeviceSettings;

import java.util.Map;

public class SetSettingsTask extends PrinterTask {

  private static final long serialVersionUID = 561030993363812422L;
  private Map<String, String> settings;

  public SetSettingsTask(Connection connection, Map<String, String> settings, PrinterLanguage printMode) {
    super(connection, printMode);
    this.settings = settings;
  }

  private void checkNotLineMode() throws ConnectionException {
    if (isLinePrintOnly()) {
      throw new ConnectionException("Cannot update settings over printing channel when in line mode");
    }
  }

  public Void updateSettings() throws ConnectionException {
    resolveConnection();
    // This must run after resolveConnection, because line-print-only is judged on the resolved
    // connection's type.
    checkNotLineMode();
    try {
      new DeviceSettings(connection).setValues(settings);
      return null;
    } catch (SettingNotFoundException e) {
      throw new ConnectionException(e.getLocalizedMessage());
    }
  }

  @Override
  public Object call() throws ConnectionException {
    return updateSettings();
  }

  public Map<String, String> getSettings() throws ConnectionException {
    resolveConnection();
    checkNotLineMode();
    try {
      return new DeviceSettings(connection).applyValues(settings);
    } catch (SettingNotFoundException e) {
      throw new ConnectionException(e.getLocalizedMessage());
    }
  }

}
