/*
 * Operations a remote printer offers: exporting to a stream, sending a file or content with an
 * overwrite choice, removing a file, setting the format length, and calibrating or feeding under a
 * given protocol.
 */
package com.draterel.printer.core;

import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.error.ProfileException;

import java.io.IOException;
import java.io.OutputStream;

public interface RemotePrinter
{
    void exportTo(OutputStream outputStream) throws ConnectionException, ProfileException, IOException;

    void sendFileWithOptions(String filename, CloneMode cloneMode, boolean overwrite) throws ConnectionException, IOException;

    /**
     * Every method may throw ConnectionException; ProfileException is declared only by export,
     * removal and format setting.
     */
    void sendContent(String data, boolean overwrite) throws ConnectionException, IOException;

    void removeFile(String fileName) throws ConnectionException, ProfileException, IOException;

    void setFormat(String formatLength) throws ConnectionException, ProfileException, IOException;

    void calibrate(String protocol) throws ConnectionException, IOException;

    void feedLabel(String protocol) throws ConnectionException, IOException;
}
