/*
 * Reads the printer's alert list. execute resolves the connection, refuses line-print-only mode,
 * then builds an AlertCodec over the connection and returns its alerts. A ProfileException from
 * the codec becomes a ConnectionException carrying its message, so callers see only one exception
 * type.
 */
package com.b.b.d.job;

import com.draterel.printer.core.LabelJob;
import com.draterel.printer.core.PrinterLanguage;
import com.draterel.printer.error.ProfileException;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.printer.setting.validation.AlertCodec;

import java.util.List;

public class SettingsRetriever extends PrinterTask {

  private static final long serialVersionUID = 561030993363812422L;

  public SettingsRetriever(Connection connection, PrinterLanguage printMode) {
    super(connection, printMode);
  }

  /**
   * Settings cannot be retrieved while the printer is in line mode.
   * 
   * @throws ConnectionException if the printer is in line mode
   */
  private void checkLineMode() throws ConnectionException {
    if (isLinePrintOnly()) {
      throw new ConnectionException(
          "Cannot retrieve settings from printer over printing channel "
              + "when in line mode");
    }
  }

  public List<LabelJob> execute() throws ConnectionException {
    resolveConnection();
    checkLineMode();

    // Both the construction and getAlerts sit inside the try, so a failure in either one is
    // converted.
    AlertCodec codec;
    try {
      codec = new AlertCodec(connection);
      List<LabelJob> jobs = codec.getAlerts();
      return jobs;
    } catch (ProfileException e) {
      throw new ConnectionException(e.getLocalizedMessage());
    }
  }

  @Override
  public Object call() throws ConnectionException {
    return execute();
  }

}
