/*
 * Gives read-all, read-file and clear access to printer content through the CpclPort interface.
 * The constructor creates the content channel only when the device reports the CPCL language. Each
 * method forwards to that channel and turns a ConnectionException into a PrinterException with the
 * localized message.
 */
package com.b.a.c.adapter;

import com.draterel.api.common.PrinterException;
import com.draterel.api.printer.CpclPort;
import com.b.b.d.render.CpclChannelImpl;
import com.draterel.printer.core.PrinterDevice;
import com.draterel.printer.core.PrinterLanguage;
import com.draterel.printer.error.ContentAccess;
import com.draterel.printer.link.ConnectionException;

// Pure delegation wrapper; the channel is only created for CPCL printers
public class CpclAdapter implements CpclPort {
    private ContentAccess cpclChannel;

    public CpclAdapter(PrinterDevice printer) {
        // For any other language the channel field stays null, so the methods below depend on the
        // adapter being built for a CPCL device.
        if (printer.getInfo() == PrinterLanguage.CPCL) {
            this.cpclChannel = new CpclChannelImpl(printer);
        }
    }

    @Override
    public byte[] readAll() throws PrinterException {
        try {
            return cpclChannel.readAll();
        } catch (ConnectionException e) {
            throw new PrinterException(e.getLocalizedMessage());
        }
    }

    @Override
    public byte[] readFile(String filename) throws PrinterException {
        try {
            return cpclChannel.readFile(filename);
        } catch (ConnectionException e) {
            throw new PrinterException(e.getLocalizedMessage());
        }
    }

    @Override
    public void clear() throws PrinterException {
        try {
            cpclChannel.clear();
        } catch (ConnectionException e) {
            throw new PrinterException(e.getLocalizedMessage());
        }
    }

}
