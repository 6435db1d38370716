/*
 * Parses a ~DY download header and then serves the data that follows it. The constructor reads
 * five comma-terminated fields, normalises the name and format, and may change the type code. It
 * then reads the next five bytes to look for a ":B64:" or ":Z64:" marker. A found marker is
 * dropped; otherwise read() replays those five bytes before reading the source, so no data byte is
 * lost. DyReader uses the getters and getEncoding() to pick a decoder.
 */
package com.b.b.files.transfer.stream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DyHeaderStream
        extends InputStream {
    /**
     * Indexes 0 to 4 hold name, type code, format, data length and padding; each field is built by
     * appending characters, so each starts empty.
     */
    String[] headerFields = {"", "", "", "", ""};

    int[] prefixBytes = new int[5];
    int prefixPos = 0;

    InputStream source;

    private DataFormat encoding = DataFormat.OTHER;

    public DyHeaderStream(InputStream source)
            throws IOException {
        this.source = source;

        int ch = 0;

        int field = 0;
        // Commas end fields and are not stored; stopping at -1 leaves field below 5, and the check
        // below turns that into an exception.
        while ((field != this.headerFields.length) && (ch != -1)) {
            ch = this.source.read();
            char c = (char) ch;
            if (c == ',') {
                field++;
            } else {
                this.headerFields[field] += c;
            }
        }

        if (field != this.headerFields.length) {
            throw new IOException("Invalid ~DY Header");
        }

        this.headerFields[0] = this.headerFields[0].replace("~DY", "").trim();

        // Order matters: fixTypeField reads the format that fixFileName settles, and
        // detectEncoding reads the type code that fixTypeField may change.
        fixFileName();

        fixTypeField();

        for (int i = 0; i < this.prefixBytes.length; i++) {
            this.prefixBytes[i] = source.read();
        }

        detectEncoding();
        if (isMimeEncoded()) {
            skipPrefix();
        }
    }


    /**
     * When the normalised format is B, E, T, NRD or PAC, the type code becomes B, and
     * detectEncoding then chooses RAW_BINARY.
     */
    private void fixTypeField() {

        String[] fontTypes = {"B", "E", "T", "NRD", "PAC"};
        List<String> fontList = Arrays.asList(fontTypes);

        String type = headerFields[2].toUpperCase();

        if (fontList.contains(type)) {
            headerFields[1] = "B";
        }

    }


    /**
     * A recognised format field wins, else the extension of a name with exactly one dot is mapped
     * through fileTypes, else the format is G. The name then becomes its part before the first dot
     * plus the matching extension. "R:LOGO" with format P becomes "R:LOGO.PNG"; "R:PIC.BMP" with
     * format Q gets B and keeps its name; "A.B.PNG" with format Q gets G and becomes "A.GRF".
     */
    private void fixFileName() {
        Map<String, String> fileTypes = new HashMap();
        fileTypes.put("BMP", "B");
        fileTypes.put("TTE", "E");
        fileTypes.put("GRF", "G");
        fileTypes.put("PNG", "P");
        fileTypes.put("TTF", "T");
        fileTypes.put("PCX", "X");
        fileTypes.put("NRD", "NRD");
        fileTypes.put("PAC", "PAC");


        String[] ALTYPS = {"B", "E", "G", "P", "T", "X", "NRD", "PAC"};


        List<String> graphicsList = Arrays.asList(ALTYPS);
        String nameString = headerFields[0];
        String[] tokens = nameString.split("\\.");

        String type = "G";


        if (graphicsList.contains(headerFields[2].toUpperCase())) {
            type = headerFields[2].toUpperCase();
        } else if ((2 == tokens.length) && (tokens[1].length() > 0) && (fileTypes.containsKey(tokens[1].toUpperCase()))) {
            type = fileTypes.get(tokens[1].toUpperCase());
        }

        headerFields[2] = type;

        for (Map.Entry<String, String> entry : fileTypes.entrySet()) {
            if (entry.getValue().equals(type)) {
                headerFields[0] = (tokens[0] + "." + entry.getKey());
            }
        }
    }

    private boolean isMimeEncoded() {
        return (this.encoding == DataFormat.MIME_COMPRESSED) || (this.encoding == DataFormat.MIME_UNCOMPRESSED);
    }

    private void skipPrefix() {
        this.prefixPos = this.prefixBytes.length;
    }

    /**
     * Type code B wins over any marker, so data beginning with ":B64:" stays raw when the type
     * code is B; with no marker the body is taken as ASCII hex.
     */
    private void detectEncoding() {
        if (getTypeCode().equalsIgnoreCase("B")) {
            this.encoding = DataFormat.RAW_BINARY;
        } else if (isUncompressedMarker()) {
            this.encoding = DataFormat.MIME_UNCOMPRESSED;
        } else if (isCompressedMarker()) {
            this.encoding = DataFormat.MIME_COMPRESSED;
        } else {
            this.encoding = DataFormat.ASCII_HEX;
        }
    }

    private boolean isPrefixComplete() {
        for (int b : this.prefixBytes) {
            if (b < 0) {
                return false;
            }
        }
        return true;
    }

    private boolean isUncompressedMarker() {
        if (!isPrefixComplete()) {
            return false;
        }
        String head = new String(this.prefixBytes, 0, this.prefixBytes.length);
        return head.equalsIgnoreCase(":B64:");
    }

    private boolean isCompressedMarker() {
        if (!isPrefixComplete()) {
            return false;
        }
        String head = new String(this.prefixBytes, 0, this.prefixBytes.length);
        return head.equalsIgnoreCase(":Z64:");
    }

    public InputStream getSource() {
        return this.source;
    }

    public String getName() {
        return this.headerFields[0];
    }

    public String getTypeCode() {
        return this.headerFields[1];
    }

    public String getFormat() {
        return this.headerFields[2];
    }

    /**
     * An empty, non-numeric or negative length is reported as an invalid header instead of being
     * returned.
     */
    public int getDataLength() throws IOException {
        int len = -1;
        try {
            if (!this.headerFields[3].isEmpty()) {
                len = Integer.parseInt(this.headerFields[3]);
            }
        } catch (NumberFormatException localNumberFormatException) {
        }
        if (len < 0) {
            throw new IOException("Invalid ~DY Header");
        }
        return len;
    }

    /**
     * Unlike the length, an empty padding field is allowed and yields -1; a non-numeric or
     * negative value throws.
     */
    public int getPadding()
            throws IOException {
        int pad = -1;
        if (!this.headerFields[4].isEmpty()) {
            try {
                pad = Integer.parseInt(this.headerFields[4]);
            } catch (NumberFormatException localNumberFormatException) {
            }
            if (pad < 0) {
                throw new IOException("Invalid ~DY Header");
            }
        }
        return pad;
    }

    public DataFormat getEncoding() {
        return this.encoding;
    }

    @Override
    public int read()
            throws IOException {
        int ch;
        // After skipPrefix, prefixPos already equals 5, so marker bytes are never returned.
        if (this.prefixPos < this.prefixBytes.length) {
            ch = this.prefixBytes[(this.prefixPos++)];
        } else {
            ch = this.source.read();
        }
        return ch;
    }
}
