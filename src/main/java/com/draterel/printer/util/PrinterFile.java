/*
 * Pairs a source stream with a drive-qualified name and its FileMetadata; the size and checksum
 * getters read through the metadata, so one must be supplied.
 */
package com.draterel.printer.util;

import java.io.InputStream;

public class PrinterFile {

    private String name;
    private InputStream stream;
    private FileMetadata metadata;

    public PrinterFile(InputStream stream,
                       String name, FileMetadata data) {

        // The name needs more than two characters with ':' second, e.g. "E:A" passes while "E:"
        // and "EA.B" fail.
        if (name == null || name.length() <= 2)
            throw new IllegalArgumentException("File name not provided");
        if (name.charAt(1) != ':')
            throw new IllegalArgumentException("Drive letter not specified");
        if (stream == null)
            throw new IllegalArgumentException("Source stream is null");

        this.name = name;
        this.stream = stream;
        this.metadata = data;
    }

    public String getName() {
        return name;
    }


    public InputStream getStream() {
        return stream;
    }

    public long getSize() {
        return this.metadata.getSize();
    }

    public String getChecksum1() {
        return this.metadata.getChecksum1();
    }

    public String getChecksum2() {
        return this.metadata.getChecksum2();
    }

}
