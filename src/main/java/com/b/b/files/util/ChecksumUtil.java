package com.b.b.files.util;

import com.draterel.printer.util.Checksums;

/**
 * The CRC-16 step the stream decoders use; the same one as Checksums.updateCrc16.
 */
public class ChecksumUtil {
  private ChecksumUtil() {
  }

  /**
   * crc is the running 16-bit value. Feed it the bytes in order, one per call.
   */
  public static char update(char crc, int b) {
    return Checksums.updateCrc16(crc, b);
  }
}
