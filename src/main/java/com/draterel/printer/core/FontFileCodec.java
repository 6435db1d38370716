/*
 * Wraps font data for the printer in two modes, TTF and TTE, by delegating to FileStreams. Each
 * mode has three forms: one returns a wrapped stream tagged by a one-character code, one copies a
 * stream into a destination under a file extension, and one opens a local file path for that copy.
 */
package com.draterel.printer.core;

import com.draterel.printer.util.FileStreams;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FontFileCodec {
    private FontFileCodec() {
    }

    public static InputStream applyTtfMode(InputStream raw, String uniqueLabel) {
        return FileStreams.createSizedStream(raw, uniqueLabel, (char) 0x54);
    }

    public static void applyTtfMode(InputStream raw, OutputStream dest, String uniqueLabel) {
        FileStreams.sendFile(raw, dest, uniqueLabel, ".TTF");
    }

    public static void applyTtfFile(String source, OutputStream dest, String uniqueLabel) {
        // A missing file or a failed close becomes a RuntimeException that carries only the
        // message. A close failure thrown in finally replaces any exception from the copy.
        FileInputStream is = null;
        try {
            is = new FileInputStream(source);
            applyTtfMode(is, dest, uniqueLabel);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    throw new RuntimeException(e.getMessage());
                }
            }
        }
    }

    public static InputStream applyTteMode(InputStream raw, String uniqueLabel) {
        return FileStreams.createSizedStream(raw, uniqueLabel, (char) 0x45);
    }

    public static void applyTteMode(InputStream raw, OutputStream dest, String uniqueLabel) {
        FileStreams.sendFile(raw, dest, uniqueLabel, ".TTE");
    }

    public static void applyTteFile(String source, OutputStream dest, String uniqueLabel) {
        FileInputStream is = null;
        // The file is opened before the try, so a missing file leaves nothing to close and finally
        // can close the stream unconditionally.
        try {
            is = new FileInputStream(source);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e.getMessage());
        }
        // The stream opened here is closed in finally, like applyTtfFile.
        try {
            applyTteMode(is, dest, uniqueLabel);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                throw new RuntimeException(e.getMessage());
            }
        }
    }
}
