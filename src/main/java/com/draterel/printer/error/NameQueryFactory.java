/*
 * Picks a NameQuery for a device. A CpclPrinter gets a LegacyStatusChannel wrapping it, and any
 * other device gets null, which callers must check for.
 */
package com.draterel.printer.error;

import com.draterel.printer.core.PrinterDevice;
import com.b.b.d.render.CpclPrinter;
import com.b.b.d.render.LegacyStatusChannel;

public class NameQueryFactory {

    private NameQueryFactory() {
    }

    public static NameQuery create(PrinterDevice device) {
        return (device instanceof CpclPrinter) ? new LegacyStatusChannel(device) : null;
    }
}
