package com.b.b.d.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.draterel.printer.core.PrinterMode;
import com.draterel.printer.link.ConnectionException;
import com.printer.setting.validation.BufferedConnection;
import org.junit.Test;

public class StatusFieldsTest {

    /** The three host-status lines, each between STX and ETX. */
    static String reply(String line1, String line2, String line3) {
        return "\u0002" + line1 + "\u0003\r\n\u0002" + line2 + "\u0003\r\n\u0002" + line3 + "\u0003\r\n";
    }

    private static StatusParser parse(String reply) throws ConnectionException {
        return new StatusParser(new BufferedConnection(reply.getBytes()));
    }

    @Test
    public void eachFieldSetsItsFlag() throws ConnectionException {
        StatusParser status = parse(reply("030,1,0,0208,005,1,0,1,000,0,1,1",
                "000,0,1,1,0,2,6,0,00000003,1,000", "1234,0"));
        assertTrue(status.paperOut);
        assertFalse(status.cutterJam);
        assertEquals(208, status.printedCount);
        assertEquals(5, status.labelsRemaining);
        assertTrue(status.labelPending);
        assertTrue(status.partialFormat);
        assertTrue(status.cancelled);
        assertTrue(status.headOpen);
        assertTrue(status.hasError);
        assertTrue(status.pauseMode);
        assertEquals(PrinterMode.TEAR_OFF, status.mode);
        assertEquals(3, status.batchRemaining);
        assertFalse(status.readyToPrint);
        assertArrayEquals(new String[] {"Paper Out", "Head Open", "Paused", "Label Pending", "Printer Error"},
                new com.draterel.printer.core.StatusParser(status).getMessages());

        StatusParser ready = parse(reply("030,0,0,0000,000,0,0,0,000,0,0,0",
                "000,0,0,0,0,k,6,0,00000000,1,000", "1234,0"));
        assertTrue(ready.readyToPrint);
        assertEquals(PrinterMode.KIOSK, ready.mode);
        assertEquals(0, new com.draterel.printer.core.StatusParser(ready).getMessages().length);
    }

    @Test
    public void repliesWithoutStxOrWithFewerThan25FieldsAreMalformed() {
        for (String bad : new String[] {"030,0,0,0000,000,0,0,0,000,0,0,0\r\n", reply("030,0,0", "000", "1234,0")}) {
            try {
                parse(bad);
                fail(bad);
            } catch (ConnectionException e) {
                assertTrue(e.getMessage().startsWith("Malformed status response"));
            }
        }
    }
}
