package com.b.a.c.adapter;

import com.draterel.api.common.PrinterException;
import com.draterel.api.printer.ProtocolBase;
import com.draterel.printer.core.PrinterDevice;

/**
 * Public entry point for creating a protocol from a printer device.
 */
public class ProtocolFactory extends ProtocolBase {
    /**
     * The base is built with null; a usable protocol comes only from createProtocol.
     */
    public ProtocolFactory() {
        super(null);
    }

    public ProtocolBase createProtocol(PrinterDevice printer) throws PrinterException {
        // Exposes the protected build step of ProtocolBase to callers outside its hierarchy.
        return super.build(printer);
    }
}
