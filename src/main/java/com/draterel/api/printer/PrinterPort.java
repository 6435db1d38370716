package com.draterel.api.printer;

import com.draterel.api.common.PrinterException;
import com.draterel.printer.core.PrinterDevice;

/**
 * A printer seen through its ports; the status and CPCL ports are there for CPCL printers only.
 */
public interface PrinterPort {
    PrinterMode getPrinterMode();

    FileListPort getFileListPort();

    VariablePort getVariablePort();

    GraphicsPort getGraphicsPort();

    ControlPort getControlPort();

    /**
     * Unlike the other getters, this one can fail, with PrinterException.
     */
    ProtocolBase getProtocol() throws PrinterException;

    /**
     * Only CPCL printers have this port; check getPrinterMode first.
     */
    StatusPort getStatusPort();

    CpclPort getCpclPort();

    PrinterDevice getPrinter();
}
