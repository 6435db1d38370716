/*
 * Checks PrinterResponse.isReadyResponse: a reply counts as ready only when its first byte is the
 * character '0', and an empty reply must throw.
 */
package com.cyvenia.mintegrate.android.printer.protocol;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PrinterResponseTest {

    @Test
    public void onlyALeadingZeroMeansReady() {
        assertTrue(PrinterResponse.isReadyResponse(new byte[]{'0', '1'}));
        assertFalse(PrinterResponse.isReadyResponse(new byte[]{'1', '0'}));
        // The numeric byte 0 is not the character '0', so this reply is not ready.
        assertFalse(PrinterResponse.isReadyResponse(new byte[]{0}));
    }

    @Test(expected = RuntimeException.class)
    public void anEmptyReplyIsAnError() {
        PrinterResponse.isReadyResponse(new byte[0]);
    }
}
