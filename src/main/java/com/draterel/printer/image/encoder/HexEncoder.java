package com.draterel.printer.image.encoder;

/**
 * Hex text and the CISDF sum checksum of a byte payload.
 */
public class HexEncoder {
  private HexEncoder() {
  }

  public static String encode(byte[] data) {
    StringBuilder hex = new StringBuilder(data.length * 2);
    for (byte b : data) {
      // Masking with 0xff keeps a negative byte to two digits: -1 gives ff, not ffffffff.
      hex.append(String.format("%02x", b & 0xff));
    }
    return hex.toString();
  }

  /**
   * Two's complement of the 16-bit byte sum as four hex digits, as in FileMetadata's second
   * checksum.
   */
  public static String checksum(byte[] data) {
    // char is an unsigned 16-bit type, so the sum wraps at 65536.
    char sum = 0;
    for (byte b : data) {
      sum += b & 0xff;
    }
    // For bytes 01 and 02, the sum is 3; 3 ^ ffff = fffc, plus 1 gives "fffd". Empty data gives
    // "0000".
    return String.format("%04x", ((sum ^ 0xffff) + 1) & 0xffff);
  }
}
