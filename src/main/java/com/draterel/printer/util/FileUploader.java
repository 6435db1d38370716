/*
 * Uploads files to the printer and reads back its reply. upload builds a strict multipart body
 * with one "files" part per PrinterFile, writes "{}" and the body to the connection through
 * PrinterOutputStream, then sends a line break via writeAndMatch and parses the returned JSON
 * array. Each JSON entry becomes a StoredFileEntry split into drive, base name and extension. The
 * order matters: the reply is read only after the whole body has been written.
 */
package com.draterel.printer.util;

import com.draterel.printer.core.FileEntry;
import com.b.b.d.render.StoredFileEntry;
import com.draterel.printer.error.ProfileException;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.printer.setting.validation.JsonValidator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.InputStreamBody;

public class FileUploader
{
  private Connection connection;
  private List<PrinterFile> files;

  public FileUploader(Connection connection, List<PrinterFile> files)
  {
    this.connection = connection;
    this.files = files;
  }

  /**
   * An empty parse result, whether the reply was empty or its JSON failed to parse, becomes a
   * ConnectionException.
   */
  public static FileEntry uploadFile(Connection connection, PrinterFile file) throws ConnectionException
  {
    List<PrinterFile> files = new ArrayList<PrinterFile>();
    files.add(file);
    List<FileEntry> storedFiles = upload(connection, files);
    if (storedFiles.size() < 1)
      throw new ConnectionException("No printer response to MPF storage request");
    return storedFiles.get(0);
  }

  private List<FileEntry> uploadAll() throws ConnectionException
  {
    // A null or empty list fails before anything is written to the connection.
    if (files == null || files.isEmpty())
      throw new IllegalArgumentException("No files to send");

    HttpEntity multipart = buildMultipartEntity();
    postEntity(multipart);
    return readResponses();
  }

  public static List<FileEntry> upload(Connection connection, List<PrinterFile> files) throws ConnectionException
  {
    FileUploader fu = new FileUploader(connection, files);
    return fu.uploadAll();
  }

  public static List<FileEntry> parseResponses(byte[] entityBody)
  {
    List<FileEntry> fileEntries = new ArrayList<FileEntry>();

    // Null or empty input yields an empty list.
    if (entityBody == null || entityBody.length <= 0)
      return fileEntries;

    FileEntryListType elem = new FileEntryListType();
    try
    {
      List<FileListEntry> entries = JsonMappers.mapper().readValue(entityBody, elem);
      for (FileListEntry entry : entries)
      {
        // FileHelper.parseFileName splits the name; the drive gets ":" appended and the extension
        // loses its first character.
        FileNameParts parts = FileHelper.parseFileName(entry.getName());
        fileEntries.add(new StoredFileEntry(
            parts.getDrive() + ":",
            parts.getBaseName(),
            parts.getExtension().substring(1),
            entry.getSize(),
            entry.getCrc()));
      }
    }
    catch (JsonParseException e)
    {
    }
    catch (JsonMappingException e)
    {
    }
    catch (IOException e)
    {
    }
    catch (ProfileException e)
    {
    }

    // After any caught failure the list holds only the entries converted before it, possibly none.
    return fileEntries;
  }

  private void postEntity(HttpEntity multipart) throws ConnectionException
  {
    try
    {
      // Writing through this stream sends the "{}" prefix and then the multipart body directly to
      // the connection.
      OutputStream os = new PrinterOutputStream(connection);
      os.write("{}".getBytes());
      multipart.writeTo(os);
      // PrinterOutputStream doesn't override flush, so this runs OutputStream's default, which
      // does nothing.
      os.flush();
    }
    catch (IOException e)
    {
      throw new ConnectionException(e.getLocalizedMessage());
    }


  }

  private List<FileEntry> readResponses() throws ConnectionException
  {
    // writeAndMatch gets the connection's maximum packet and chunk sizes and a JsonValidator for
    // the returned bytes.
    byte[] rawResponseBytes = connection.writeAndMatch("\r\n".getBytes(), connection.getMaxPacketSize(), connection.getMaxChunkSize(), new JsonValidator());
    return parseResponses(rawResponseBytes);
  }

  private HttpEntity buildMultipartEntity()
  {
    MultipartEntityBuilder builder = MultipartEntityBuilder.create();
    // Each part body is read from its file's stream when the entity is written, so every stream is
    // consumed by the upload.
    builder.setMode(HttpMultipartMode.STRICT);
    for (PrinterFile file : files)
      builder.addPart("files", new InputStreamBody(file.getStream(), file.getName()));
    return builder.build();
  }

  /**
   * Adapts the connection to OutputStream for the multipart entity; ConnectionException is
   * rethrown as IOException with its message.
   */
  class PrinterOutputStream extends OutputStream
  {

    private Connection connection;

    public PrinterOutputStream(Connection connection)
    {
      this.connection = connection;
    }

    public void write(int b) throws IOException
    {
      // Single-byte writes are refused, so only array writes reach the connection.
      throw new IOException("Unsupported Operation");
    }

    public void write(byte[] b) throws IOException
    {
      write(b, 0, b.length);
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
      try
      {
        connection.write(b, off, len);
      }
      catch (ConnectionException e)
      {
        throw new IOException(e.getLocalizedMessage());
      }
    }

  }

}
