/*
 * Wraps a connection and a printer language. enterMode and exitMode each write one escape token,
 * and sendTask runs a DateTimeSetter over the same connection and language; the class enforces no
 * call order.
 */
package com.b.b.d.render;

import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.error.ProfileException;
import com.draterel.printer.core.PrinterLanguage;
import com.b.b.d.job.DateTimeSetter;
import com.draterel.printer.util.PrinterCodec;

public class PrinterControl {
    Connection connection;
    PrinterLanguage mode;

    public PrinterControl(Connection connection, PrinterLanguage mode) {
        this.connection = connection;
        this.mode = mode;
    }

    public void enterMode() throws ConnectionException {
        this.connection.write(PrinterCodec.ESCAPE_TOKEN_E.getBytes());
    }

    /**
     * Builds a new DateTimeSetter on each call; its failures surface as ProfileException or
     * ConnectionException.
     */
    public void sendTask(String task) throws ConnectionException, ProfileException {
        (new DateTimeSetter(task, this.connection, this.mode)).execute();
    }

    public void exitMode() throws ConnectionException {
        this.connection.write(PrinterCodec.ESCAPE_TOKEN_D.getBytes());
    }
}
