package com.b.b.files.transfer.stream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Ends the stream at the first ':', which is never returned. Reaching it reads the source to its
 * end, so anything else sharing that source finds it exhausted.
 */
public class TerminatorStream extends InputStream {

    private InputStream source;

    public TerminatorStream(InputStream source) {
        this.source = source;
    }

    @Override
    public int read()
            throws IOException {
        int ret = source.read();

        // a ':' ends the data; the rest of the source is drained
        if (ret == ':') {
            while (ret != -1) {
                ret = source.read();
            }
        }

        return ret;
    }
}
