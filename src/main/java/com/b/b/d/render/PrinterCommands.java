/*
 * Controls the printer by writing raw command bytes or configuration settings straight to the held
 * connection. Each method is a single write or setting, except resume, which sends a
 * restore-defaults setting and then a reset.
 */
package com.b.b.d.render;

import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.core.ConfigReader;
import com.draterel.printer.core.PrinterControl;
import com.draterel.printer.util.PrinterCodes;

import java.io.UnsupportedEncodingException;

public class PrinterCommands implements PrinterControl {
    protected Connection connection;

    public PrinterCommands(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void pause() throws ConnectionException {
        this.connection.write(PrinterCodes.formFeedCode.getBytes());
    }

    @Override
    public void resume() throws ConnectionException {
        ConfigReader.sendConfig("device.restore_defaults", "display", this.connection);
        this.reset();
    }

    @Override
    public void cancel() throws ConnectionException {
        this.connection.write(PrinterCodes.escVCode.getBytes());
    }

    @Override
    public void setOption(String option, String charsetName) throws ConnectionException, UnsupportedEncodingException {
        // A null option sends nothing. Otherwise the text is terminated with CR LF and encoded
        // with the given charset, which throws UnsupportedEncodingException for an unknown name.
        if (option != null) {
            String cmd = option + "\r\n";
            this.connection.write(cmd.getBytes(charsetName));
        }

    }

    @Override
    public void reset() throws ConnectionException {
        ConfigReader.sendConfig("device.reset", "", this.connection);
    }

    @Override
    public void setLabel(String labelName) throws ConnectionException {
        if (labelName != null) {
            // Unlike setOption, this encodes the label text with the platform default charset.
            String cmd = labelName + "\r\n";
            this.connection.write(cmd.getBytes());
        }

    }
}
