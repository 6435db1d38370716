/*
 * Asks the printer for a stored file by writing one multipart-style request to the connection:
 * retrieve rejects a null or empty name, then sendRetrieveRequest frames the name between a random
 * boundary and its closing marker. Nothing is read back here.
 */
package com.draterel.printer.util;

import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;

import java.util.UUID;

public class FileRetrieveCommand
{
  private Connection connection;
  private String fileName;

  public FileRetrieveCommand(Connection connection, String fileName)
  {
    this.connection = connection;
    this.fileName = fileName;
  }

  private void validateAndSend() throws ConnectionException
  {
    if (fileName == null || fileName.isEmpty())
      throw new IllegalArgumentException("No file name specified");

    sendRetrieveRequest();
  }

  public static void retrieve(Connection connection, String fileName) throws ConnectionException
  {
    new FileRetrieveCommand(connection, fileName).validateAndSend();
  }

  private void sendRetrieveRequest() throws ConnectionException
  {
    String id = createBoundary();
    // The leading "{}" is literal text, the same prefix FileUploader writes before its multipart
    // body; the part body is empty and the action attribute carries the request.
    String transaction = String.format("{}--%s\r\n"
                                       + "Content-Disposition: filename=\"%s\"; action=\"retrieve\"\r\n"
                                       + "Content-Type: application/octet-stream\r\n"
                                       + "Content-Transfer-Encoding: binary\r\n\r\n"
                                       + "\r\n"
                                       + "--%s--"
                                       + "\r\n"
                                       + "\r\n", id, fileName, id);
    connection.write(transaction.getBytes());
  }

  private String createBoundary()
  {
    // A UUID string has 36 characters; with hyphens turned into Z and the string doubled to 72,
    // cutting at 65 gives a 65-character boundary.
    String uuid = UUID.randomUUID().toString().replaceAll("\\-|\\{|\\}", "Z");
    return (uuid + uuid).substring(0, 65);
  }
}
