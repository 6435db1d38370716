/*
 * Gives printer file access two shared paths: streaming a file's bytes to the connection, and
 * reading the printer's "file.dir" listing into a FileList. sendFileContents gets a source from
 * the overridable openStream, opens it and hands the stream and its length to
 * FileHelper.sendStream. Progress goes to the given listener, or to a no-op one. listDirectory
 * queries the listing and passes it to parseListing, which subclasses may override. The listing
 * methods themselves are left to subclasses.
 */
package com.b.b.d.render;

import com.draterel.printer.core.ConfigReader;
import com.draterel.printer.error.FileAccess;
import com.draterel.printer.error.ProfileException;
import com.draterel.printer.error.ProgressListener;
import com.b.b.b.archive.NoOpProgressListener;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.util.FileHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseFileAccess implements FileAccess {
  private static final String DIR_LABEL = "DIR";
  private static final String DIRECTORY_LABEL = "Directory";
  protected Connection connection;

  public BaseFileAccess(Connection connection) {
    this.connection = connection;
  }

  @Override
  public void sendFileContents(String fileName) throws ConnectionException {
    sendFileContents(fileName, new NoOpProgressListener());
  }

  @Override
  public void sendFileContents(String fileName, ProgressListener progressListener) throws ConnectionException {
    InputStream inputStream = null;
    // openStream may be overridden, but its result is cast to FileDataSource on the next line, so
    // any override must still return one.
    DataSource dataSource = openStream(fileName);
    try {
      inputStream = ((FileDataSource) dataSource).open();
      int length = dataSource.length();
      FileHelper.sendStream(this.connection, progressListener, inputStream, length);
      return;
    } catch (IOException e) {
      // IOExceptions from opening or sending are rewrapped, so callers only see
      // ConnectionException. The finally block still closes the stream.
      throw new ConnectionException(e.getMessage());
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException ignored) {
        }
      }
    }
  }

  @Override
  public abstract String[] listFiles() throws ConnectionException, ProfileException;

  @Override
  public abstract String[] listFilesByExtension(String[] extensions) throws ConnectionException, ProfileException;

  public FileList parseListing(String listing) throws ProfileException {

    if (listing == null) throw new ProfileException("No files found.");

    FileList fileList = new FileList();
    if (listing.contains("DIR")) {
      // Flag 8 is Pattern.MULTILINE. The check above is case-sensitive, so a "Directory" listing
      // does not reach this branch. A line such as "* E:LABEL.ZPL 1234" gives folder "E:", name
      // "LABEL", extension "ZPL" and size 1234.
      Matcher matcher = Pattern.compile("\\*\\s+([^\\s]+\\:)([^\\s]+)\\.([^\\s]+)\\s+(\\d+)", 8).matcher(listing);
      while (matcher.find()) {
        fileList.add(new SimpleFileEntry(matcher.group(1), matcher.group(2), matcher.group(3),
          Long.parseLong(matcher.group(4))));
      }
      return fileList;
    }
    if (listing.contains("Directory")) {
      // This format has no drive column: "  LABEL  .ZPL  1234" gives an empty folder, name
      // "LABEL", extension "ZPL" and size 1234.
      Matcher matcher = Pattern.compile("\\s+([^\\s]+)\\s+\\.([^\\s]+)\\s+(\\d+)", 8).matcher(listing);
      while (matcher.find()) {
        fileList.add(new SimpleFileEntry("", matcher.group(1), matcher.group(2), Long.parseLong(matcher.group(3))));
      }
      return fileList;
    }
    // Text with neither marker, including an empty reply, is reported as no files instead of
    // returning an empty list.
    throw new ProfileException("No files found.");
  }

  public FileList listDirectory() throws ConnectionException, ProfileException {
    String listing = ConfigReader.queryValue("file.dir", "", this.connection);
    return parseListing(listing);
  }

  protected DataSource openStream(String fileName) {
    return new FileDataSource(fileName);
  }
}
