/*
 * Frames stream data for the printer: sendFile writes a text header record from
 * PrinterFiles.buildRecord, then the raw bytes, then PrinterFiles.terminatorBytes. The header
 * needs the size and checksums before any data is written, so sendFile picks one of three ways to
 * learn them depending on the stream type. createHeaderStream and createSizedStream instead build
 * a separate header delimited by byte 31.
 */
package com.draterel.printer.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class FileStreams
{
  /**
   * Reads the stream to its end, also on streams that report 0 available before their end.
   */
  public static long countBytes(InputStream inputStream) throws IOException
  {
    long count = 0;
    byte[] buffer = new byte[4096];
    int n;
    // Consumes the stream; only the count is kept, so the bytes can't be read again afterwards.
    while ( ( n = inputStream.read(buffer) ) != -1 )
    {
      count += n;
    }
    return count;
  }

  public static InputStream createHeaderStream(long size, String pathToFile, char crc1)
  {
    ByteArrayOutputStream headerOutputStream = new ByteArrayOutputStream();
    try
    {
      // The size is written as decimal text, e.g. 300 becomes the three bytes "300".
      String checkSum1 = "" + size;
      // Fields are separated by the byte 31 and the header ends with two of them.
      headerOutputStream.write(16);
      headerOutputStream.write("DY".getBytes());
      headerOutputStream.write(pathToFile.getBytes());
      headerOutputStream.write(31);
      headerOutputStream.write("b".getBytes());
      headerOutputStream.write(31);
      // write(int) keeps only the low 8 bits, so only the low byte of crc1 is written.
      headerOutputStream.write(crc1);
      headerOutputStream.write(31);
      headerOutputStream.write(checkSum1.getBytes());
      headerOutputStream.write(31);
      headerOutputStream.write(31);
    }
    catch (IOException e)
    {
      throw new RuntimeException(e.getLocalizedMessage());
    }
    return new ByteArrayInputStream(headerOutputStream.toByteArray());
  }

  public static InputStream createSizedStream(InputStream inputStream, String pathToFile, char crc1)
  {
    int count;
    InputStream headerInputStream = null;
    try
    {
      // Counting consumes the input, so the returned stream holds only the header, not the file
      // data.
      count = (int) countBytes(inputStream);
      headerInputStream = createHeaderStream(count, pathToFile, crc1);
    }
    catch (IOException e)
    {
      throw new RuntimeException(e.getMessage());
    }
    return headerInputStream;
  }

  public static void sendFile(InputStream input, OutputStream output, String driveLetter, String fullName)
  {

    try
    {
      String pathToFile = FileHelper.ensureExtension(driveLetter, fullName);
      if ( input instanceof FileInputStream )
      {
        FileInputStream fileInputStream = (FileInputStream) input;
        FileChannel channel = fileInputStream.getChannel();
        // This branch takes the size from the channel and uses fixed "0000" checksums instead of
        // reading the file, so the data is read once, by the copy; an empty file fails
        // FileMetadata's size check.
        FileMetadata meta = new FileMetadata(channel.size(), "0000", "0000");
        PrinterFile source = new PrinterFile((FileInputStream) input, pathToFile, meta);
        String header = PrinterFiles.buildRecord(source);
        output.write(header.getBytes());

        StreamCopier.copy(output, input);
        output.write(PrinterFiles.terminatorBytes());
        // Closing the channel also closes the file stream.
        channel.close();
      }
      else if ( input.markSupported() )
      {
        // The mark lets FileMetadata read the whole stream for its checksums, and reset rewinds it
        // so the copy starts again from the first byte.
        input.mark(Integer.MAX_VALUE);
        FileMetadata md = new FileMetadata(input);
        input.reset();

        PrinterFile source = new PrinterFile(input, pathToFile, md);
        String header = PrinterFiles.buildRecord(source);
        output.write(header.getBytes());
        StreamCopier.copy(output, input);
        output.write(PrinterFiles.terminatorBytes());
      }
      else
      {
        // Without mark support the whole input is buffered in memory so it can be read once for
        // checksums and once for sending.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int b;
        while ( ( b = input.read() ) != -1 )
        {
          buffer.write(b);
        }
        FileMetadata md = new FileMetadata(new ByteArrayInputStream(buffer.toByteArray()));
        // The empty stream only satisfies PrinterFile's non-null check; the buffered bytes are
        // copied below.
        PrinterFile source = new PrinterFile(new ByteArrayInputStream("".getBytes()), pathToFile, md);
        String header = PrinterFiles.buildRecord(source);
        output.write(header.getBytes());
        StreamCopier.copy(output, new ByteArrayInputStream(buffer.toByteArray()));
        output.write(PrinterFiles.terminatorBytes());
      }

    }
    catch (Exception e)
    {
      // Any failure, including FileMetadata's IllegalArgumentException for empty input, surfaces
      // as a RuntimeException carrying only the message.
      throw new RuntimeException(e.getLocalizedMessage());
    }
  }

}
