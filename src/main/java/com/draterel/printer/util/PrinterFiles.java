/*
 * Builds and reads the formats used to move files to and from the printer. buildRecord and
 * wrapWithHeader prefix data with a five-line CRC text header, hasHeader decides whether wrapping
 * is needed, and stripHeader removes such a header. encodeBytes produces a base64 download
 * command; extractBase64 followed by writePayload or decodeResponse decodes a base64 reply and
 * drops its binary header. headerFor and formatName supply the first and name lines shared by both
 * header builders.
 */
package com.draterel.printer.util;

import com.draterel.printer.error.ProfileException;
import com.b.b.d.render.ZplGraphicEncoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PrinterFiles
{

  /**
   * A decoded payload starts after 16 header bytes, or after 24 when byte 8 is nonzero.
   */
  public static final int SHORT_HEADER_SIZE = 0x10;
  public static final int LONG_HEADER_SIZE = 0x18;
  public static final String CRC_HEADER = "! CISDFCRC16";
  public static final String CRC_HEADER_R = "! CISDFRCRC16";
  /**
   * Matching is case-sensitive and without a dot, so "ZPL" matches while "zpl" and ".ZPL" don't.
   */
  private static final Set<String> KNOWN_EXTENSIONS = new HashSet<>(Arrays.asList(new String[] {"FNT", "ZPL", "GRF", "DAT", "STO", "PNG"}));

  private PrinterFiles()
  {
  }

  /**
   * Returns the index of the first character after a run of \r or \n found at or after offset,
   * e.g. "A\r\nB" from 0 gives 3; it returns 0 when the text ends first.
   */
  private static int skipLineBreaks(String content, int offset)
  {
    boolean lineBreakEncountered = false;
    for (int i = offset; i < content.length(); i++)
    {
      char current = content.charAt(i);
      if (lineBreakEncountered == true && (current != '\r' && current != '\n'))
        return i;
      if (current == '\r' || current == '\n')
        lineBreakEncountered = true;
    }
    return 0;
  }

  // header lines: header, checksum, name, hex length, checksum
  public static String buildRecord(PrinterFile file)
  {
    String header = headerFor(file.getName());
    String name = formatName(file.getName());
    // Size in uppercase hex padded to 8 characters with "0", e.g. 300 gives "12C" before padding.
    String length = Long.toHexString(file.getSize());
    String paddedLength = StringUtils.padWithString(8, "0", length, false).toUpperCase();

    return header + "\r\n" + file.getChecksum1() + "\r\n" + name + "\r\n" + paddedLength + "\r\n" +
        file.getChecksum2() + "\r\n";
  }

  /**
   * Shortens a name to 8.3 form: the base to 8 characters and the text after the last dot to 3,
   * both uppercased, e.g. "Report_final.label" gives "REPORT_F.LAB"; a name without a dot gets no
   * extension.
   */
  public static String toDosName(File file)
  {
    String baseName = file.getName();
    String extension = "";
    if ( baseName.contains(".") )
    {
      extension = baseName.substring(baseName.lastIndexOf('.') + 1);
      if ( extension.length() > 3 )
        extension = extension.substring(0, 3);
      baseName = baseName.substring(0, baseName.lastIndexOf('.'));
    }
    if ( baseName.length() > 8 )
      baseName = baseName.substring(0, 8);
    return baseName.toUpperCase() + (extension.equals("") ? "" : "." + extension.toUpperCase());
  }



  public static String encodeFile(File file, String pathToSource, boolean reverse, boolean compressed) throws ProfileException
  {
    return encodeBytes(FileUtils.readBytes(file.getAbsolutePath()), pathToSource, reverse, compressed);
  }
  
  // format: <prefix>DZ<DRIVE>:<NAME><EXTENSION>,<SIZE>,:B64:<ENCODED DATA>:<CHECKSUM>
  public static String encodeBytes(byte[] content, String pathToSource, boolean reverse, boolean compressed) throws ProfileException
  {
    FileNameParts fileNameParts = FileHelper.parseFileName(pathToSource);
    // The extension keeps its dot; a path without any dot makes substring(-1) throw
    // StringIndexOutOfBoundsException.
    String extension = pathToSource.substring(pathToSource.lastIndexOf('.'));


    // ZplGraphicEncoder supplies prefix bytes; the content is appended after them, so the size
    // field counts both.
    byte[] prefixAndImage = ZplGraphicEncoder.encodeGraphic(content, pathToSource, reverse, compressed);
    
    ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
    try
    {
      outputBuffer.write(prefixAndImage);
      outputBuffer.write(content);
    }
    catch (IOException e)
    {
    }
    byte[] totalBuffer = outputBuffer.toByteArray();

    String base64Encoded = Compression.encodeBase64(totalBuffer, 8);
    // The trailing checksum is computed over the base64 text, not the raw bytes.
    String encodedsum = Checksums.sumChecksum(base64Encoded);

    StringBuffer sb = new StringBuffer();
    sb.append(PrinterCodec.TILDE_STRING).append("DZ").append(fileNameParts.getDrive()).append(":").append(fileNameParts.getBaseName())
        .append(extension).append(",").append(totalBuffer.length).append(",:B64:").append(base64Encoded).append(":").append(encodedsum);
    return sb.toString();
  }

  public static void writeDecodedResponse(OutputStream output, String pathToSource, String response) throws ProfileException
  {
    byte[] sourceData = extractBase64(response);

    // extractBase64 returns null when there is no base64 section; data no longer than the short
    // header also counts as malformed.
    if ( sourceData == null || sourceData.length <= SHORT_HEADER_SIZE )
    {
      throw new ProfileException("Malformed response from printer for " + pathToSource);
    }
    writePayload(output, pathToSource, sourceData);
  }

  public static void writePayload(OutputStream output, String pathToSource, byte[] sourceData) throws ProfileException
  {
    int headerSize = SHORT_HEADER_SIZE;

    // Reading index 8 needs at least 9 bytes; writeDecodedResponse ensures more than 16 before
    // calling.
    if ( sourceData[8] != 0 )
      headerSize = LONG_HEADER_SIZE;

    String extension = pathToSource.substring(pathToSource.lastIndexOf('.') + 1);

    // The extension test ignores case; ZPL payloads pass through PrinterCodec.copyEscaped and any
    // other extension is written unchanged.
    if ( extension.equalsIgnoreCase("ZPL") )
      PrinterCodec.copyEscaped(output, new ByteArrayInputStream(sourceData, headerSize, sourceData.length - headerSize));
    else
    {
      try
      {
        output.write(sourceData, headerSize, sourceData.length - headerSize);
      }
      catch (IOException e)
      {
        throw new ProfileException(e.getMessage());
      }
    }

  }

  public static boolean isKnownExtension(String extension)
  {
    return KNOWN_EXTENSIONS.contains(extension);
  }

  public static byte[] terminatorBytes()
  {
    return "\r\n\r\n".getBytes();
  }

  /**
   * Same header skip as writePayload, but returns the bytes, with ZPL data passed through
   * PrinterCodec.escapeBytes.
   */
  public static byte[] decodeResponse(String pathToSource, byte[] sourceData)
  {
    int headerSize = SHORT_HEADER_SIZE;

    if ( sourceData[8] != 0 )
      headerSize = LONG_HEADER_SIZE;

    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    bo.write(sourceData, headerSize, sourceData.length - headerSize);
    sourceData = bo.toByteArray();

    String extension = pathToSource.substring(pathToSource.lastIndexOf('.') + 1);

    if ( extension.equalsIgnoreCase("ZPL") )
    {
      sourceData = PrinterCodec.escapeBytes(sourceData);
    }
    return sourceData;
  }

  public static byte[] stripHeader(byte[] data)
  {
    String sourceString = new String(data);
    // Only data starting with either header is changed; the loop skips five line-break runs, one
    // per header line, and trim drops the trailing terminator; if the text runs out early,
    // skipLineBreaks returns 0 and later passes start over from the beginning.
    if ( sourceString.startsWith(PrinterFiles.CRC_HEADER) || sourceString.startsWith(PrinterFiles.CRC_HEADER_R) )
    {
      int offset = 0;
      for ( int headerItemCount = 0; headerItemCount < 5; headerItemCount++ )
        offset = skipLineBreaks(sourceString, offset);
      sourceString = sourceString.substring(offset).trim();
      data = sourceString.getBytes();
    }

    return data;
  }

  public static byte[] wrapWithHeader(byte[] data, String pathToSource)
  {
    if ( !hasHeader(data) )
    {
      // Same five lines as buildRecord, but both checksums are computed from data,
      // Checksums.sumChecksum on the second line and Checksums.complementChecksum on the last;
      // data already carrying a header is returned unchanged.
      String header = headerFor(pathToSource) + "\r\n";
      header += Checksums.sumChecksum(data).toUpperCase() + "\r\n";
      header += formatName(pathToSource) + "\r\n";
      header += StringUtils.padWithString(8, "0", Long.toHexString(data.length), false).toUpperCase() + "\r\n";
      header += Checksums.complementChecksum(data).toUpperCase() + "\r\n";
      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      try
      {
        bo.write(header.getBytes());
        bo.write(data);
        bo.write(terminatorBytes());
      }
      catch (IOException e)
      {
      }
      data = bo.toByteArray();
    }

    return data;
  }

  private static boolean hasHeader(byte[] data)
  {
    // Unlike stripHeader, leading whitespace is trimmed before the prefix test.
    String sourceString = new String(data).trim();
    return sourceString.startsWith(PrinterFiles.CRC_HEADER) || sourceString.startsWith(PrinterFiles.CRC_HEADER_R);
  }

  public static byte[] extractBase64(String response)
  {
    byte[] sourceData;
    // Any "Z64:" marks the data as compressed; the payload is the text after the first "64:" up to
    // the last ':', e.g. ":B64:xxxx:1A2B" gives "xxxx".
    boolean compressed = response.indexOf("Z64:") >= 0;
    int marker = response.indexOf("64:");
    int start = marker + 3;
    int end = response.lastIndexOf(":");

    // With no marker, or no colon after it, there is no payload and null is returned.
    if ( marker < 0 || end <= start )
    {
      return null;
    }
    sourceData = Compression.decodeBase64(response.substring(start, end), compressed);
    return sourceData;
  }

  private static String headerFor(String pathToSourceFile)
  {
    String header = CRC_HEADER;
    FileNameParts fileNameParts;
    try
    {
      fileNameParts = FileHelper.parseFileName(pathToSourceFile);
      String drive = fileNameParts.getDrive();
      // A drive starting with R, in either case, selects the R header; a name that can't be parsed
      // keeps the default header.
      if ( drive != null && drive.toUpperCase().startsWith("R") )
        header = CRC_HEADER_R;
    }
    catch (ProfileException e)
    {
    }

    return header;
  }

  private static String formatName(String name)
  {
    String formattedName = "";
    FileNameParts fileNameParts;
    try
    {
      fileNameParts = FileHelper.parseFileName(name);
      // Base names longer than 16 characters are cut to 16 before FileNameParts.toString rebuilds
      // the name; a parse failure yields an empty name line.
      int length = fileNameParts.getBaseName().length() <= 16 ? fileNameParts.getBaseName().length() : 16;
      String base = fileNameParts.getBaseName().substring(0, length);
      fileNameParts = new FileNameParts(fileNameParts.getDrive(), base, fileNameParts.getExtension());
      formattedName = fileNameParts.toString();
    }
    catch (ProfileException e)
    {
    }

    return formattedName;
  }

}
