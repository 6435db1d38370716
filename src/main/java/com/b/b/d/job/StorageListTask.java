/*
 * Reads information about the printer's storage drives. listStorage runs prepareConnection,
 * validateChannel and fetchStorageList in that order. ListObjectsTask also builds one of these to
 * get drives before filtering files.
 */
package com.b.b.d.job;

import com.draterel.printer.core.FirmwareVersion;
import com.draterel.printer.core.PrinterLanguage;
import com.draterel.printer.core.StorageInfo;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.link.DelegatingConnection;
import com.draterel.printer.link.StatusAwareConnection;
import com.b.b.d.render.DriveFileAccess;

import java.util.List;

public class StorageListTask extends FirmwareAwareTask {

  public StorageListTask(Connection connection, PrinterLanguage printMode, FirmwareVersion firmwareVersion) {
    super(connection, printMode, firmwareVersion);
  }

  private List<StorageInfo> fetchStorageList() throws ConnectionException {
    
    DriveFileAccess file = new DriveFileAccess(connection);
    // Firmware 2.5 or later uses getDriveInfoVar in line-print-only mode and getDriveInfo
    // otherwise. Older firmware uses listDriveInfo.
    return supportsStatusChannel() ?
        (isLinePrintOnly() ? file.getDriveInfoVar() : file.getDriveInfo())
        : file.listDriveInfo();
  }

  private void validateChannel() throws ConnectionException {
    // either status or print based on firmware or connection
    if (!supportsStatusChannel()) {
      if (connection instanceof StatusAwareConnection) {
        throw new ConnectionException("Cannot retrieve storage info over the status channel on this version of firmware");
      } else if (printMode == PrinterLanguage.LINE_PRINT) {
        throw new ConnectionException("Cannot retrieve storage info when in line print mode on this version of firmware");
      } else if (!connection.isConnected()) {
        throw new ConnectionException("Cannot retrieve storage info when there is no valid connection");
      }
    }
  }

  public List<StorageInfo> listStorage() throws ConnectionException {
    prepareConnection();
    validateChannel();
    return fetchStorageList();
  }
  
  @Override
  public Object call() throws ConnectionException {
    return listStorage();
  }
  
  /**
   * configures the connection based on the printer's capabilities and
   * configuration. Hint: if it supports status then use status, otherwise
   * default to data channel
   * 
   */
  @Override
  protected void prepareConnection() {
    // The outcome matches the inherited version, because resolveConnection already ignores
    // connections that are not delegating.
    if (this.supportsStatusChannel()) {
      resolveConnection();
    } else if (connection instanceof DelegatingConnection) {
      connection = ((DelegatingConnection) this.connection).getDataChannel();
    }
  }
}
