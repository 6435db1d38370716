/*
 * Builds the fixed header stored in front of an object: the base name zero-padded to 9 or 17
 * bytes, a flags byte, an extension code, a zero byte and a 4-byte length. encodeGraphic only
 * measures the content and passes that length to buildGraphicRecord, so the content bytes
 * themselves never appear in the result.
 */
package com.b.b.d.render;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

import com.draterel.printer.error.ProfileException;
import com.draterel.printer.util.FileFormat;
import com.draterel.printer.util.FileHelper;
import com.draterel.printer.util.StringUtils;

public class ZplGraphicEncoder
{
  private static final byte DEFAULT_FLAG = 0;
  
  private ZplGraphicEncoder()
  {
  }
  
  private static byte extensionCode(String fileName)
  {
    String ext = "";
    if (fileName.contains("."))
      ext = fileName.substring(fileName.lastIndexOf('.') + 1);
    return (byte) FileFormat.typeIndexOf(ext);
  }
  
  private static byte fileFlags(boolean compressed, boolean preview, String fileName)
  {
    // Compressed sets 64, preview adds 32 and a base name over 8 characters adds 8; a compressed,
    // non-preview nine-character name gives 72.
    byte flags = DEFAULT_FLAG;
    if (compressed)
      flags = 64;
    if (preview)
      flags |= 32;
    if (fileName.length() > 8)
      flags |= 8;
    return flags;
  }
  
  private static byte[] lengthBytes(int length)
  {
    // toByteArray yields the minimal big-endian two's-complement form, for example 300 gives 0x01
    // 0x2C, which padBytes widens to 4 bytes.
    byte[] result = BigInteger.valueOf(length).toByteArray();
    result = StringUtils.padBytes(4, result);
    return result;
  }
  
  private static byte[] lengthOf(byte[] contents)
  {
    return lengthBytes(contents.length);
  }
  
  // Builds the object header: padded name, flags, extension code, a zero byte and the 4-byte content length
  public static byte[] encodeGraphic(byte[] content, String fileName, boolean compressed, boolean preview) throws ProfileException
  {
    return buildGraphicRecord(lengthOf(content), fileName, compressed, preview);
  }
  
  /**
   * Here content is the 4-byte length, not the file data.
   */
  private static byte[] buildGraphicRecord(byte[] content, String fileName, boolean compressed, boolean preview) throws ProfileException
  {
    String baseName = FileHelper.parseFileName(fileName).getBaseName();
    // The name field widens to 17 for base names over 8 characters, the same test that sets flag
    // 8.
    int padLength = baseName.length() > 8 ? 17 : 9;
    String name = StringUtils.padWithChar(padLength, (char) 0, baseName, true);
    byte flags = fileFlags(compressed, preview, baseName);
    byte fileExtension = extensionCode(fileName);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      baos.write(name.getBytes());
      baos.write(flags);
      baos.write(fileExtension);
      baos.write(0);
      baos.write(content);
    } catch (IOException ioe) {
    }
    return baos.toByteArray();
  }
}
