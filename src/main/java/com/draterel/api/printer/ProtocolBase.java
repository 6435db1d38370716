package com.draterel.api.printer;

import com.draterel.api.common.PrinterException;
import com.draterel.printer.core.PrinterDevice;

/**
 * The protocol a port speaks over a printer device.
 */
public class ProtocolBase {
    protected final Object device;

    protected ProtocolBase(Object device) {
        this.device = device;
    }

    /**
     * This builds a new protocol over the given printer; the receiver's own device is not used.
     */
    protected ProtocolBase build(PrinterDevice printer) throws PrinterException {
        return new ProtocolBase(printer);
    }
}
