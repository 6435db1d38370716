/*
 * Exposes name listing for a printer device through the StatusPort interface. It uses a legacy
 * status channel that the constructor creates only when the device reports the CPCL language.
 */
package com.b.a.c.adapter;

import com.draterel.api.common.PrinterException;
import com.draterel.api.printer.StatusPort;
import com.draterel.printer.core.PrinterDevice;
import com.draterel.printer.core.PrinterLanguage;
import com.draterel.printer.error.NameQuery;
import com.b.b.d.render.LegacyStatusChannel;
import com.draterel.printer.link.ConnectionException;

// Pure delegation; the channel is only created for CPCL printers
public class StatusAdapter implements StatusPort {
    private NameQuery statusChannel;

    public StatusAdapter(PrinterDevice printer) {
        if (printer.getInfo() == PrinterLanguage.CPCL) {
            statusChannel = new LegacyStatusChannel(printer);
        }
    }

    @Override
    public String[] listNames(int index) throws PrinterException {
        try {
            // The index goes to the channel unchanged. A ConnectionException becomes a
            // PrinterException with the localized message.
            return statusChannel.listNames(index);
        } catch (ConnectionException e) {
            throw new PrinterException(e.getLocalizedMessage());
        }
    }

}
