/*
 * Picks a ContentAccess for a device. A CpclPrinter gets a CpclChannelImpl wrapping it, and any
 * other device gets null, which callers must check for.
 */
package com.draterel.printer.error;

import com.draterel.printer.core.PrinterDevice;
import com.b.b.d.render.CpclChannelImpl;
import com.b.b.d.render.CpclPrinter;

public class ContentFactory {

    private ContentFactory() {
    }

    public static ContentAccess create(PrinterDevice device) {
        return (device instanceof CpclPrinter) ? new CpclChannelImpl(device) : null;
    }
}
