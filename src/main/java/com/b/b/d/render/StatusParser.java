/*
 * Reads the printer's host status by sending one escape token, then fills the PrinterStatus fields
 * from fixed positions in the reply. readStatusFields checks that the reply has an STX byte, turns
 * each separator byte into a comma, drops non-printable bytes and requires at least 25 fields.
 * readStatus then parses numbers and 1-valued flags from those positions.
 */
package com.b.b.d.render;

import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.link.impl.TextPrintable;
import com.draterel.printer.core.PrinterMode;
import com.draterel.printer.core.PrinterStatus;
import com.draterel.printer.util.PrinterCodec;
import com.draterel.printer.util.StringUtils;

public class StatusParser extends PrinterStatus {
    public StatusParser(Connection connection) throws ConnectionException {
        super(connection);
    }

    private static PrinterMode toPrinterModel(char modeChar) {
        PrinterMode mode = PrinterMode.UNKNOWN;
        char token = String.valueOf(modeChar).toUpperCase().charAt(0);
        // The switch matches characters: '0' to '9' select the ten modes in order, and 'K' or 'k'
        // (after upper-casing) selects KIOSK. Any other character stays UNKNOWN.
        switch(token) {
            case 48:
                mode = PrinterMode.REWIND;
                break;
            case 49:
                mode = PrinterMode.PEEL_OFF;
                break;
            case 50:
                mode = PrinterMode.TEAR_OFF;
                break;
            case 51:
                mode = PrinterMode.CUTTER;
                break;
            case 52:
                mode = PrinterMode.APPLICATOR;
                break;
            case 53:
                mode = PrinterMode.DELAYED_CUT;
                break;
            case 54:
                mode = PrinterMode.LINERLESS_PEEL;
                break;
            case 55:
                mode = PrinterMode.LINERLESS_REWIND;
                break;
            case 56:
                mode = PrinterMode.PARTIAL_CUTTER;
                break;
            case 57:
                mode = PrinterMode.RFID;
                break;
            case 75:
                mode = PrinterMode.KIOSK;
        }

        return mode;
    }

    // Index of the first STX byte, or the array length when there is none.
    protected int indexOfStartMarker(byte[] response) {
        int i;
        for(i = 0; i < response.length && response[i] != 2; ++i) {
            ;
        }

        return i;
    }

    @Override
    protected void readStatus() throws ConnectionException {
        String[] fields = this.readStatusFields();
        // Numeric fields go through Integer.parseInt, which throws NumberFormatException on
        // non-digit text; a flag field is true only when it is exactly 1.
        this.batchRemaining = Integer.parseInt(fields[20]);
        this.labelsRemaining = Integer.parseInt(fields[4]);
        this.partialFormat = fields[7].equals("1");
        this.cancelled = fields[10].equals("1");
        this.hasError = fields[14].equals("1");
        this.headOpen = fields[11].equals("1");
        this.paperOut = fields[1].equals("1");
        this.pauseMode = fields[15].equals("1");
        this.labelPending = fields[5].equals("1");
        this.cutterJam = fields[2].equals("1");
        this.printedCount = Integer.parseInt(fields[3]);
        // Only the first character of field 17 is used; for example, 2 gives TEAR_OFF.
        this.mode = toPrinterModel(fields[17].charAt(0));
    }

    // Byte that separates the status lines; it is turned into a comma before splitting.
    protected byte initialize() {
        byte token = 3;
        return token;
    }

    protected byte[] readStatusBytes() throws ConnectionException {
        TextPrintable p = new TextPrintable(PrinterCodec.ESCAPE_TOKEN_B);
        return p.toBytes(this.connection);
    }

    protected String[] readStatusFields() throws ConnectionException {
        byte[] collected = this.readStatusBytes();
        StringBuffer buf = new StringBuffer();
        String[] fields = new String[0];
        if (collected != null) {
            if (this.indexOfStartMarker(collected) == collected.length) {
                throw new ConnectionException("Malformed status response - unable to determine printer status");
            }

            byte mark = this.initialize();

            for(int i = 0; i < collected.length; ++i) {
                if (collected[i] == mark) {
                    // 44 is the comma. Example: STX a,b ETX CR LF STX c,d ETX becomes a,b,c,d, so
                    // the status lines are read as one field list.
                    collected[i] = 44;
                }

                // Only bytes 32 to 126 are kept. STX, CR and LF are dropped, and so is every value
                // above 127, because bytes are signed.
                if (collected[i] > 31 && collected[i] < 127) {
                    buf.append(String.valueOf((char)collected[i]));
                }
            }
        }

        // When the reply was null or had nothing printable, an empty array is returned without the
        // 25-field check.
        if (buf.length() >= 1) {
            fields = StringUtils.split(buf.toString(), ",");
            if (fields.length < 25) {
                throw new ConnectionException("Malformed status response - unable to determine printer status");
            }
        }

        return fields;
    }
}
