/*
 * Static helpers that read fields from a slice of a byte array given by a start index and a byte
 * count; idx + size must stay within the array or the loops throw ArrayIndexOutOfBoundsException.
 */
package com.draterel.printer.util;

public class ByteUtils
{
  public static int toUnsigned(byte a)
  {
    int b = a;
    // Shifts negative bytes into 0 to 255, e.g. byte -1 becomes 255.
    if ( b < 0 ) b += 256;
    return b;

  }

  public static String readCString(byte[] bytes, int idx, int size)
  {
    StringBuffer s = new StringBuffer("");

    // Stops at the first zero byte or after size bytes, whichever comes first; each byte is cast
    // straight to a char.
    for (int byteIdx = idx; byteIdx < idx + size; byteIdx++)
    {
      if ( bytes[byteIdx] == 0 )
        break;
      else
        s.append(new String(new char[] { (char) bytes[byteIdx] }));
    }
    return s.toString();
  }

  public static boolean hasFlag(byte[] bytes, int idx, int size)
  {
    // True as soon as any byte in the slice equals exactly 1; other nonzero values don't count.
    for (int byteIdx = idx; byteIdx < idx + size; byteIdx++)
    {
      if ( bytes[byteIdx] == 1 )
        return true;
    }
    return false;
  }

  public static String toHexString(byte[] bytes, int idx, int size)
  {
    StringBuffer s = new StringBuffer("");

    for (int byteIdx = idx; byteIdx < idx + size; byteIdx++)
    {
      String tmp = Integer.toHexString(toUnsigned(bytes[byteIdx])).toUpperCase();
      // Pads single digits so every byte yields two characters, e.g. 10 gives "0A".
      if ( tmp.length() == 1 )
        s.append("0");
      s.append(tmp);
    }
    return s.toString();
  }

  public static int readInt(byte[] bytes, int idx, int size)
  {
    int i = 0;
    // Big-endian: the first byte lands highest, e.g. 0x01, 0x02 with size 2 give 0x0102 = 258; the
    // mask drops the sign bits that widening a negative byte adds.
    int shift = (size - 1) * 8;
    for (int byteIdx = idx; byteIdx < idx + size; byteIdx++)
    {
      i |= ((bytes[byteIdx]) << shift & (0xFF << shift));
      shift -= 8;
    }
    return i;
  }

  public static String toDottedString(byte[] bytes, int idx, int size)
  {
    StringBuffer s = new StringBuffer("");
    for (int byteIdx = idx; byteIdx < idx + size; byteIdx++)
    {
      s.append(Integer.toString(toUnsigned(bytes[byteIdx])));
      // Dots go only between values, e.g. bytes 255 and 7 give "255.7".
      if ( (byteIdx + 1) != (idx + size) )
        s.append(".");
    }
    return s.toString();
  }
}
