/*
 * Deletes each named file on the printer by issuing one file.delete setting per name, in list
 * order. The connection is resolved once in execute before the loop, and an empty list sends
 * nothing.
 */
package com.b.b.d.job;

import com.draterel.printer.core.ConfigReader;
import com.draterel.printer.core.PrinterLanguage;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.link.impl.TextPrintable;

import java.util.List;

public class FileDeleter extends PrinterTask {

  private static final long serialVersionUID = 4698239072491759650L;
  private List<String> filenames;

  public FileDeleter(List<String> filenames,
                     Connection connection,
                     PrinterLanguage printMode) {
    super(connection, printMode);
    this.filenames = filenames;
  }
  
  private void deleteFiles() throws ConnectionException {
    for (String filename : filenames) {
      // The mode is checked again for each file, giving ConfigReader in line mode and a JSON-style
      // command otherwise. The name is placed between the quotes exactly as given.
      if (isLinePrintOnly()) {
        ConfigReader.setValue("file.delete", filename, connection);
      } else {
        new TextPrintable("{}{\"file.delete\" : \""
                                    + filename + "\"}")
                                    .toBytesDefault(connection);
      }
    }
  }

  public Void execute() 
      throws ConnectionException {
        
    resolveConnection();        
    deleteFiles();
  
    return null;
  }
  
  @Override
  public Object call() throws ConnectionException {
    return execute();
  }

}
