/*
 * Builds request packets and compares their bytes, turned to hex by HexUtils.toHex, with fixed
 * expected frames in the NAD PCB LEN APDU LRC layout. Header-only commands are compared whole. The
 * other checks compare only a prefix with substring, leaving out trailing bytes such as the LRC.
 */
package com.cyvenia.mintegrate.chipandpin.driver.request;

import static org.junit.Assert.assertEquals;

import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** Framing: NAD PCB LEN APDU LRC. */
public class RequestPacketTest {

    /**
     * Hex of the full framed packet, including the LRC byte.
     */
    private static String frame(RequestPacket packet) {
        return HexUtils.toHex(packet.toBytes());
    }

    @Test
    public void headerOnlyCommandsAreFramed() {
        assertEquals("010004D0010000D4", frame(new InfoRequest()));
        assertEquals("010004D00F0000DA", frame(new AbortRequest()));
    }

    @Test
    public void dataCommandsCarryLcDataAndLe() {
        assertEquals("01000E00A401000"+ "84D41432E6461746100D3",
                frame(new SelectFileRequest(SelectFileRequest.SelectFileMode.MIURASelectFilePacketModeTruncate, "MAC.data")));
        TransactionOptionsRequest start = new TransactionOptionsRequest();
        start.build("1234", true, false, true);
        assertEquals("010019DED4000013E0119C01209F0206000000001234DFA20C010100",
                frame(start).substring(0, frame(start).length() - 2));
    }

    @Test
    public void fileChunksAndClockAreEncoded() {
        TerminalConfigRequest chunk = new TerminalConfigRequest();
        chunk.build(0x0100, 20, true);
        // The first 28 hex characters are the first 14 bytes of the chunk frame.
        assertEquals("01000B00D00100" + "06000100" + "00000A", frame(chunk).substring(0, 28));
        DateTimeRequest clock = new DateTimeRequest();
        clock.buildWithCalendar(new GregorianCalendar(2025, Calendar.MARCH, 4, 5, 6, 7));
        // The calendar is built with fixed fields, so the clock frame's prefix is the same on
        // every run.
        assertEquals("010012D0100100" + "0DE00B9A032503049F2103050607", frame(clock).substring(0, 42));
    }

    @Test
    public void aReadAtAnOffsetFrom0x8000CarriesItsLastByteAsData() {
        ReadRecordRequest read = new ReadRecordRequest();
        read.readRecord(0x8010, 128);
        // Following the test's name, an offset from 0x8000 up also puts its low byte, here 0x10
        // from 0x8010, into the data; 20 hex characters cover the first 10 bytes.
        assertEquals("01000700B08080" + "011080", frame(read).substring(0, 20));
    }
}
