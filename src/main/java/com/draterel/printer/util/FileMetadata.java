/*
 * Describes a file to be sent: its byte size, two checksums as four-digit hex strings, an optional
 * alias, and transfer and file types that start as UNSUPPORTED. Every constructor ends in
 * initialize, which throws IllegalArgumentException for a non-positive size or a checksum that
 * isn't exactly four hex digits. The stream constructor reads its source to the end, so a caller
 * that still needs the bytes must rewind or re-supply the stream.
 */
package com.draterel.printer.util;

import com.b.b.files.transfer.stream.DataType;
import com.b.b.files.transfer.stream.FileType;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public class FileMetadata implements Serializable {

    private static final long serialVersionUID = 8624518581207798813L;
    private long size;
    private String checksum1;
    private String checksum2;
    private DataType transferType;
    private FileType fileType;
    protected String alias;

    public FileMetadata(long size, String checksum1, String checksum2) {
        this.transferType = DataType.UNSUPPORTED;
        this.fileType = FileType.UNSUPPORTED;
        this.initialize(size, checksum1, checksum2, null);
    }

    public FileMetadata(long size, String checksum1, String checksum2,
                        String alias) {
        this.transferType = DataType.UNSUPPORTED;
        this.fileType = FileType.UNSUPPORTED;
        this.initialize(size, checksum1, checksum2, alias);
    }

    public FileMetadata(InputStream source) throws IOException {
        this.transferType = DataType.UNSUPPORTED;
        this.fileType = FileType.UNSUPPORTED;

        long size = 0;
        int b = source.read();
        // char arithmetic wraps at 65536, so both running values stay 16 bits wide.
        char sum = 0;
        char crc16 = 0;

        while (b != -1) {
            sum += b;
            crc16 = Checksums.updateCrc16(crc16, b);
            size++;
            b = source.read();

        }

        // Checksum1 is the value accumulated by Checksums.updateCrc16, as four uppercase hex
        // digits.
        String cs1 = String.format("%04X", (int) (crc16));

        // Checksum2 is the two's complement of the byte sum, e.g. bytes 1 and 2 sum to 3, and (3 ^
        // 0xFFFF) + 1 = 0xFFFD gives "FFFD".
        String cs2 = String.format("%04X", ((sum ^ 0xFFFF) + 1) & 0xFFFF);

        this.initialize(size, cs1, cs2, null);
    }

    private void initialize(long size,
                            String checksum1, String checksum2,
                            String alias) {
        // An empty stream gives size 0 and so is rejected here.
        if (size <= 0 || this.isInvalidHex(checksum1) ||
                this.isInvalidHex(checksum2))
            throw new IllegalArgumentException(
                    "Could not instantiate a valid file metadata");

        this.size = size;
        this.checksum1 = checksum1;
        this.checksum2 = checksum2;
        this.alias = alias;
    }

    /**
     * True unless the string parses as base 16 and has length 4; null or non-hex input throws
     * inside the try and falls through to true.
     */
    private boolean isInvalidHex(String checkSum) {
        try {
            Integer.parseInt(checkSum, 16);

            if (checkSum.length() == 4)
                return false;

        } catch (Exception e) {
            // continue
        }
        return true;
    }

    public long getSize() {
        return this.size;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public void setTransferType(DataType transferType) {
        this.transferType = transferType;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getChecksum1() {
        return this.checksum1;
    }

    public String getChecksum2() {
        return this.checksum2;
    }

    public String getAlias() {
        return this.alias;
    }

    public DataType getTransferType() {
        return this.transferType;
    }

    public FileType getFileType() {
        return this.fileType;
    }
}
