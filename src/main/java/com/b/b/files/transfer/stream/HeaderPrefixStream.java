/*
 * Puts a CISDF header back in front of a body: the constructor formats the metadata into the lines
 * HeaderParser reads, and read() returns those bytes before the source's.
 */
package com.b.b.files.transfer.stream;

import com.draterel.printer.util.FileMetadata;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class HeaderPrefixStream
        extends InputStream {
    private InputStream source;
    private ByteArrayInputStream headerBytes;

    public HeaderPrefixStream(InputStream source, FileMetadata header) {
        this.source = source;
        // %08X writes the size as eight uppercase hex digits, so 300 becomes "0000012C".
        String headerString = String.format("! CISDFCRC16\r\n%s\r\n%s\r\n%08X\r\n%s\r\n", header.getChecksum1(), header.getAlias(), Long.valueOf(header.getSize()), header.getChecksum2());
        this.headerBytes = new ByteArrayInputStream(headerString.getBytes());
    }

    @Override
    public int read()
            throws IOException {
        return this.headerBytes.available() > 0 ? this.headerBytes.read() : this.source.read();
    }
}
