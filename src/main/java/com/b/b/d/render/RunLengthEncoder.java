/*
 * Compresses bitmap-style data row by row with a run-length scheme. Each row of width bytes is
 * padded to even length when width is odd and walked by a ByteCursor. Every byte becomes either a
 * literal or a two-byte run in the buffer, whose contents compress returns.
 */
package com.b.b.d.render;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class RunLengthEncoder {
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    private void encodeRun(ByteCursor bc) {
        // Recurses once for each emitted token until the cursor is exhausted.
        this.writeBytes(this.encodeNext(bc));
        if (bc.remaining() > 0) {
            this.encodeRun(bc);
        }

    }

    private void writeBytes(byte[] run) {
        this.buffer.write(run, 0, run.length);
    }

    // A byte with both high bits set would be read as a run count, so it has to be escaped.
    private boolean isRepeatMarker(byte b) {
        return (b & 192) == 192;
    }

    private byte[] countRun(byte marker, ByteCursor bc) {
        int count;
        // count starts at 1 for the byte encodeNext already consumed and stops at 63, the largest
        // value that fits in the six low bits; a longer run continues as a new run. Example: 05 05
        // 05 10 becomes C3 05, then 10.
        for(count = 1; bc.remaining() > 0 && marker == bc.peek() && count < 63; ++count) {
            bc.next();
        }

        return this.encodeCount(count, marker);
    }

    // A run is a count byte with the two high bits set, followed by the repeated value.
    private byte[] encodeCount(int count, byte marker) {
        byte[] run = new byte[]{(byte)((byte)count | 192), marker};
        return run;
    }

    private byte[] encodeNext(ByteCursor bc) {
        byte b = bc.next();
        byte[] run = new byte[0];
        if (bc.remaining() > 0 && b == bc.peek()) {
            run = this.countRun(b, bc);
        } else if (this.isRepeatMarker(b)) {
            // A lone byte such as C5 cannot be written literally, so it becomes the one-byte run
            // C1 C5.
            run = this.encodeCount(1, b);
        } else {
            run = new byte[]{b};
        }

        return run;
    }

    public byte[] compress(byte[] data, int width) throws IOException {
        byte[] dataBlock = null;
        int dataLength = 0;
        int srcPos = 0;
        int blockOddBytes = width % 2 != 0?1:0;

        for(int i = 0; i < data.length; i += dataLength) {
            dataLength = width;
            // The final row may be shorter than width. With width 3 and 7 bytes, the rows are 3, 3
            // and 1 bytes, padded to 4, 4 and 2.
            if (data.length - i < width) {
                dataLength = data.length - i;
            }

            // Odd-width blocks get a zero byte appended.
            if (blockOddBytes != 0) {
                dataBlock = new byte[dataLength + 1];

                for(int j = 0; j < dataLength; ++j) {
                    dataBlock[j] = data[i + j];
                }

                dataBlock[dataLength] = 0;
            } else {
                dataBlock = new byte[dataLength];
                System.arraycopy(data, i, dataBlock, srcPos, dataBlock.length);
            }

            this.encodeRun(new ByteCursor(dataBlock));
        }

        byte[] bytes = this.buffer.toByteArray();
        this.buffer.close();
        return bytes;
    }

    public class ByteCursor {
        byte[] data;
        int position = 0;

        public ByteCursor(byte[] data) {
            this.data = data;
        }

        private int remaining() {
            return this.data.length - this.position;
        }

        private byte peek() {
            return this.data[this.position];
        }

        public byte next() {
            byte c = this.data[this.position];
            ++this.position;
            return c;
        }
    }
}
