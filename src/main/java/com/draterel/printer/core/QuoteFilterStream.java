/*
 * Output stream filter that drops every double-quote byte and passes all other bytes through
 * unchanged.
 */
package com.draterel.printer.core;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class QuoteFilterStream extends FilterOutputStream {

    public QuoteFilterStream(OutputStream out) {
        super(out);
    }

    @Override
    public void write(int b) throws IOException {
        if ("\"".getBytes()[0] != b) {
            super.write(b);
        }
    }
}
