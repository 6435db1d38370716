/*
 * Decodes ASCII hex with run-length shorthands into bytes. nextValue yields one hex character at a
 * time, expanding repeat counts and row shortcuts. read() pairs two characters into a byte and
 * pushes both into a row buffer, so ',' and '!' can fill the rest of the current row and ':' can
 * replay the buffer from its first column.
 */
package com.b.b.files.transfer.stream;

import java.io.IOException;
import java.io.InputStream;

public class HexInputStream
        extends InputStream {
    private InputStream source;
    private int pending = 0;
    private int lastByte = -1;
    private int position = 0;
    /**
     * Holds one row of hex characters, twice the row length in bytes; a negative length gives a
     * one-byte row. position counts every pushed character, so position % buffer.length is the
     * current column.
     */
    private int[] buffer = null;
    /**
     * While below buffer.length, nextValue serves the rest of a filled or copied row from the
     * buffer.
     */
    private int readIndex = -1;

    public HexInputStream(InputStream source, int length) {
        this.source = source;
        this.buffer = (length < 0 ? new int[2] : new int[length * 2]);
        this.readIndex = this.buffer.length;
    }

    private int nextValue()
            throws IOException {
        if (this.readIndex < this.buffer.length) {
            return readFrom(this.readIndex);
        }
        if (this.pending > 1) {
            this.pending -= 1;
            return this.lastByte;
        }
        this.pending = 0;
        int index = this.position % this.buffer.length;
        int ch;
        // ',' pads the row with '0', '!' with 'F', ':' repeats the previous row,
        // 'G'-'Y' and 'g'-'z' are repeat counts for the following character
        do {
            ch = this.source.read();
            if (ch == 44) {
                fill(index, '0');
                ch = readFrom(index);
            } else if (ch == 33) {
                fill(index, 'F');
                ch = readFrom(index);
            } else if (ch == 58) {
                ch = readFrom(0);
            } else if ((ch > 70) && (ch < 90)) {
                // G adds 1 and Y adds 19, while g adds 20 and z adds 400. "JF" sets pending to 4
                // and yields F four times: the first from this loop and three from the pending
                // branch above.
                this.pending += ch - 70;
            } else if ((ch > 102) && (ch < 123)) {
                this.pending += (ch - 102) * 20;
            } else if (this.pending > 0) {
                this.lastByte = ch;
            }
        } while ((ch != -1) && (!isHexDigit(ch)));
        return ch;
    }

    private void push(int ch) {
        this.buffer[(this.position++ % this.buffer.length)] = ch;
    }

    private void fill(int start, char c) {
        for (int i = start; i < this.buffer.length; i++) {
            this.buffer[i] = c;
        }
    }

    private int readFrom(int position) {
        this.readIndex = position;
        return this.buffer[(this.readIndex++)];
    }

    private boolean isHexDigit(int ch) {
        boolean ok = false;
        try {
            hexValue(ch);
            ok = true;
        } catch (IllegalArgumentException localIllegalArgumentException) {
        }
        return ok;
    }

    private static int hexValue(int ch) {
        int val;
        if ((97 <= ch) && (ch <= 102)) {
            val = ch - 97 + 10;
        } else if ((65 <= ch) && (ch <= 70)) {
            val = ch - 65 + 10;
        } else if ((48 <= ch) && (ch <= 57)) {
            val = ch - 48;
        } else {
            throw new IllegalArgumentException(String.valueOf(ch));
        }
        return val;
    }

    @Override
    public int read()
            throws IOException {
        int hi = nextValue();
        // Every character, even -1, is pushed before the check, which keeps position in step with
        // the characters consumed.
        push(hi);
        int lo = nextValue();
        push(lo);
        if ((hi == -1) || (lo == -1)) {
            return -1;
        }
        // 'A' then '5' gives 0xA5, 165; the char cast keeps the result between 0 and 255.
        return (char) (hexValue(hi) << 4 | hexValue(lo));
    }
}
