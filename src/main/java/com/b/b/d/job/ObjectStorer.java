/*
 * Stores a list of files on the printer and returns the entries the printer reports. execute
 * prepares the connection and rejects firmware without status-channel support on a status-aware or
 * closed connection. It then uploads through FileUploader when the host channel applies, or pushes
 * the files through FileSender otherwise.
 */
package com.b.b.d.job;

import com.draterel.printer.core.FileEntry;
import com.draterel.printer.core.FirmwareVersion;
import com.draterel.printer.core.PrinterLanguage;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.link.StatusAwareConnection;
import com.draterel.printer.util.FileSender;
import com.draterel.printer.util.FileUploader;
import com.draterel.printer.util.PrinterFile;

import java.util.ArrayList;
import java.util.List;

public class ObjectStorer extends FirmwareAwareTask {

  private static final long serialVersionUID = -7215787839779520344L;
  private List<PrinterFile> objects;

  public ObjectStorer(List<PrinterFile> objects, 
                      Connection connection, 
                      PrinterLanguage printMode,
                      FirmwareVersion firmwareVersion) {
    super(connection, printMode, firmwareVersion);
    this.objects = objects;
  }
  
  private void checkStorageSupport() throws ConnectionException {
    if (!supportsStatusChannel() && 
        (connection instanceof StatusAwareConnection ||
        !connection.isConnected()))
    {
      throw new ConnectionException(
              "Cannot store objects over status "
              + "channel on this version of firmware");
    }
  }
  
  /**
   * Only the upload path yields entries; the FileSender path returns an empty list, never null.
   */
  private List<FileEntry> storeObjects() throws ConnectionException {
    List<FileEntry> result = new ArrayList<FileEntry>();
    if (usesHostChannel()) {
      result = FileUploader.upload(connection, objects);
    } else {
      FileSender.send(connection, objects);
    }
    return result;
  }
  
  /**
   * True when the firmware supports the status channel and either the mode is not LINE_PRINT or
   * the connection is status-aware. For example, LINE_PRINT on a plain connection gives false, so
   * FileSender is used.
   */
  private boolean usesHostChannel() {
    return supportsStatusChannel() && 
      (printMode != PrinterLanguage.LINE_PRINT || 
       connection instanceof StatusAwareConnection);
  }

  public List<FileEntry> execute() 
      throws ConnectionException {
        
    prepareConnection();
    checkStorageSupport();  
    return storeObjects();
  }
  
  @Override
  public Object call() throws ConnectionException {
    return execute();
  }
  

}
