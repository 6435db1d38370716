package com.draterel.api.printer;

import com.draterel.api.common.PrinterException;

/**
 * What a CPCL printer has sent, and its files.
 */
public interface CpclPort {
    byte[] readAll() throws PrinterException;

    /**
     * Reads one named file stored on the printer, as raw bytes.
     */
    byte[] readFile(String name) throws PrinterException;

    void clear() throws PrinterException;
}
