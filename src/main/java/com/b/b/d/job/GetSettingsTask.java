/*
 * Reads the printer's full setting map. retrieveSettings resolves the connection, rejects
 * line-print-only mode, then asks a fresh DeviceSettings for the settings; call delegates to it.
 */
package com.b.b.d.job;

import com.draterel.printer.core.PrinterLanguage;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.model.Setting;
import com.draterel.printer.model.SettingNotFoundException;
import com.printer.setting.validation.DeviceSettings;

import java.util.Map;

public class GetSettingsTask extends PrinterTask {

  private static final long serialVersionUID = 561030993363812422L;

  public GetSettingsTask(Connection connection, PrinterLanguage printMode) {
    super(connection, printMode);
  }

  private void checkNotLineMode() throws ConnectionException {
    if (isLinePrintOnly()) {
      throw new ConnectionException("Cannot retrieve settings from printer over printing channel when in line mode");
    }
  }
  
  public Map<String,Setting> retrieveSettings() throws ConnectionException {
    resolveConnection();
    // This check must follow resolveConnection, because isLinePrintOnly tests the type of
    // whichever connection resolveConnection left in place.
    checkNotLineMode();
    DeviceSettings ds = new DeviceSettings(connection);
    try {
      Map<String,Setting> settings = ds.getSettings();
      // A null or empty map counts as failure. The SettingNotFoundException thrown next is caught
      // just below and rethrown as a ConnectionException with its message, so callers only see
      // ConnectionException.
      if (settings != null && !settings.isEmpty()) {
        return settings;
      }
      throw new SettingNotFoundException("Error Retrieving Settings or No Printer Connection");
    } catch (SettingNotFoundException e) {
      throw new ConnectionException(e.getLocalizedMessage());
    }
    
  }

  @Override
  public Object call() throws ConnectionException {
    return retrieveSettings();
  }
	
}
