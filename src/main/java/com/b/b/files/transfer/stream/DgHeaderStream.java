/*
 * Rewrites a ~DG download header into ~DY form so the data after it can be read as a ~DY download.
 * The constructor consumes the three comma-terminated header fields and builds a replacement
 * prefix, and read() returns that prefix before passing the source through.
 */
package com.b.b.files.transfer.stream;

import java.io.IOException;
import java.io.InputStream;

public class DgHeaderStream extends InputStream {
    private InputStream source;

    String prefix = "";
    int prefixPos = 0;

    public DgHeaderStream(InputStream source) throws IOException {

        this.source = source;

        if (source == null) {
            throw new IOException("input stream is null");
        }

        String[] parts = {"", "", ""};

        int field = 0;
        int ch = 0;
        while (field != parts.length) {
            if (ch == -1) {
                break;
            }
            ch = this.source.read();
            char c = (char) ch;
            if (c == ',') {
                field++;
                continue;
            } else {
                parts[field] += c;
            }
        }

        if (field != parts.length) {
            throw new IOException("Invalid ~DG Header");
        }

        parts[0] = parts[0].replace("~DG", "~DY").trim();
        // For "~DGR:LOGO.GRF,100,10," this gives "~DYR:LOGO.GRF,A,G,100,10,", with A and G
        // inserted as the second and third fields.
        prefix = parts[0] + "," + "A,G," + parts[1] + "," + parts[2] + ",";
    }

    @Override
    public int read() throws IOException {
        //Return prefix until it has been emptied

        if (prefixPos < prefix.length()) {
            return (int) prefix.charAt(prefixPos++);
        }

        return source.read();
    }
}
