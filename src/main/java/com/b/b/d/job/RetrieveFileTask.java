/*
 * Opens a stream that downloads one file from printer storage. The constructor checks for a drive
 * prefix, and retrieve runs prepareConnection, validateChannel and openStream in that order. On
 * firmware 2.5 or later with a usable status path, a retrieve command is sent and the reply is
 * read as a file response. Otherwise, for a known file extension, a file header request is written
 * and the reply is read up to a fixed closing tag.
 */
package com.b.b.d.job;

import com.draterel.printer.core.FirmwareVersion;
import com.draterel.printer.core.PrinterLanguage;
import com.draterel.printer.error.ProfileException;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.link.StatusAwareConnection;
import com.draterel.printer.util.FileRetrieveCommand;
import com.draterel.printer.util.PrinterCodec;
import com.draterel.printer.util.PrinterFiles;
import com.b.b.d.render.FileResponseStream;
import com.b.b.d.render.ResponseStream;
import com.b.b.d.render.TerminatedResponseStream;

import java.io.InputStream;

public class RetrieveFileTask extends FirmwareAwareTask {

  private static final long serialVersionUID = -7856575708124729815L;
  private String fileName;
  /**
   * Passed to both response stream types. It is protected, so subclasses can change it before
   * retrieve is called.
   */
  protected long timeout = 15000;

  public RetrieveFileTask(final String filename, Connection connection, PrinterLanguage printMode, FirmwareVersion firmwareVersion) {
    super(connection, printMode, firmwareVersion);
    // The name needs at least three characters with a colon second. E:A.TXT passes, E: fails the
    // length check, and A.TXT fails the drive check.
    if (filename == null || filename.length() <= 2) {
      throw new IllegalArgumentException("File name not provided");
    } else if (filename.charAt(1) != ':') {
      throw new IllegalArgumentException("Drive letter not specified");
    }
    this.fileName = filename;
  }

  private void validateChannel() throws ConnectionException {
    // either status or print based on firmware or connection
    if (!supportsStatusChannel() && (connection instanceof StatusAwareConnection || !connection.isConnected())) {
      throw new ConnectionException("Cannot retrieve objects over status channel on this version of firmware");
    } else if (isLinePrintOnly()) {
      throw new ConnectionException("Cannot retrieve objects from printer over printing channel when in line mode");
    }
  }

  private InputStream openStream() throws ConnectionException {
    // Stays null when the fallback path sees an extension PrinterFiles does not know, so retrieve
    // then returns null without writing anything.
    ResponseStream stream = null;
    if (useStatusChannel()) {
      FileRetrieveCommand.retrieve(connection, fileName);
      stream = new FileResponseStream(connection, timeout);
    } else {
      // Takes the text after the last dot. With no dot, lastIndexOf gives -1, so substring(0)
      // yields the whole name, and E:LOGO stays E:LOGO.
      String fileExt = fileName.substring(fileName.lastIndexOf('.') + 1);
      if (PrinterFiles.isKnownExtension(fileExt)) {
        try {
          connection.write(PrinterCodec.buildFileHeader(fileName).getBytes());
        } catch (ProfileException e) {
          throw new ConnectionException(e.getLocalizedMessage());
        }
        // Reading stops once this closing tag appears in the reply.
        stream = new TerminatedResponseStream(connection, timeout, "</ZEBRA-ELTRON-PERSONALITY>");
      }
    }
    return stream;
  }

  private boolean useStatusChannel() {
    return supportsStatusChannel() && (printMode != PrinterLanguage.LINE_PRINT || connection instanceof StatusAwareConnection);
  }

  public InputStream retrieve() throws ConnectionException {
    prepareConnection();
    validateChannel();
    return openStream();
  }

  @Override
  public Object call() throws ConnectionException {
    return retrieve();
  }

}
