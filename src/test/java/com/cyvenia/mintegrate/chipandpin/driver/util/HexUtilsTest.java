/*
 * Checks the HexUtils conversions between numbers, bytes, ASCII text and upper-case hex, and its
 * XOR checksum.
 */
package com.cyvenia.mintegrate.chipandpin.driver.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HexUtilsTest {

    @Test
    public void numbersGetAnEvenDigitCount() {
        assertEquals("05", HexUtils.toHex(5));
        // 256 is 100 in hex, and the odd digit count is padded to 0100. A byte of -1 comes out as
        // FF.
        assertEquals("0100", HexUtils.toHex(256));
        assertEquals("FF", HexUtils.toHex((byte) -1));
        assertEquals(255, HexUtils.hexToInt("ff"));
    }

    @Test
    public void bytesAndTextRoundTrip() {
        byte[] data = {0x00, (byte) 0x9F, 0x7F};
        assertEquals("009F7F", HexUtils.toHex(data));
        assertArrayEquals(data, HexUtils.hexToBytes("009f7f"));
        assertEquals("3030", HexUtils.asciiToHex("00"));
        assertEquals("Hi", HexUtils.hexToAscii("4869"));
    }

    @Test
    public void checksumIsTheXorOfAllBytes() {
        // 01 ^ 04 = 05, then ^ D0 = D5, then ^ 01 = D4, and the zero bytes change nothing. In AAAA
        // the two equal bytes cancel to 00.
        assertEquals("D4", HexUtils.checksum("010004D0010000"));
        assertEquals("00", HexUtils.checksum("AAAA"));
    }
}
