/*
 * Each written byte is inverted and split into two nibbles, high nibble first. Consecutive equal
 * nibbles accumulate into a run, and each finished run goes through the chunk buffer as repeat
 * codes followed by one hex digit. The last run is held back until flush or close.
 */
package com.b.b.image.encoder;


import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 *  Run-length encodes the inverted nibbles of the written bytes as hex characters,
 *  prefixing repeated nibbles with letter codes for the repeat count.
 */
public class RunLengthOutputStream extends ChunkedOutputStream {
    /**
     * Pending run state: the nibble being repeated and its count; a runLength of 0 means no run is
     * pending.
     */
    private byte lastByte = 0;
    private int runLength = 0;

    private static final int[] RUN_THRESHOLDS = {380,360,340,320,300,280,260,240,220,200,180,160,140,120,100,80,60,40,20,19,18,17,16,15,14,13,12,11,10,9,8,7,6,5,4,3,2,1};
    private static final char[] RUN_CODES = {'y','x','w','v','u','t','s','r','q','p','o','n','m','l','k','j','i','h','g','Y','X','W','V','U','T','S','R','Q','P','O','N','M','L','K','J','I','H','G'};

    public RunLengthOutputStream(OutputStream out) {
        this.out = out;
        buffer = new ByteArrayOutputStream();
    }

    private void flushRun() throws IOException {
        emitRun();
    }

    /**
     * A different nibble closes the current run and starts a new run of length 1; the first nibble
     * after a flush simply starts a run.
     */
    private void accumulate(byte b) throws IOException {
        if (runLength == 0) {
            lastByte = b;
            runLength++;
        } else if (lastByte == b) {
            runLength++;
        } else {
            flushRun();
            lastByte = b;
            runLength = 1;
        }
    }

    private void accumulateEncoded(byte[] b) throws IOException {
        for (int i = 0; i < b.length; i++) {
            accumulate(b[i]);
        }
    }

    private void emitRun() throws IOException {
        if (runLength > 1) {
            // Each 'z' stands for 400 repeats: a run of 850 gives 'zz' and a remainder of 50.
            int numZs = runLength/400; // Buffered output stream will avoid excessive output write ops.
            int remainder = runLength % 400;

            for (int i = 0; i < numZs; i++) {
                bufferByte('z');
            }

            // The remainder is spelled greedily from the largest threshold down, so each code is
            // used at most once: 45 becomes 'h' (40) then 'K' (5), and 50 becomes 'h' then 'P'.
            for (int i = 0; i < RUN_THRESHOLDS.length; i++) {
                if (remainder >= RUN_THRESHOLDS[i]) {
                    bufferByte(RUN_CODES[i]);
                    remainder -= RUN_THRESHOLDS[i];
                }
            }
        }
        // The nibble is already 0..15, so the digit is one character from 0 to F; a run of length
        // 1 writes only this digit.
        String hex = Integer.toHexString(lastByte & 0x0F);
        hex = hex.toUpperCase();
        bufferByte(hex.charAt(0));
    }

    /**
     * Example: 0x3C inverts to 0xC3, giving nibbles 0xC and 0x3; masking after the shift removes
     * the sign bits of the negative byte.
     */
    private byte[] toInvertedNibbles(byte b) {
        byte MASK = (byte) 0x0F;
        byte[] nibbles = new byte[2];
        b = (byte) ~b;
        nibbles[0] = (byte) ((b >> 4) & MASK);
        nibbles[1] = (byte) (b & MASK);
        return nibbles;
    }

    /**
     * Emits the pending run before the base class forwards the buffer, and resets runLength so the
     * run is not emitted twice; close calls this method, so closing also emits the run.
     */
    @Override
    public void flush() throws IOException {
        if (runLength > 0) {
            flushRun();
            runLength = 0;
        }
        super.flush();
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        for (int i = 0; i < bytes.length; i++) {
            accumulateEncoded(toInvertedNibbles(bytes[i]));
        }
    }
}
