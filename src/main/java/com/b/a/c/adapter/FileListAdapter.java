/*
 * Forwards file sending and file listing for one printer device through the FileListPort
 * interface. Connection failures become PrinterException built from getMessage. Profile failures
 * during listing become RuntimeDeviceException built from the localized message, so the two
 * failure kinds reach callers as different types.
 */
package com.b.a.c.adapter;

import com.draterel.api.common.PrinterException;
import com.draterel.api.printer.FileListPort;
import com.draterel.api.printer.RuntimeDeviceException;
import com.draterel.printer.core.PrinterDevice;
import com.draterel.printer.error.ProfileException;
import com.draterel.printer.link.ConnectionException;

// Pure delegation wrapper — all logic is in the injected object
public class FileListAdapter implements FileListPort {
    private PrinterDevice printer;

    public FileListAdapter(PrinterDevice printer) {
        this.printer = printer;
    }

    @Override
    public void sendFile(String file) throws PrinterException {
        try {
            printer.sendFileContents(file);
        } catch (ConnectionException e) {
            throw new PrinterException(e.getMessage());
        }
    }

    @Override
    public String[] listFiles() throws PrinterException, RuntimeDeviceException {
        try {
            return printer.listFiles();
        } catch (ConnectionException e) {
            throw new PrinterException(e.getMessage());
        } catch (ProfileException e) {
            throw new RuntimeDeviceException(e.getLocalizedMessage());
        }
    }

    @Override
    public String[] listFilesByExtension(String[] extensionList) throws PrinterException, RuntimeDeviceException {
        try {
            // The extension list is passed on as given; any matching happens in the device, and
            // its result array is returned unchanged.
            return printer.listFilesByExtension(extensionList);
        } catch (ConnectionException e) {
            throw new PrinterException(e.getMessage());
        } catch (ProfileException e) {
            throw new RuntimeDeviceException(e.getLocalizedMessage());
        }
    }
}
