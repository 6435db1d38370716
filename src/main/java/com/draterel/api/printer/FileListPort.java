package com.draterel.api.printer;

import com.draterel.api.common.PrinterException;

/**
 * Send a file to a printer and list the files it stores.
 */
public interface FileListPort {
    void sendFile(String file) throws PrinterException;

    String[] listFiles() throws PrinterException;

    /**
     * Only files whose extension appears in extensions are listed.
     */
    String[] listFilesByExtension(String[] extensions) throws PrinterException;
}
