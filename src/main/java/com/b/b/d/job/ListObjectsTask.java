/*
 * Lists files stored on the printer, optionally limited to a set of memory types. listObjects runs
 * prepareConnection, validateChannel and fetchObjectList in that order. The first two may swap the
 * connection or reject unsupported mixes of firmware, connection type and print mode. With a
 * filter present, the drive list comes from a nested StorageListTask, and DriveFileAccess then
 * lists files along a path chosen by useStatusChannel.
 */
package com.b.b.d.job;

import com.draterel.printer.core.FileEntry;
import com.draterel.printer.core.FirmwareVersion;
import com.draterel.printer.core.MemoryType;
import com.draterel.printer.core.PrinterLanguage;
import com.draterel.printer.core.StorageInfo;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.link.StatusAwareConnection;
import com.b.b.d.render.DriveFileAccess;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ListObjectsTask extends FirmwareAwareTask {
  private static final long serialVersionUID = 8426279194940766859L;
  /**
   * The three-argument constructor supplies an empty set. A null or empty filter skips the drive
   * lookup entirely.
   */
  private final Set<MemoryType> filter;

  public ListObjectsTask(Connection connection, PrinterLanguage printMode, FirmwareVersion firmwareVersion) {
    this(connection, printMode, firmwareVersion, new HashSet<MemoryType>());
  }

  public ListObjectsTask(Connection connection, PrinterLanguage printMode, FirmwareVersion firmwareVersion,
      Set<MemoryType> filter) {
    super(connection, printMode, firmwareVersion);
    this.filter = filter;
  }

  private List<FileEntry> fetchObjectList() throws ConnectionException {
    try {
      List<StorageInfo> storageList = new ArrayList<>();
      // retrieve drive list
      if (filter != null && filter.size() > 0) {
        storageList = new StorageListTask(connection, printMode, firmwareVersion).listStorage();
      }

      return useStatusChannel() ? new DriveFileAccess(connection).listFilesOnDrives(storageList, filter) : new DriveFileAccess(connection).listFilteredFiles(storageList, filter);
    } catch (Exception e) {
      throw new ConnectionException(e.getLocalizedMessage());
    }
  }

  private void validateChannel() throws ConnectionException {
    // either status or print based on firmware or connection
    if (!supportsStatusChannel()) {
      if (connection instanceof StatusAwareConnection) {
        throw new ConnectionException("Cannot retrieve object listing over the status channel on this version of firmware");
      } else if (printMode == PrinterLanguage.LINE_PRINT) {
        throw new ConnectionException("Cannot retrieve object listing when in line print mode on this version of firmware");
      }
    } else if (isLinePrintOnly()) {
      throw new ConnectionException("Cannot retrieve object listing when in line print mode on this version of firmware");
    }
  }

  private boolean useStatusChannel() {
    // True for firmware 2.5 or later unless line print mode is used on a connection that is not
    // status-aware. Once validateChannel has passed, this reduces to supportsStatusChannel.
    return supportsStatusChannel() && (printMode != PrinterLanguage.LINE_PRINT || connection instanceof StatusAwareConnection);
  }

  public List<FileEntry> listObjects() throws ConnectionException {
    prepareConnection();
    validateChannel();
    return fetchObjectList();
  }

  @Override
  public Object call() throws ConnectionException {
    return listObjects();
  }

}
