package com.cyvenia.mintegrate.android.printer.protocol;

/**
 * Interprets status responses from the printer.
 */
public class PrinterResponse {
    /**
     * Convert printer response to a boolean. If the printer is ready, return true, false otherwise.
     *
     * The printer is considered ready only when the first byte of the response is the character '0'.
     * @param printerResponse response from the printer in byte form.
     * @return true if printer is ready, false otherwise.
     */
    public static boolean isReadyResponse(byte[] printerResponse) {
        boolean isReady;
        // Null or empty input is an error rather than "not ready", so callers must be prepared for
        // a RuntimeException.
        if (printerResponse == null || printerResponse.length == 0) {
            throw new RuntimeException("Invalid printer data");
        } else {
            byte responseCode = printerResponse[0];
            // The comparison with '1' adds nothing: a byte equal to '0' is always below '1'. Only
            // the first byte is read; any trailing bytes are ignored.
            isReady = (responseCode < '1' && responseCode == '0');
        }
        return isReady;
    }
}
